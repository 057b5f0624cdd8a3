/*
 * Carries one device's identity and connection details: USB location, vendor and product IDs,
 * serial, handle, descriptive strings, and a time-out that both constructors set to 1000. The
 * display name is stored twice, in a plain field and in a JavaFX StringProperty. The constructors
 * and setDeviceName write both, keeping them equal for readers of either.
 */
package devices.devicedb;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class DeviceInfo
{

	public static final int HOST_INTERFACE_USB = 1;
	public static final int USB_PHY_FT2232H = 1;

	private int LocationID;
	private int Vid;
	private int Pid;
	private String SerialNumber;
	private String DeviceName;
	private long FTHandle;
	private String HostInterface;
	private int UsbPhyType;
	private String Manufacturer;
	private String FPGA;
	private String ConfigMem;
	/**
	 * getDeviceNameP hands this out for binding; writing through that property changes only the
	 * property, not the DeviceName field that getDeviceName reads.
	 */
	private StringProperty DeviceNameP = new SimpleStringProperty();
	private int TimeOut;

	public StringProperty getDeviceNameP()
	{
		return DeviceNameP;
	}

	public String getConfigMem()
	{
		return ConfigMem;
	}

	public void setConfigMem( String ConfigMem )
	{
		this.ConfigMem = ConfigMem;
	}

	public String getFPGA()
	{
		return FPGA;
	}

	public void setFPGA( String FPGA )
	{
		this.FPGA = FPGA;
	}

	public String getManufacturer()
	{
		return Manufacturer;
	}

	public void setManufacturer( String Manufacturer )
	{
		this.Manufacturer = Manufacturer;
	}

	public void setLocationID( int LocationID )
	{
		this.LocationID = LocationID;
	}

	public void setVid( int Vid )
	{
		this.Vid = Vid;
	}

	public void setPid( int Pid )
	{
		this.Pid = Pid;
	}

	public void setSerialNumber( String SerialNumber )
	{
		this.SerialNumber = SerialNumber;
	}

	public int getLocationID()
	{
		return LocationID;
	}

	public int getVid()
	{
		return Vid;
	}

	public int getPid()
	{
		return Pid;
	}

	public String getSerialNumber()
	{
		return SerialNumber;
	}

	public String getDeviceName()
	{
		return DeviceName;
	}

	public long getFTHandle()
	{
		return FTHandle;
	}

	public void setFTHandle( long FTHandle )
	{
		this.FTHandle = FTHandle;
	}

	public void setDeviceName( String DeviceName )
	{
		this.DeviceName = DeviceName;
		DeviceNameP.setValue(DeviceName);
	}

	public String getHostInterface()
	{
		return HostInterface;
	}

	public void setHostInterface( String HostInterface )
	{
		this.HostInterface = HostInterface;
	}

	public int getUsbPhyType()
	{
		return UsbPhyType;
	}

	public void setUsbPhyType( int UsbPhyType )
	{
		this.UsbPhyType = UsbPhyType;
	}

	public int getTimeOut()
	{
		return TimeOut;
	}

	public void setTimeOut( int TimeOut )
	{
		this.TimeOut = TimeOut;
	}

	/**
	 * The name-only form leaves LocationID, Vid and Pid at 0 and the serial null; DeviceDB uses it
	 * for its NoDevice placeholder.
	 */
	public DeviceInfo( String DeviceName )
	{
		this.DeviceName = DeviceName;
		DeviceNameP.setValue(DeviceName);
		TimeOut = 1000;
	}

	/**
	 * LocationID is the key DeviceDB compares with == when merging detector reports, and
	 * SerialNumber is the key for saved names.
	 */
	public DeviceInfo( int LocationID, int Vid, int Pid, String SerialNumber, String DeviceName )
	{
		this.LocationID = LocationID;
		this.Vid = Vid;
		this.Pid = Pid;
		this.SerialNumber = SerialNumber;
		this.DeviceName = DeviceName;
		DeviceNameP.setValue(DeviceName);
		TimeOut = 1000;

	}
}
