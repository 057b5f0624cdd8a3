package devices.skoll.deviceinfo;

import devices.devicedb.DeviceFeatureInterface;
import devices.devicedb.DeviceInfo;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;

/**
 * Device-information feature for a Skoll device; it holds the DeviceInfo it was built with and
 * hands it to the view's controller.
 */
public class SkollDeviceInfo implements DeviceFeatureInterface
{
    private final String FeatureName = "Device Information";

    private DeviceInfo deviceInfo;

    public SkollDeviceInfo(DeviceInfo deviceInfo)
    {
        this.deviceInfo = deviceInfo;
    }

    /**
     * Gets the user readable Name of the Feature. for this Feature its "Device Information"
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
        // A new ImageView on every call, since a JavaFX node can sit in only one parent at a time.
        return new ImageView(new Image("devices/graphics/feature.png"));
    }
    /**
     * Gets the Parent FXML View Pane for the feature.
     * Loads "SkollDeviceInfoView.fxml" via the FXML Loader and passes the DeviceInfo to its controller,
     * which then fills in the device details.
     *
     * @return Parent
     * @throws Exception
     */
    @Override
    public Parent GetFeatureViewPane() throws Exception
    {
        FXMLLoader loader = new FXMLLoader();
        loader.setLocation(getClass().getResource("SkollDeviceInfoView.fxml"));
        // load() creates the controller, so getController() only returns it after this call.
        AnchorPane skollInfoView = loader.load();

        SkollDeviceInfoViewController Controller = loader.getController();

        // setDeviceInfo must come before UpdateDeviceDetails, which reads deviceInfo to fill every
        // label.
        Controller.setDeviceInfo(deviceInfo);
        Controller.UpdateDeviceDetails();
        return skollInfoView;
    }
}
