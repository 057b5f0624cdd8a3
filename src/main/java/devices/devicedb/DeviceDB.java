/*
 * Keeps one shared, observable list of the attached devices of five families, plus a table of
 * saved names keyed by serial number that is stored as XML in the user's home folder. getInstance
 * builds the single instance, which loads the name table and fills the list. After
 * InitDeviceChangeDetector starts the detector thread, each reported change reaches
 * USBDeviceChanged, which patches the list through UpdatedeviceList and then notifies the one
 * registered Callback. Each path that adds an entry first gives the device its saved name when one
 * exists, and a rename through addDeviceNameSerialMapping writes the whole table to disk at once.
 * When none of the five family queries returns a device, the list holds a single NoDevice
 * placeholder.
 */
package devices.devicedb;

import devices.mimasa7.MimasA7;
import devices.neso.Neso;
import devices.nodevice.NoDevice;
import devices.saturn.Saturn;
import devices.skoll.Skoll;
import devices.styx.Styx;

import exception.IFCEException;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

public class DeviceDB implements USBDeviceChangeDetector.Callback
{

	/**
	 * Set once by getInstance; volatile so that a thread reading it without the lock in
	 * getInstance sees a fully built and enumerated instance.
	 */
	private static volatile DeviceDB deviceDBInstance = null;
	/**
	 * The one live list handed out by getDeviceList; every rebuild clears and adds on this same
	 * object, so observers of it see each change.
	 */
	private ObservableList<DeviceInterface> deviceList = FXCollections.observableArrayList();
	USBDeviceChangeDetector usbDeviceChangeDetector;
	Thread usbDeviceChangeDetectorThread;
	/**
	 * Holds at most one listener; it is null until set, and USBDeviceChanged skips the
	 * notification while it is null.
	 */
	private Callback DeviceDBChangeCallBack = null;
	/**
	 * Saved serial-to-name table; the constructor always leaves it non-null, falling back to an
	 * empty model.
	 */
	private DeviceNameModel deviceNameMapper;

	public interface Callback
	{

		/**
		 * Runs after the list has been updated for a detector report.
		 */
		public void DeviceDBChanged();
	}

	/**
	 * Creates the settings folder if needed, then loads saved serial-to-name mappings, or starts
	 * with an empty model when no file exists yet or it cannot be read.
	 */
	private DeviceDB()
	{
		File settingsDir = new File(System.getProperty("user.home") + "\\.numatolab\\ifce\\");
		if(!settingsDir.exists())
		{
			try
			{
				// Only a SecurityException is caught here; if the folder is still missing, the
				// later save fails and its error is logged.
				settingsDir.mkdirs();
			}
			catch(SecurityException e)
			{
				IFCEException.LogStackTrace(e);
			}
		}
		// Same folder and file name that saveNameMappings writes, so a table saved in one run is
		// read back at the next start.
		File DeviceNameMappingsFile = new File(System.getProperty("user.home") + "\\.numatolab\\ifce\\DeviceNameSerialMapping.xml");
		if(DeviceNameMappingsFile.exists())
		{
			try
			{
				JAXBContext context = JAXBContext.newInstance(DeviceNameModel.class);
				Unmarshaller unmarshaller = context.createUnmarshaller();
				this.deviceNameMapper = (DeviceNameModel) unmarshaller.unmarshal(DeviceNameMappingsFile);
			}
			catch(Exception e)
			{
				// Any read or parse failure is logged and replaced by an empty table, so all saved
				// names are ignored until the next rename overwrites the file.
				IFCEException.LogStackTrace(e);
				this.deviceNameMapper = new DeviceNameModel();
			}
		}
		else
		{
			this.deviceNameMapper = new DeviceNameModel();
		}

	}

	/**
	 * Renames the live DeviceInfo, updating both its plain name and its bound property. It then
	 * stores the pair under the device's serial, replacing any earlier name for that serial, and
	 * writes the full table to disk before returning.
	 */
	public void addDeviceNameSerialMapping(DeviceInfo devInfo, String NewName)
	{
		devInfo.setDeviceName(NewName);
		deviceNameMapper.addDeviceNameSerialMapping(NewName, devInfo.getSerialNumber());
		saveNameMappings();

	}

	/**
	 * Marshals the whole table into DeviceNameSerialMapping.xml with indented output. Errors are
	 * only logged, and the in-memory table keeps the change.
	 */
	private void saveNameMappings()
	{
		try
		{
			JAXBContext context = JAXBContext.newInstance(DeviceNameModel.class);
			Marshaller marshaller = context.createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
			marshaller.marshal(this.deviceNameMapper, new File(System.getProperty("user.home") + "\\.numatolab\\ifce\\" + "DeviceNameSerialMapping.xml"));
		}
		catch(Exception e)
		{
			IFCEException.LogStackTrace(e);
		}
	}

