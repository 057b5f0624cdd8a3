/*
 * Provides the "Program Device" feature for a Neso board. It marks itself as a feature, not a
 * device, so it appears as a feature node in the device list. It builds its pane by loading
 * NesoConfigurationView.fxml, passing the DeviceInfo to that view's controller and then calling
 * InitializeUI.
 */
package devices.neso.configuration;

import devices.devicedb.DeviceFeatureInterface;
import devices.devicedb.DeviceInfo;

import ifce.devicelistView.DeviceListNode;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;

public class NesoConfiguration implements DeviceFeatureInterface, DeviceListNode
{
    private final String FeatureName = "Program Device";
    private DeviceInfo deviceInfo;    
    
    public NesoConfiguration(DeviceInfo deviceInfo)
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
        // Resolved relative to this class's package; if the FXML file is missing, load() fails.
        loader.setLocation(getClass().getResource("NesoConfigurationView.fxml"));

        // initializing the controller            
        AnchorPane nesoConfigurationView = loader.load();
        
        NesoConfigurationViewController Controller = loader.getController();
        // load() has already injected the controller's fields, and setDeviceInfo comes before
        // InitializeUI so the controller has the device when its UI setup runs.
        Controller.setDeviceInfo(deviceInfo);
        Controller.InitializeUI();
        return nesoConfigurationView;
    }
    
}
