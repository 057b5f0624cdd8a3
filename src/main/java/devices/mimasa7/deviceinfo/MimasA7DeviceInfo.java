/*
 * Supplies the "Device Information" feature for a Mimas A7 board. It keeps the DeviceInfo it was
 * built with and reports a fixed feature name and icon. It builds the view by loading
 * MimasA7DeviceInfoView.fxml, giving the DeviceInfo to that view's controller and asking the
 * controller to fill in its labels.
 */
package devices.mimasa7.deviceinfo;

import devices.devicedb.DeviceFeatureInterface;
import devices.devicedb.DeviceInfo;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;

public class MimasA7DeviceInfo implements DeviceFeatureInterface 
{
    private final String FeatureName = "Device Information";
    private DeviceInfo deviceInfo;
    
    public MimasA7DeviceInfo(DeviceInfo deviceInfo)
    {
        this.deviceInfo = deviceInfo;
    }
    
    @Override
    public String GetFeatureName()
    {
        return FeatureName;
    }
    
    @Override
    public ImageView GetIv()
    {
        return new ImageView(new Image("devices/graphics/feature.png"));
    }
    
    @Override
    public Parent GetFeatureViewPane() throws Exception
    {
        FXMLLoader loader = new FXMLLoader();
        // The name is resolved relative to this class's package, so the FXML file must sit next to
        // this class on the classpath; a missing file gives a null URL and load() fails.
        loader.setLocation(getClass().getResource("MimasA7DeviceInfoView.fxml"));

        // initializing the controller            
        AnchorPane mimasa7InfoView = loader.load();
        
        MimasA7DeviceInfoViewController Controller = loader.getController();
        // setDeviceInfo must run before UpdateDeviceDetails, because UpdateDeviceDetails reads
        // every label value from the stored DeviceInfo.
        Controller.setDeviceInfo(deviceInfo);
        Controller.UpdateDeviceDetails();
        return mimasa7InfoView;
    }
}
