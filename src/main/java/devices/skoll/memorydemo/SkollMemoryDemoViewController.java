package devices.skoll.memorydemo;

import devices.devicedb.DeviceInfo;

/**
 * Controller of the Memory Exerciser view; it holds the board that SkollMemoryDemo hands it.
 */
public class SkollMemoryDemoViewController {

    private DeviceInfo deviceInfo;

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
}
