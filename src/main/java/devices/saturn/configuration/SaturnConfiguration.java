/*
 * Exposes a device's flash-programming feature to the device list: it reports itself as a feature
 * rather than a device, gives its name and icon, and builds its view pane on request.
 */
package devices.saturn.configuration;

import devices.devicedb.DeviceFeatureInterface;
import devices.devicedb.DeviceInfo;

import ifce.devicelistView.DeviceListNode;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;

public class SaturnConfiguration  implements DeviceFeatureInterface, DeviceListNode {

	private final String  FeatureName = "Program Device";
	private DeviceInfo deviceInfo;
	
	public SaturnConfiguration(DeviceInfo deviceInfo){
		this.deviceInfo = deviceInfo;		
	}

	@Override
	public boolean IsDevice() {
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
	public Parent GetFeatureViewPane() throws Exception {
		// Loads the FXML view that sits next to this class, then hands the controller the device
		// info before InitializeUI, so a later Run has the device to open; each call builds a new
		// pane and controller.
		FXMLLoader loader = new FXMLLoader();
        loader.setLocation(getClass().getResource("SaturnConfigurationView.fxml"));
        AnchorPane saturnConfigurationView = loader.load();
		SaturnConfigurationViewController Controller = loader.getController();
		Controller.setDeviceInfo(deviceInfo);
		Controller.InitializeUI();
		return saturnConfigurationView;		
	}

	@Override
	public ImageView GetIv() {
		return new ImageView(new Image("devices/graphics/feature.png"));
	}
	
}
