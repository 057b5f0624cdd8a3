/*
 * One serial-to-name pair in the saved XML. The empty constructor and setters let JAXB rebuild it,
 * and the annotated getters give the element names deviceSerial and deviceName.
 */
package devices.devicedb;

import javax.xml.bind.annotation.XmlElement;

public class DeviceName
{
	private String Serial;
	private String Name;
	public DeviceName()
	{
	}
	public DeviceName(String Name, String Serial)
	{
		this.Serial = Serial;
		this.Name = Name;
	}

	@XmlElement
	public String getDeviceSerial()
	{
		return Serial;
	}

	public void setDeviceSerial(String Serial)
	{
		this.Serial = Serial;
	}

	@XmlElement
	public String getDeviceName()
	{
		return Name;
	}

	public void setDeviceName(String DeviceName)
	{
		this.Name = DeviceName;
	}

	public void setDeviceNameSerialMapping(String Name, String Serial)
	{
		this.Name = Name;
		this.Serial = Serial;
	}

}
