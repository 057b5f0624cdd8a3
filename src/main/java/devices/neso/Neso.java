/*
 * Represents an attached Neso board in the device list. Loading the class loads a native library,
 * and GetAttachedDevices asks native code for the attached boards. Boards that report one exact
 * name get fixed descriptive fields filled in. Each Neso wraps one DeviceInfo and shares it with
 * the info pane and the two features it builds: configuration and memory demo.
 */
package devices.neso;

import devices.devicedb.DeviceFeatureInterface;
import devices.devicedb.DeviceInfo;
import devices.devicedb.DeviceInterface;
import devices.neso.configuration.NesoConfiguration;
import devices.neso.deviceinfo.NesoDeviceInfo;
import devices.neso.memorydemo.NesoMemoryDemo;

import exception.IFCEException;

import ifce.devicelistView.DeviceListNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.scene.Parent;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class Neso  implements DeviceInterface, DeviceListNode
{
    private DeviceInfo deviceInfo;
    
    static
    {
        // Runs once, when the class is first initialized; if the library cannot be found an
        // UnsatisfiedLinkError is thrown and the class cannot be used.
        System.loadLibrary("libifcel");
    }
    
    private static native DeviceInfo[] NesoGetAttachedDevices();
    
    public static ArrayList<DeviceInfo> GetAttachedDevices() throws IFCEException
    {
        // Copies the native array into a mutable list; a null array from native code makes
        // Arrays.asList throw NullPointerException.
        ArrayList<DeviceInfo> attachedDevices = new ArrayList<>(Arrays.asList(NesoGetAttachedDevices()));
        
        // Fill in the fixed details of each attached Neso module
        for(DeviceInfo Info : attachedDevices)
        {
            // Only an exact name match is renamed and given the fixed manufacturer, interface,
            // memory and FPGA strings; other entries are returned unchanged. A null device name
            // throws NullPointerException here.
            if(Info.getDeviceName().equals("Neso Artix 7 FPGA Module A"))
            {
                Info.setDeviceName("Neso Artix 7 FPGA Module");
                Info.setManufacturer("Example Labs Inc.");
                Info.setHostInterface("USB");
                Info.setConfigMem("SPI Flash");
                Info.setFPGA("Xilinx Artix 7");
            }
        }
        
        return attachedDevices;
    }

    public Neso(DeviceInfo deviceInfo)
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
        // Empty, because this node is a device, not a feature (IsFeature returns false).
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
        return new NesoDeviceInfo(deviceInfo).GetFeatureViewPane();
    }
    
    @Override
    public List<DeviceFeatureInterface> GetDeviceFeatures()
    {
        // Builds fresh feature objects on every call, in a fixed order: configuration first, then
        // memory demo.
        List<DeviceFeatureInterface> deviceFeatureList = new ArrayList<>();
        deviceFeatureList.add(new NesoConfiguration(deviceInfo));        
        deviceFeatureList.add(new NesoMemoryDemo(deviceInfo));        
        
        return deviceFeatureList;
    }

    @Override
    public ImageView GetIv() 
    {
        return new ImageView(new Image("devices/graphics/device.png"));
    }
    
}
