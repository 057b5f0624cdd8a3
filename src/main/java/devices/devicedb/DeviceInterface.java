/*
 * Contract each entry of DeviceDB's list meets: its DeviceInfo, a view pane whose construction may
 * throw, its features, and an image view.
 */
package devices.devicedb;

import java.util.List;

import javafx.scene.Parent;
import javafx.scene.image.ImageView;

public interface DeviceInterface
{
	public DeviceInfo GetDeviceInfo();
	public Parent GetDeviceInfoViewPane() throws Exception;
	public List<DeviceFeatureInterface> GetDeviceFeatures();
	public ImageView GetIv();
}
