package devices.devicedb;

import javafx.scene.Parent;
import javafx.scene.image.ImageView;

/**
 * A feature of a device, such as its information or Program Device, with the view it shows.
 */
public interface DeviceFeatureInterface
{
	public String GetFeatureName();
	public Parent GetFeatureViewPane() throws Exception;
	public ImageView GetIv();
}
