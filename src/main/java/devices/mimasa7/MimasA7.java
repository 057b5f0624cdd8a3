/*
 * Represents one attached MimasA7 board as a device node in the device list. The static
 * GetAttachedDevices asks the native library which boards are present and fills in fixed
 * descriptive fields. Each DeviceInfo it returns can then be wrapped in a MimasA7. The node passes
 * that same DeviceInfo to its info view and to every feature node it lists beneath itself.
 */
package devices.mimasa7;

import devices.devicedb.DeviceFeatureInterface;
import devices.devicedb.DeviceInfo;
import devices.devicedb.DeviceInterface;
import devices.mimasa7.configuration.MimasA7Configuration;
import devices.mimasa7.deviceinfo.MimasA7DeviceInfo;
import devices.mimasa7.memorydemo.MimasA7MemoryDemo;

import exception.IFCEException;

import ifce.devicelistView.DeviceListNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.scene.Parent;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class MimasA7 implements DeviceInterface, DeviceListNode {

	private DeviceInfo deviceInfo;

	static {
		// Runs once when the class is initialised, so the native library is loaded before
		// MimasA7GetAttachedDevices can be called.
		System.loadLibrary("libifcel");
	}

	private static native DeviceInfo[] MimasA7GetAttachedDevices();

	public static ArrayList<DeviceInfo> GetAttachedDevices() throws IFCEException {
		// The native array is copied into a resizable ArrayList. Only entries whose name equals
		// the tested string exactly are renamed and given the fixed fields; all others pass
		// through unchanged.
		ArrayList<DeviceInfo> attachedDevices = new ArrayList<DeviceInfo>(Arrays.asList(MimasA7GetAttachedDevices()));
		for (DeviceInfo Info : attachedDevices) {
			if (Info.getDeviceName().equals("Mimas Artix 7 FPGA Module B")) {
				Info.setDeviceName("Mimas Artix 7 FPGA Module");
				Info.setManufacturer("Numato Systems Pvt. Ltd.");
				Info.setHostInterface("USB");
				Info.setConfigMem("SPI Flash");
				Info.setFPGA("Xilinx Artix 7");
			}
		}
		return attachedDevices;
	}

	public MimasA7(DeviceInfo deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	@Override
	public boolean IsDevice() {
		return true;
	}

	@Override
	public boolean IsFeature() {
		return false;
	}

	@Override
	public String GetFeatureName() {
		return "";
	}

	@Override
	public DeviceInfo GetDeviceInfo() {
		return deviceInfo;
	}

	@Override
	public Parent GetDeviceInfoViewPane() throws Exception {
		return new MimasA7DeviceInfo(deviceInfo).GetFeatureViewPane();
	}

	@Override
	public List<DeviceFeatureInterface> GetDeviceFeatures() {
		// A new list and new feature objects are built on each call, with the programming feature
		// first, and both share this node's DeviceInfo.
		List<DeviceFeatureInterface> deviceFeatureList = new ArrayList<DeviceFeatureInterface>();
		deviceFeatureList.add(new MimasA7Configuration(deviceInfo));
		deviceFeatureList.add(new MimasA7MemoryDemo(deviceInfo));
		return deviceFeatureList;
	}

	@Override
	public ImageView GetIv() {
		return new ImageView(new Image("devices/graphics/device.png"));
	}
}
