/*
 * Acts as a placeholder device-list entry that wraps a DeviceInfo and reports the label "No Device
 * Found". It offers no features and no info pane, and its icon is an empty ImageView.
 */
package devices.nodevice;

import devices.devicedb.DeviceFeatureInterface;
import devices.devicedb.DeviceInfo;
import devices.devicedb.DeviceInterface;

import ifce.devicelistView.DeviceListNode;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Parent;
import javafx.scene.image.ImageView;

public class NoDevice implements DeviceListNode, DeviceInterface {
	
	private DeviceInfo deviceInfo;
	
	public NoDevice(DeviceInfo deviceInfo){
		this.deviceInfo = deviceInfo;
	}
	
	@Override
	public DeviceInfo GetDeviceInfo() { return deviceInfo; }
	
	@Override
	public Parent GetDeviceInfoViewPane() throws Exception{ return null;	}
		
	@Override
	public List<DeviceFeatureInterface> GetDeviceFeatures() { 
		// A fresh empty list is returned on each call, so a caller adding to it affects no one
		// else.
		return new ArrayList<DeviceFeatureInterface>();
	}
	
	@Override
	public ImageView GetIv() { return new ImageView();}
	
	@Override
	public boolean IsDevice() {	return true;}

	@Override
	public boolean IsFeature() { return false; }
	
	@Override
	public String GetFeatureName() { return "No Device Found"; }
}
