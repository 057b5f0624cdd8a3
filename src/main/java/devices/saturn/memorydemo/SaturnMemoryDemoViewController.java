package devices.saturn.memorydemo;

import devices.devicedb.DeviceInfo;

/**
 * Controller of the Memory Exerciser view; it holds the board that SaturnMemoryDemo hands it.
 */
public class SaturnMemoryDemoViewController {

    private DeviceInfo deviceInfo;

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
}
