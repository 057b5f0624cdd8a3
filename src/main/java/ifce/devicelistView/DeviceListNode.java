package ifce.devicelistView;

import devices.devicedb.DeviceInfo;

import javafx.scene.image.ImageView;

/**
 * An entry of the device list: either a device or one of its features.
 */
public interface DeviceListNode
{
	public boolean IsDevice();
	public boolean IsFeature();
	public String GetFeatureName();
	public DeviceInfo GetDeviceInfo();
	public ImageView GetIv();
}
