/*
 * Represents one attached Skoll board and is also its node in the device list. The static
 * GetAttachedDevices asks the native library for connected boards and rewrites the details of one
 * development product name with generic values. Each instance wraps one DeviceInfo and passes it
 * to the info pane and to both feature objects it creates.
 */
package devices.skoll;

import devices.devicedb.DeviceFeatureInterface;
import devices.devicedb.DeviceInfo;
import devices.devicedb.DeviceInterface;
import devices.skoll.configuration.SkollConfiguration;
import devices.skoll.deviceinfo.SkollDeviceInfo;
import devices.skoll.memorydemo.SkollMemoryDemo;

import exception.IFCEException;

import ifce.devicelistView.DeviceListNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.scene.Parent;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class Skoll implements DeviceInterface, DeviceListNode{

    private DeviceInfo deviceInfo;

    static {
        // Runs once when the class is first initialised, so the native method below can be linked;
        // if the library cannot be found, class initialisation fails with UnsatisfiedLinkError.
        System.loadLibrary("libifcel");
    }

    private static native DeviceInfo[]SkollGetAttachedDevices();

    /**
     * Skoll work around for getting device info
     */
    public static ArrayList <DeviceInfo> GetAttachedDevices() throws IFCEException {

        // Copies the native array into an ArrayList so callers get a list they can grow or shrink.
        ArrayList <DeviceInfo> attachedDevices = new ArrayList<>(Arrays.asList(SkollGetAttachedDevices()));

        //replace the development product info with generic values
        for (DeviceInfo Info: attachedDevices) {
            // Only an exact name match is rewritten; the changes are made in place on the
            // DeviceInfo objects that are returned.
            if(Info.getDeviceName().equals("Skoll Kintex 7 FPGA Module A")) {
                Info.setDeviceName("Skoll Kintex 7 FPGA Module");
                Info.setManufacturer("Acme Devices Inc.");
                Info.setHostInterface("USB");
                Info.setConfigMem("SPI Flash");
                Info.setFPGA("Xilinx Kintex 7");
            }
        }

        return attachedDevices;
    }

    public Skoll(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    //Override methods of DeviceInterface
    @Override
    public DeviceInfo GetDeviceInfo() {
        return deviceInfo;
    }

    @Override
    public Parent GetDeviceInfoViewPane() throws Exception{

        // Delegates to a fresh SkollDeviceInfo feature instead of loading the view here.
        return new SkollDeviceInfo(deviceInfo).GetFeatureViewPane();
    }

    @Override
    public List<DeviceFeatureInterface> GetDeviceFeatures() {
        // Builds a new list on each call, with configuration first and the memory demo second;
        // both share this device's DeviceInfo.
        List <DeviceFeatureInterface> deviceFeatureList = new ArrayList<>();
        deviceFeatureList.add(new SkollConfiguration(deviceInfo));
        deviceFeatureList.add(new SkollMemoryDemo(deviceInfo));

        return deviceFeatureList;
    }

    @Override
    public ImageView GetIv() {
        return new ImageView(new Image("devices/graphics/device.png"));
    }

    //Override methods of DeviceListNode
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
}
