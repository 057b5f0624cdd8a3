/*
 * Provides the "Program Device" feature for a Skoll board, as an entry in the device list and as a
 * loadable view. GetFeatureViewPane loads the FXML and hands the stored DeviceInfo to the
 * controller, then has the controller build its UI.
 */
package devices.skoll.configuration;

import devices.devicedb.DeviceFeatureInterface;
import devices.devicedb.DeviceInfo;

import ifce.devicelistView.DeviceListNode;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;

public class SkollConfiguration implements DeviceFeatureInterface, DeviceListNode {

    private final String FeatureName = "Program Device";
    private DeviceInfo deviceInfo;

    public SkollConfiguration(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    @Override
    public boolean IsDevice() {
        // Marks this node as a feature rather than a device in the device list.
        return false;
    }

    @Override
    public boolean IsFeature() {
        return true;
    }

    @Override
    public DeviceInfo GetDeviceInfo() {
        return deviceInfo;
    }

    @Override
    public String GetFeatureName() {
        return FeatureName;
    }

    @Override
    public ImageView GetIv() {
        return new ImageView(new Image("devices/graphics/feature.png"));
    }

    @Override
    public Parent GetFeatureViewPane() throws Exception {

        FXMLLoader loader = new FXMLLoader();
        loader.setLocation(this.getClass().getResource("SkollConfigurationView.fxml"));

        // The FXML root must be an AnchorPane, or the assignment throws ClassCastException.
        AnchorPane skollConfigurationView = loader.load();

        //passing on deviceInfo stored by this object to the Controller object associated with SkollConfigurationView
        SkollConfigurationViewController Controller = loader.getController();
        Controller.setDeviceInfo(deviceInfo);

        // Must follow setDeviceInfo: the controller's FXML initialisation ran inside load, before
        // any device was known.
        Controller.InitializeUI();

        return skollConfigurationView;
    }
}
