/*
 * Provides the "Device Information" feature for a Neso device. It supplies the feature name, an
 * icon, and a view pane loaded from an FXML layout. That layout's controller is given this
 * object's DeviceInfo and then told to fill its labels. Each call to the icon or pane getter
 * builds new nodes.
 */
package devices.neso.deviceinfo;

import devices.devicedb.DeviceFeatureInterface;
import devices.devicedb.DeviceInfo;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;

public class NesoDeviceInfo implements DeviceFeatureInterface {
	
	private final String FeatureName = "Device Information";
	private DeviceInfo deviceInfo;
	
	public NesoDeviceInfo(DeviceInfo deviceInfo){ 
		this.deviceInfo = deviceInfo;
	}
	
	@Override
	public String GetFeatureName() { return FeatureName; }

	@Override
	public ImageView GetIv() {
		return new ImageView(new Image("devices/graphics/feature.png"));
	}
	
	@Override
	public Parent GetFeatureViewPane() throws Exception { 
		
		FXMLLoader loader = new FXMLLoader();
		loader.setLocation(getClass().getResource("NesoDeviceInfoView.fxml"));
		AnchorPane nesoInfoView = loader.load();
		
		// set instance so that controller can refer to it later
		NesoDeviceInfoViewController Controller = loader.getController();
		Controller.setDeviceInfo(deviceInfo);
		// This must come after setDeviceInfo, because UpdateDeviceDetails reads the stored
		// DeviceInfo, and both calls must come after load(), since the controller only exists once
		// the layout is loaded.
		Controller.UpdateDeviceDetails();
		return nesoInfoView;
	}
}
