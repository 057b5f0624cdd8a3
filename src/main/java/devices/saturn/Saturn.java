/*
 * Represents Saturn boards. A static method lists the attached boards through a native call from a
 * library loaded when the class initializes. It fills in default descriptive fields for boards
 * reporting one known name. Each instance wraps one DeviceInfo and builds its information pane and
 * its two feature entries on demand.
 */
package devices.saturn;

import devices.devicedb.DeviceFeatureInterface;
import devices.devicedb.DeviceInfo;
import devices.devicedb.DeviceInterface;
import devices.saturn.configuration.SaturnConfiguration;
import devices.saturn.deviceinfo.SaturnDeviceInfo;
import devices.saturn.memorydemo.SaturnMemoryDemo;

import exception.IFCEException;

import ifce.devicelistView.DeviceListNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.scene.Parent;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class Saturn implements DeviceInterface, DeviceListNode {
	
	static {
		// This runs once, at class initialization, so a failure to load the library surfaces on
		// first use of Saturn and leaves the class unusable.
		System.loadLibrary("libifcel");
	}
	// Acquires devices & returns an array of connected device information in form of a DeviceInfo.
	private static native DeviceInfo[] SaturnGetAttachedDevices(); 
	
	public static ArrayList<DeviceInfo> GetAttachedDevices() throws IFCEException{
		// The native array is copied into an ArrayList, so the caller gets a list it can resize.
		ArrayList<DeviceInfo> attachedDevices = new ArrayList<DeviceInfo>(Arrays.asList(SaturnGetAttachedDevices()));
		for(DeviceInfo Info : attachedDevices){
			// Only an exact name match gets the defaults, and its trailing " A" is dropped from
			// the name; entries with any other name are returned unchanged.
			if(Info.getDeviceName().equals("Saturn Spartan 6 FPGA Module A")){
				// Set default details
				Info.setDeviceName("Saturn Spartan 6 FPGA Module");
				Info.setManufacturer("Example Devices Co.");
				Info.setHostInterface("USB");
				Info.setConfigMem("SPI Flash");
				Info.setFPGA("Xilinx Spartan 6");
			}
		}
		return attachedDevices;
	}
	
	private DeviceInfo deviceInfo;
	
	public Saturn(DeviceInfo deviceInfo) { 
		this.deviceInfo = deviceInfo;
	}
	
	@Override
	public boolean IsDevice() { return true; }
	
	@Override
	public boolean IsFeature() { return false; }
	
	@Override
	public String GetFeatureName() { return ""; }
	
	@Override
	public DeviceInfo GetDeviceInfo() { return deviceInfo;	}
	
	@Override
	public Parent GetDeviceInfoViewPane() throws Exception { return new SaturnDeviceInfo(deviceInfo).GetFeatureViewPane(); }
	
	@Override
	public List<DeviceFeatureInterface> GetDeviceFeatures(){
		// Features are listed with configuration first and the memory demo second, in a new list
		// on each call.
		List<DeviceFeatureInterface> deviceFeatureList = new ArrayList<DeviceFeatureInterface>();
		deviceFeatureList.add(new SaturnConfiguration(deviceInfo));
		deviceFeatureList.add(new SaturnMemoryDemo(deviceInfo));
		return deviceFeatureList;
	}
	
	@Override
	public ImageView GetIv() { 
		return new ImageView(new Image("devices/graphics/device.png"));
	}
}
