package ifce.devicelistView.devicelisttreeview;

import devices.devicedb.DeviceInfo;

import ifce.devicelistView.DeviceListNode;

import javafx.scene.image.ImageView;

/**
 * The hidden root of the device tree: neither a device nor a feature, and never shown.
 */
public class DummyNode implements DeviceListNode
{
	@Override
	public boolean IsDevice()
	{
		return false;
	}

	@Override
	public boolean IsFeature()
	{
		return false;
	}

	@Override
	public String GetFeatureName()
	{
		return "";
	}

	@Override
	public DeviceInfo GetDeviceInfo()
	{
		return null;
	}

	@Override
	public ImageView GetIv()
	{
		return null;
	}
}
