/*
 * Represents one Styx module as a device entry in the device list. On class initialization it
 * loads the native library once. Its static query fetches the attached modules through native code
 * and overwrites the descriptive fields of entries with one specific reported name. Each instance
 * wraps one DeviceInfo. It supplies the info pane through StyxDeviceInfo and creates two feature
 * objects that share that same DeviceInfo.
 */
package devices.styx;

import devices.devicedb.DeviceFeatureInterface;
import devices.devicedb.DeviceInfo;
import devices.devicedb.DeviceInterface;
import devices.styx.configuration.StyxConfiguration;
import devices.styx.deviceinfo.StyxDeviceInfo;
import devices.styx.memorydemo.StyxMemoryDemo;

import exception.IFCEException;

import ifce.devicelistView.DeviceListNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.scene.Parent;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class Styx implements DeviceInterface,DeviceListNode
{
    private DeviceInfo deviceInfo;
    static
    {
        // Runs once, before the native method below can be called; if the library cannot be found,
        // System.loadLibrary throws UnsatisfiedLinkError.
        System.loadLibrary("libifcel");
    }

    /**
     * Gets all the connected Styx devices
     *
     * @return DeviceInfo[]
     */
    private native static DeviceInfo[] StyxGetAttachedDevices();

    public static ArrayList<DeviceInfo> GetAttachedDevices() throws IFCEException
    {
        // Copies the native array into a growable ArrayList.
        ArrayList<DeviceInfo> attachedDevices = new ArrayList<DeviceInfo>(Arrays.asList(StyxGetAttachedDevices()));

        for(DeviceInfo Info : attachedDevices)
        {
            // Only names that exactly match this string are rewritten; all other entries are
            // returned as the native layer reported them.
            if(Info.getDeviceName().equals("Styx Zynq FPGA Module B"))
            {
                Info.setDeviceName("Styx Zynq FPGA Module");
                Info.setManufacturer("Numato Systems Pvt. Ltd.");
                Info.setHostInterface("USB");
                Info.setConfigMem("SPI Flash");
                Info.setFPGA("Xilinx Zynq");

            }
        }

        return attachedDevices;
    }

    /**
     * @param deviceInfo DeviceInfo object of the connected Styx module
     */
    public Styx(DeviceInfo deviceInfo)
    {
        this.deviceInfo = deviceInfo;
    }

    @Override
    public boolean IsDevice()
    {
        return true;
    }

    @Override
    public boolean IsFeature()
    {
        return false;
    }

    @Override
    public String GetFeatureName()
    {
        // Empty because this node is a device, not a feature.
        return "";
    }

    @Override
    public DeviceInfo GetDeviceInfo()
    {
        return deviceInfo;
    }

    @Override
    public Parent GetDeviceInfoViewPane() throws Exception
    {
        return new StyxDeviceInfo(deviceInfo).GetFeatureViewPane();
    }

    @Override
    public List<DeviceFeatureInterface> GetDeviceFeatures()
    {
        // Each call creates a new list and new feature objects, and both features receive the same
        // DeviceInfo reference.
        List<DeviceFeatureInterface> deviceFeatureList = new ArrayList<DeviceFeatureInterface>();
        deviceFeatureList.add(new StyxConfiguration(deviceInfo));
        deviceFeatureList.add(new StyxMemoryDemo(deviceInfo));
        return deviceFeatureList;
    }


    @Override
    public ImageView GetIv() {
        return new ImageView(new Image("devices/graphics/device.png"));
    }
}
