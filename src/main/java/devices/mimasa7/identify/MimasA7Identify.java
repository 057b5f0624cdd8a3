package devices.mimasa7.identify;

import devices.devicedb.DeviceInfo;
import devices.mimasa7.configuration.MimasA7Configurator;

import exception.IFCEException;

/**
 * Identifies a board by pulsing its PROG_B, which resets its FPGA.
 */
public class MimasA7Identify {

	/**
	 * How long PROG_B is held asserted, in milliseconds.
	 */
	private static final int PROG_B_HOLD_TIME = 300;

	private DeviceInfo deviceInfo;

	public MimasA7Identify(DeviceInfo deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	public void IdentifyDevice() {
		try {
			MimasA7Configurator configurator = new MimasA7Configurator(deviceInfo);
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