	/**
	 * Returns the saved name for the device's serial, or else the name the DeviceInfo already
	 * carries, which may itself be null. For example, a serial saved as Lab board gives Lab board,
	 * while an unknown serial gives the current name.
	 */
	public String getPersistedName(DeviceInfo devInfo)
	{
		String name = deviceNameMapper.getDeviceNameBySerial(devInfo.getSerialNumber());
		if(name == null)
		{
			return devInfo.getDeviceName();
		}
		else
		{
			return name;
		}
	}
	// Register a callback to be called when the device database changes
	public void setDeviceDBChangeCallBack(Callback DeviceDBChangeCallBack)
	{
		this.DeviceDBChangeCallBack = DeviceDBChangeCallBack;
	}

	/**
	 * Returns the field itself, not a copy, so UI bindings follow later enumerations and updates.
	 */
	public ObservableList<DeviceInterface> getDeviceList()
	{
		return deviceList;
	}

	/*
	 * Rebuild the device list from the devices currently attached,
	 * applying any persisted names by serial number.
	 */
	public void EnumerateDevices()
	{
		// The list is emptied first, so a failure partway through leaves only the entries added
		// before it; the catch below logs the error and returns.
		deviceList.clear();

		try
		{

			List<DeviceInfo> saturnDevices = Saturn.GetAttachedDevices();
			List<DeviceInfo> nesoDevices = Neso.GetAttachedDevices();
			List<DeviceInfo> skollDevices = Skoll.GetAttachedDevices();
			List<DeviceInfo> styxDevices = Styx.GetAttachedDevices();
			List<DeviceInfo> mimasa7Devices = MimasA7.GetAttachedDevices();

			// The non-short-circuit & still evaluates all five size checks; the placeholder is
			// added only when all five lists are empty.
			if((saturnDevices.size() == 0) & (nesoDevices.size() == 0) & (skollDevices.size() == 0) & (styxDevices.size() == 0) & (mimasa7Devices.size() == 0))
			{
				DeviceInfo deviceInfo = new DeviceInfo("No Device Found");
				String persistedName = getPersistedName(deviceInfo);
				deviceInfo.setDeviceName(persistedName);
				deviceList.add(new NoDevice(deviceInfo));
			}
			// Families are appended in a fixed order, Saturn, Neso, Skoll, Styx and then MimasA7,
			// and the list shows them in that order.
			if(saturnDevices.size() != 0)
			{
				for(DeviceInfo deviceInfo : saturnDevices)
				{
					String persistedName = getPersistedName(deviceInfo);
					// A null result means there is neither a saved name nor a current name, so the
					// name is left as it is.
					if(persistedName != null)
					{
						deviceInfo.setDeviceName(persistedName);
					}
					deviceList.add(new Saturn(deviceInfo));
				}
			}
			if(nesoDevices.size() != 0)
			{
				for(DeviceInfo deviceInfo : nesoDevices)
				{
					String persistedName = getPersistedName(deviceInfo);
					if(persistedName != null)
					{
						deviceInfo.setDeviceName(persistedName);
					}
					deviceList.add(new Neso(deviceInfo));
				}
			}
			if(skollDevices.size() != 0)
			{
				for(DeviceInfo deviceInfo : skollDevices)
				{
					String persistedName = getPersistedName(deviceInfo);
					if(persistedName != null)
					{
						deviceInfo.setDeviceName(persistedName);
					}
					deviceList.add(new Skoll(deviceInfo));
				}
			}
			if(styxDevices.size() != 0)
			{
				for(DeviceInfo deviceInfo : styxDevices)
				{
					String persistedName = getPersistedName(deviceInfo);
					if(persistedName != null)
					{
						deviceInfo.setDeviceName(persistedName);
					}
					deviceList.add(new Styx(deviceInfo));
				}
			}
			if(mimasa7Devices.size() != 0)
			{
				for(DeviceInfo deviceInfo : mimasa7Devices)
				{
					String persistedName = getPersistedName(deviceInfo);
					if(persistedName != null)
					{
						deviceInfo.setDeviceName(persistedName);
					}
					deviceList.add(new MimasA7(deviceInfo));
				}
			}

		}
		catch(Exception e)
		{
			IFCEException.LogStackTrace(e);
		}
	}

