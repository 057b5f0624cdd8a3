package devices.neso.memorydemo;

import devices.devicedb.DeviceInfo;

/**
 * Controller of the Memory Exerciser view; it holds the board that NesoMemoryDemo hands it.
 */
public class NesoMemoryDemoViewController {

    private DeviceInfo deviceInfo;

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
}
