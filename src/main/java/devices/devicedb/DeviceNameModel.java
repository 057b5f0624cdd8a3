/*
 * Root element of the saved name table, holding DeviceName pairs inside a wrapper element. Lookups
 * scan the list in order and return the first pair whose serial equals the argument, or null if
 * none does. Adding a known serial renames that pair instead of appending a new one.
 */
package devices.devicedb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class DeviceNameModel
{

	@XmlElementWrapper
	private List<DeviceName> MappingList = new ArrayList<DeviceName>();

	/**
	 * Keeps at most one entry per serial, as long as entries are added only through this method.
	 */
	public void addDeviceNameSerialMapping(String Name, String Serial)
	{
		DeviceName mappingEntry = getMappingEntryBySerial(Serial);
		if(mappingEntry != null)
		{
			mappingEntry.setDeviceName(Name);
		}
		else
		{
			MappingList.add(new DeviceName(Name, Serial));
		}
	}
	public void updateDeviceNameSerialMapping(String Name, String Serial){
	}
	public void removeDeviceNameSerialMapping(String Serial){
	}
	private DeviceName getMappingEntryBySerial(String Serial)
	{
		for(DeviceName deviceName : MappingList)
		{
			if(deviceName.getDeviceSerial().equals(Serial))
				return deviceName;
		}
		return null;
	}

	public String getDeviceNameBySerial(String Serial)
	{
		DeviceName mappingEntry = getMappingEntryBySerial(Serial);
		if(mappingEntry != null)
			return mappingEntry.getDeviceName();
		return null;
	}

}
