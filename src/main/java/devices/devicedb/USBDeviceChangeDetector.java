package devices.devicedb;

import devices.mimasa7.MimasA7;
import devices.neso.Neso;
import devices.saturn.Saturn;
import devices.skoll.Skoll;
import devices.styx.Styx;

import exception.IFCEException;

import java.util.HashSet;
import java.util.Set;

import javafx.application.Platform;

/**
 * Polls the attached boards of every family about once a second and reports a change by location
 * ID: 1 when a board has come, else 2 when one has gone. The report is handed to the JavaFX
 * thread, because the callback rebuilds the device tree.
 */
public class USBDeviceChangeDetector implements Runnable
{
	private Callback USBDeviceChangeCallBack = null;
	private volatile boolean Listening = true;
	// Taken when the detector is made, before its thread starts, so no change after that is missed.
	private Set<Integer> lastLocationIDs = GetAttachedLocationIDs();

	public interface Callback
	{
		void USBDeviceChanged(int ChangeStatus);
	}

	public void setUSBDeviceChangeCallBack(Callback USBDeviceChangeCallBack)
	{
		this.USBDeviceChangeCallBack = USBDeviceChangeCallBack;
	}

	/**
	 * Ends the polling loop within one poll.
	 */
	public void DeInitUSBDeviceChangeListener()
	{
		Listening = false;
	}

	@Override
	public void run()
	{
		while(Listening)
		{
			try
			{
				Thread.sleep(1000);
			}
			catch(InterruptedException e)
			{
				return;
			}
			Set<Integer> locationIDs = GetAttachedLocationIDs();
			int changeStatus = 0;
			if(!lastLocationIDs.containsAll(locationIDs))
			{
				changeStatus = 1;
			}
			else if(!locationIDs.containsAll(lastLocationIDs))
			{
				changeStatus = 2;
			}
			lastLocationIDs = locationIDs;
			if(changeStatus != 0 && Listening && USBDeviceChangeCallBack != null)
			{
				final int status = changeStatus;
				Platform.runLater(() -> USBDeviceChangeCallBack.USBDeviceChanged(status));
			}
		}
	}

	private Set<Integer> GetAttachedLocationIDs()
	{
		Set<Integer> locationIDs = new HashSet<Integer>();
		try
		{
			for(DeviceInfo deviceInfo : Saturn.GetAttachedDevices())
				locationIDs.add(deviceInfo.getLocationID());
			for(DeviceInfo deviceInfo : Neso.GetAttachedDevices())
				locationIDs.add(deviceInfo.getLocationID());
			for(DeviceInfo deviceInfo : Skoll.GetAttachedDevices())
				locationIDs.add(deviceInfo.getLocationID());
			for(DeviceInfo deviceInfo : Styx.GetAttachedDevices())
				locationIDs.add(deviceInfo.getLocationID());
			for(DeviceInfo deviceInfo : MimasA7.GetAttachedDevices())
				locationIDs.add(deviceInfo.getLocationID());
		}
		catch(IFCEException e)
		{
			IFCEException.LogStackTrace(e);
		}
		return locationIDs;
	}
}
