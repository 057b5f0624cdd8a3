package devices.skoll.identify;

import devices.devicedb.DeviceInfo;
import devices.skoll.configuration.SkollConfigurator;

import exception.IFCEException;

/**
 * Identifies a board by pulsing its PROG_B, which resets its FPGA.
 */
public class SkollIdentify {

	/**
	 * How long PROG_B is held asserted, in milliseconds.
	 */
	private static final int PROG_B_HOLD_TIME = 300;

	private DeviceInfo deviceInfo;

	public SkollIdentify(DeviceInfo deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	public void IdentifyDevice() {
		try {
			SkollConfigurator configurator = new SkollConfigurator(deviceInfo);
			configurator.InitConfigurator();
			configurator.AssertProgB(true);
			Thread.sleep(PROG_B_HOLD_TIME);
			configurator.AssertProgB(false);
			configurator.DeInitConfigurator();
		} catch (Exception e) {
			// A board that has gone cannot be opened.
			IFCEException.LogStackTrace(e);
		}
	}
}
