package devices.styx.memorydemo;

import devices.devicedb.DeviceInfo;

/**
 * Controller of the Memory Exerciser view; it holds the board that StyxMemoryDemo hands it.
 */
public class StyxMemoryDemoViewController {

    private DeviceInfo deviceInfo;

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
}
