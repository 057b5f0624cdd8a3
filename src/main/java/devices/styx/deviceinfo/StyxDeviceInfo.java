/*
 * Supplies the "Device Information" feature for a Styx device: a fixed name, an icon, and a view
 * pane built from StyxDeviceInfoView.fxml. Each call to GetFeatureViewPane loads a new view, gives
 * its controller the stored DeviceInfo, and fills the labels before returning the root.
 */
package devices.styx.deviceinfo;

import devices.devicedb.DeviceFeatureInterface;
import devices.devicedb.DeviceInfo;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;

public class StyxDeviceInfo implements DeviceFeatureInterface{
    private final String FeatureName = "Device Information";
    private     DeviceInfo   deviceInfo;
    
    public StyxDeviceInfo(DeviceInfo deviceInfo) {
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
    public Parent GetFeatureViewPane() throws Exception {
        FXMLLoader loader = new FXMLLoader();
        loader.setLocation(getClass().getResource("StyxDeviceInfoView.fxml"));
        // The root element of StyxDeviceInfoView.fxml must be an AnchorPane.
        AnchorPane styxInfoView = loader.load();
        StyxDeviceInfoViewController Controller = loader.getController();
        // setDeviceInfo must run before UpdateDeviceDetails, which reads every label value from
        // deviceInfo.
        Controller.setDeviceInfo(deviceInfo);
        Controller.UpdateDeviceDetails();
        return styxInfoView;
    }
}
