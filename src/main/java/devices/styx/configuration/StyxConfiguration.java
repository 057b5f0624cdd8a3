package devices.styx.configuration;

import devices.devicedb.DeviceFeatureInterface;
import devices.devicedb.DeviceInfo;

import ifce.devicelistView.DeviceListNode;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;

/**
 * Also a DeviceListNode, so it can be listed under its device. It reports IsDevice false and
 * IsFeature true.
 */
public class StyxConfiguration implements DeviceFeatureInterface , DeviceListNode
{
    private final String FeatureName = "Program Device";

    private DeviceInfo deviceInfo;

    public StyxConfiguration(DeviceInfo deviceInfo)
    {
        this.deviceInfo = deviceInfo;
    }

    @Override
    public boolean IsDevice()
    {
        return false;
    }

    @Override
    public boolean IsFeature()
    {
        return true;
    }

    @Override
    public DeviceInfo GetDeviceInfo()
    {
        return deviceInfo;
    }

    /**
     * Gets the user readable Name of the Feature. for this Feature its "Program Device"
     *
     * @return String
     */
    @Override
    public String GetFeatureName()
    {
        return FeatureName;
    }


    @Override
    public ImageView GetIv() {
        // A new ImageView on every call, since a JavaFX node can have only one parent.
        return new ImageView(new Image("devices/graphics/feature.png"));
    }
    /**
     * Gets the Parent FXML View Pane for the feature.
     * Loads "StyxConfigurationView.fxml" via the FXML Loader and passes the DeviceInfo to its controller,
     * which then initializes the user interface.
     *
     * @return Parent
     * @throws Exception
     */
    @Override
    public Parent GetFeatureViewPane() throws Exception
    {
        FXMLLoader loader = new FXMLLoader();
        loader.setLocation(getClass().getResource("StyxConfigurationView.fxml"));
        // load() creates the controller, so getController() is only valid after it.
        AnchorPane styxConfigurationView = loader.load();

        StyxConfigurationViewController Controller = loader.getController();

        // The DeviceInfo must be set before InitializeUI, which sets up the interface for this
        // device.
        Controller.setDeviceInfo(deviceInfo);
        Controller.InitializeUI();
        return styxConfigurationView;
    }

}
