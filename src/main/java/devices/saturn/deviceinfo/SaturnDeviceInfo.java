package devices.saturn.deviceinfo;

import devices.devicedb.DeviceFeatureInterface;
import devices.devicedb.DeviceInfo;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;

public class SaturnDeviceInfo implements DeviceFeatureInterface {

    private final String FeatureName = "Device Information";
    private DeviceInfo deviceInfo;
    public SaturnDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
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
    public Parent  GetFeatureViewPane() throws Exception{
        //loading Saturn Device Info View
        FXMLLoader loader = new FXMLLoader();
        // The file is resolved relative to this class's package, so it must sit next to it on the
        // classpath.
        loader.setLocation(this.getClass().getResource("SaturnDeviceInfoView.fxml"));

        // The FXML root element must be an AnchorPane; any other root throws
        // ClassCastException.
        AnchorPane saturnInfoView = loader.load();

        //passing on deviceInfo stored by this object to the Controller object associated with SaturnInfoView
        SaturnDeviceInfoViewController Controller = loader.getController();
        // The controller exists only after load(), and setDeviceInfo must come before
        // UpdateDeviceDetails, which reads deviceInfo for every label.
        Controller.setDeviceInfo(deviceInfo);
        Controller.UpdateDeviceDetails();

        return  saturnInfoView;
    }
}
