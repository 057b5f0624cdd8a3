package devices.mimasa7.memorydemo;

import devices.devicedb.DeviceInfo;

/**
 * Controller of the Memory Exerciser view; it holds the board that MimasA7MemoryDemo hands it.
 */
public class MimasA7MemoryDemoViewController {

    private DeviceInfo deviceInfo;

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
}