	// This method is called on the JavaFX thread, to which the USB change
	// detector hands its reports, to update the list of devices
	public void UpdatedeviceList(int ChangeStatus)
	{
		try
		{
			// All five families are queried afresh on every report, whatever status it carries.
			List<DeviceInfo> saturnDevices = Saturn.GetAttachedDevices();
			List<DeviceInfo> nesoDevices = Neso.GetAttachedDevices();
			List<DeviceInfo> styxDevices = Styx.GetAttachedDevices();
			List<DeviceInfo> skollDevices =  Skoll.GetAttachedDevices();
			List<DeviceInfo> mimasa7Devices = MimasA7.GetAttachedDevices();
			
			// Status 1 rebuilds the list from the fresh queries, and status 2 removes entries
			// whose location ID is no longer reported. Any other value leaves the list unchanged.
			if(ChangeStatus == 1)
			{
				// One flag shared by all five loops; each match resets it to false after use, so
				// the next device starts unmatched.
				boolean deviceInCurrentList = false;
				// if USB device change detector reports no devices in the list, then
				// so we clear the whole list and add nodevice() device.
				if((saturnDevices.size() == 0) & (nesoDevices.size() == 0) & (skollDevices.size() == 0) & (styxDevices.size() == 0) & (mimasa7Devices.size() == 0))
				{

					deviceList.clear();
					DeviceInfo deviceInfo = new DeviceInfo("No Device Found");
					String persistedName = getPersistedName(deviceInfo);

					deviceInfo.setDeviceName(persistedName);
					deviceList.add(new NoDevice(deviceInfo));
					deviceInCurrentList = false;

				}

				else
				{
					// Because the list is emptied here, the inner loops below compare each device
					// only with entries already added in this pass. For example, two reports at
					// location 7 yield a single entry.
					deviceList.clear();

					for(DeviceInfo deviceInfosaturn : saturnDevices) // Iterate through newly updated list
					{
						for(DeviceInterface deviceint : deviceList) // Iterate through current list
						{
							// Location IDs are plain ints compared with ==.
							if(deviceInfosaturn.getLocationID() == deviceint.GetDeviceInfo().getLocationID())
							{
								deviceInCurrentList = true;
								break;
							}
						}
						if(deviceInCurrentList == true)
						{
							deviceInCurrentList = false;
						}
						else
						{
							String persistedName = getPersistedName(deviceInfosaturn);
							if(persistedName != null)
							{
								deviceInfosaturn.setDeviceName(persistedName);
							}
							deviceList.add(new Saturn(deviceInfosaturn));
						}
					}

					for(DeviceInfo deviceInfoneso : nesoDevices)
					{
						for(DeviceInterface deviceint : deviceList)
						{
							if(deviceInfoneso.getLocationID() == deviceint.GetDeviceInfo().getLocationID())
							{
								deviceInCurrentList = true;
								break;
							}
						}
						if(deviceInCurrentList == true)
						{
							deviceInCurrentList = false;
						}
						else
						{
							String persistedName = getPersistedName(deviceInfoneso);
							if(persistedName != null)
							{
								deviceInfoneso.setDeviceName(persistedName);
							}
							deviceList.add(new Neso(deviceInfoneso));
						}
					}

					for(DeviceInfo deviceInfoskoll : skollDevices)
					{
						for(DeviceInterface deviceint : deviceList)
						{
							if(deviceInfoskoll.getLocationID() == deviceint.GetDeviceInfo().getLocationID())
							{
								deviceInCurrentList = true;
								break;
							}
						}
						if(deviceInCurrentList == true)
						{
							deviceInCurrentList = false;
						}
						else
						{
							String persistedName = getPersistedName(deviceInfoskoll);
							if(persistedName != null)
							{
								deviceInfoskoll.setDeviceName(persistedName);
							}
							deviceList.add(new Skoll(deviceInfoskoll));
						}
					}
					for(DeviceInfo deviceInfostyx : styxDevices)
					{
						for(DeviceInterface deviceint : deviceList)
						{
							if(deviceInfostyx.getLocationID() == deviceint.GetDeviceInfo().getLocationID())
							{
								deviceInCurrentList = true;
								break;
							}
						}
						if(deviceInCurrentList == true)
						{
							deviceInCurrentList = false;
						}
						else
						{
							String persistedName = getPersistedName(deviceInfostyx);
							if(persistedName != null)
							{
								deviceInfostyx.setDeviceName(persistedName);
							}
							deviceList.add(new Styx(deviceInfostyx));
						}
					}
					for(DeviceInfo deviceInfomimasa7 : mimasa7Devices)
					{
						for(DeviceInterface deviceint : deviceList)
						{
							if(deviceInfomimasa7.getLocationID() == deviceint.GetDeviceInfo().getLocationID())
							{
								deviceInCurrentList = true;
								break;
							}
						}
						if(deviceInCurrentList == true)
						{
							deviceInCurrentList = false;
						}
						else
						{
							String persistedName = getPersistedName(deviceInfomimasa7);
							if(persistedName != null)
							{
								deviceInfomimasa7.setDeviceName(persistedName);
							}
							deviceList.add(new MimasA7(deviceInfomimasa7));
						}
					}
				}
			}
			else if(ChangeStatus == 2)
			{
				boolean deviceNotInNewList = true;

				// The iterator is created before the branch and only the else path uses it.
				// Removing through it lets the list shrink while it is being walked.
				Iterator<DeviceInterface> i = deviceList.iterator();

				if((saturnDevices.size() == 0) & (nesoDevices.size() == 0) & (skollDevices.size() == 0) & (styxDevices.size() == 0) & (mimasa7Devices.size() == 0))
				{
					deviceList.clear();
					DeviceInfo deviceInfo = new DeviceInfo("No Device Found");
					String persistedName = getPersistedName(deviceInfo);

					deviceInfo.setDeviceName(persistedName);
					deviceList.add(new NoDevice(deviceInfo));

				}

				else
				{
					// A match in any family keeps an item, whatever its own type. Example: the
					// list holds a Saturn at location 5 and a Neso at location 9, and the queries
					// report only location 5; the Neso entry matches nothing and is removed, while
					// the Saturn entry stays.
					while(i.hasNext())
					{
						DeviceInterface item = i.next(); // item is from the current list stored by the program
						// Reset for each item so that one item's match does not carry over to the
						// next.
						deviceNotInNewList = true;

						for(DeviceInfo deviceInfosaturn : saturnDevices)
						{
							if(deviceInfosaturn.getLocationID() == item.GetDeviceInfo().getLocationID())
							{
								deviceNotInNewList = false;
								break;
							}
						}
						for(DeviceInfo deviceInfoneso : nesoDevices)
						{
							if(deviceInfoneso.getLocationID() == item.GetDeviceInfo().getLocationID())
							{
								deviceNotInNewList = false;
								break;
							}
						}
						for(DeviceInfo deviceInfoskoll : skollDevices)
						{
							if(deviceInfoskoll.getLocationID() == item.GetDeviceInfo().getLocationID())
							{
								deviceNotInNewList = false;
								break;
							}
						}
						for(DeviceInfo deviceInfostyx : styxDevices)
						{
							if(deviceInfostyx.getLocationID() == item.GetDeviceInfo().getLocationID())
							{
								deviceNotInNewList = false;
								break;
							}
						}
						for(DeviceInfo deviceInfomimasa7 : mimasa7Devices)
						{
							if(deviceInfomimasa7.getLocationID() == item.GetDeviceInfo().getLocationID())
							{
								deviceNotInNewList = false;
								break;
							}
						}
						if(deviceNotInNewList == true)
						{
							i.remove();
						}
					}
				}

			}
		}
		catch(Exception e)
		{
			IFCEException.LogStackTrace(e);
		}
	}
	
