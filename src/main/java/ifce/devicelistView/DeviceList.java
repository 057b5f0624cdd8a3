package ifce.devicelistView;

import javafx.scene.Parent;

/**
 * The view that lists the attached devices.
 */
public interface DeviceList
{
	public Parent GetDeviceListView();
	public void RefreshDeviceList();
}
