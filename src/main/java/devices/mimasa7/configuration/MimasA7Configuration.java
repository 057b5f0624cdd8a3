/*
 * Supplies the "Program Device" feature node listed under a device. It builds that feature's view
 * by loading the FXML layout and then handing the device's DeviceInfo to the view controller.
 */
package devices.mimasa7.configuration;

import devices.devicedb.DeviceFeatureInterface;
import devices.devicedb.DeviceInfo;

import ifce.devicelistView.DeviceListNode;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;

public class MimasA7Configuration implements DeviceFeatureInterface, DeviceListNode {

	private final String FeatureName = "Program Device";
	private DeviceInfo deviceInfo;

	public MimasA7Configuration(DeviceInfo deviceInfo) {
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
		return this.deviceInfo;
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
		// The path is resolved relative to this class's package, so the FXML file must sit beside
		// it on the classpath.
		loader.setLocation(getClass().getResource("MimasA7ConfigurationView.fxml"));
		// The FXML root must be an AnchorPane. The controller exists only after load()
		// has run.
		AnchorPane mimasa7ConfigurationView = loader.load();

		MimasA7ConfigurationViewController Controller = loader.getController();
		// The device info is set before InitializeUI so the controller has it when the UI is set
		// up; each call builds a fresh view and controller.
		Controller.setDeviceInfo(deviceInfo);
		Controller.InitializeUI();

		return mimasa7ConfigurationView;
	}
}