	public static DeviceDB getInstance() 
	{
		// The first check without the lock lets calls after creation skip synchronization. The
		// second check under the lock stops two threads that both saw null from building two
		// instances.
		if(deviceDBInstance == null)
		{
			synchronized (DeviceDB.class) 
			{
				if (deviceDBInstance == null)
				{
					// Enumerated once, under the lock, before other threads can see the instance;
					// later calls return the list as it stands and do not enumerate again.
					DeviceDB instance = new DeviceDB();
					instance.EnumerateDevices();
					deviceDBInstance = instance;
				}
			}
		}
		return deviceDBInstance;
	}

	/**
	 * The detector polls on its own thread and hands each change to the JavaFX thread, so
	 * USBDeviceChanged and the list updates it triggers run there, as the tree's readers do. Each
	 * call replaces both fields with a new detector and thread.
	 */
	public void InitDeviceChangeDetector()
	{

		// Start autometic change detector
		usbDeviceChangeDetector = new USBDeviceChangeDetector();
		// Registers this object so the detector's reports arrive at USBDeviceChanged.
		usbDeviceChangeDetector.setUSBDeviceChangeCallBack(this);

		usbDeviceChangeDetectorThread = new Thread(usbDeviceChangeDetector);

		usbDeviceChangeDetectorThread.start();
	}

	/**
	 * Requires an earlier InitDeviceChangeDetector, since the detector field is set only there; it
	 * acts on the detector stored by the latest call.
	 */
	public void DeInitDeviceChangeDetector()
	{
		// Stop the change detector
		usbDeviceChangeDetector.DeInitUSBDeviceChangeListener();
	}
	
	@Override
	public void USBDeviceChanged(int ChangeStatus)
	{
		// Updates the singleton's list before notifying, so the listener reads the new contents.
		deviceDBInstance.UpdatedeviceList(ChangeStatus);
		if(DeviceDBChangeCallBack != null)
			DeviceDBChangeCallBack.DeviceDBChanged();
	}

}
