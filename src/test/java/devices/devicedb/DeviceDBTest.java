/*
 * Checks the DeviceDB singleton against boards set up through Boards.attach. It covers enumeration
 * into typed device objects, the NoDevice placeholder, the two UpdatedeviceList statuses, the
 * background change detector, and renames saved against a serial. The singleton keeps its list
 * from one test to the next, so each test first sets the attached boards with Boards.attach and
 * then enumerates before it asserts anything.
 */
package devices.devicedb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import devices.Boards;
import devices.mimasa7.MimasA7;
import devices.neso.Neso;
import devices.nodevice.NoDevice;
import devices.saturn.Saturn;
import devices.skoll.Skoll;
import devices.styx.Styx;

import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class DeviceDBTest
{
	/**
	 * Each constant is one board line for Boards.attach, and the device names the tests expect
	 * appear inside these lines.
	 */
	private static final String SATURN = "Saturn 0x101 0x2A19 0x1002 SATDB1 Saturn Spartan 6 FPGA Module A";
	private static final String NESO = "Neso 0x102 0x2A19 0x1003 NESDB1 Neso Artix 7 FPGA Module A";
	private static final String SKOLL = "Skoll 0x103 0x2A19 0x1004 SKLDB1 Skoll Kintex 7 FPGA Module A";
	private static final String STYX = "Styx 0x104 0x2A19 0x1005 STXDB1 Styx Zynq FPGA Module B";
	private static final String MIMASA7 = "MimasA7 0x105 0x2A19 0x1009 MA7DB1 Mimas Artix 7 FPGA Module B";

	/**
	 * Keeps list order, so each assertion on names checks both which boards are listed and in what
	 * order.
	 */
	private static List<String> names(List<DeviceInterface> devices)
	{
		return devices.stream().map(device -> device.GetDeviceInfo().getDeviceName()).collect(Collectors.toList());
	}

	@Test
	void listsEachBoardUnderItsFamilyNameWithItsFeatures() throws Exception
	{
		// The boards are attached in reverse, yet the expected list runs from Saturn to MimasA7,
		// so the test pins that the list does not follow attach order.
		Boards.attach(MIMASA7, STYX, SKOLL, NESO, SATURN);
		DeviceDB deviceDB = DeviceDB.getInstance();
		deviceDB.EnumerateDevices();

		List<DeviceInterface> devices = deviceDB.getDeviceList();
		assertEquals(List.of("Saturn Spartan 6 FPGA Module", "Neso Artix 7 FPGA Module", "Skoll Kintex 7 FPGA Module",
				"Styx Zynq FPGA Module", "Mimas Artix 7 FPGA Module"), names(devices));
		// Checks that each family is built as its own DeviceInterface class, not just that it
		// carries the right name.
		assertEquals(List.of(Saturn.class, Neso.class, Skoll.class, Styx.class, MimasA7.class),
				devices.stream().map(Object::getClass).collect(Collectors.toList()));
		for(DeviceInterface device : devices)
		{
			// Every family must offer the same two features, in this order.
			assertEquals(List.of("Program Device", "Memory Exerciser"),
					device.GetDeviceFeatures().stream().map(DeviceFeatureInterface::GetFeatureName).collect(Collectors.toList()));
		}
	}

	@Test
	void showsOneEmptyNoDeviceEntryWhenNothingIsAttached() throws Exception
	{
		// With nothing attached, enumeration still yields one entry: a NoDevice placeholder that
		// has no features.
		Boards.attach();
		DeviceDB deviceDB = DeviceDB.getInstance();
		deviceDB.EnumerateDevices();

		assertEquals(List.of("No Device Found"), names(deviceDB.getDeviceList()));
		assertEquals(NoDevice.class, deviceDB.getDeviceList().get(0).getClass());
		assertEquals(List.of(), deviceDB.getDeviceList().get(0).GetDeviceFeatures());
	}

	@Test
	void statusOneRebuildsTheListAndStatusTwoOnlyPrunesIt() throws Exception
	{
		Boards.attach(SATURN);
		DeviceDB deviceDB = DeviceDB.getInstance();
		deviceDB.EnumerateDevices();

		Boards.attach(SATURN, NESO);
		// Status 1 enumerates again, so the board attached since the last enumeration appears
		// after the one already listed.
		deviceDB.UpdatedeviceList(1);
		assertEquals(List.of("Saturn Spartan 6 FPGA Module", "Neso Artix 7 FPGA Module"), names(deviceDB.getDeviceList()));

		// Status 2 drops what has gone and adds nothing, not even a board that came meanwhile.
		Boards.attach(NESO, SKOLL);
		deviceDB.UpdatedeviceList(2);
		assertEquals(List.of("Neso Artix 7 FPGA Module"), names(deviceDB.getDeviceList()));

		Boards.attach();
		// Pruning down to no boards still leaves the placeholder rather than an empty list.
		deviceDB.UpdatedeviceList(2);
		assertEquals(List.of("No Device Found"), names(deviceDB.getDeviceList()));

		Boards.attach(SKOLL);
		// Status 1 replaces the placeholder with the board that is now attached.
		deviceDB.UpdatedeviceList(1);
		assertEquals(List.of("Skoll Kintex 7 FPGA Module"), names(deviceDB.getDeviceList()));
	}

	@Test
	void changeDetectorUpdatesTheListWhenBoardsArePluggedInAndOut() throws Exception
	{
		Boards.attach(SATURN);
		DeviceDB deviceDB = DeviceDB.getInstance();
		deviceDB.EnumerateDevices();
		// Changes arrive asynchronously, so the callback pushes a snapshot of the names into a
		// blocking queue. Each poll waits up to five seconds, and if poll times out it returns
		// null, which fails the assertion.
		BlockingQueue<List<String>> changes = new LinkedBlockingQueue<>();
		deviceDB.setDeviceDBChangeCallBack(() -> changes.add(names(deviceDB.getDeviceList())));
		deviceDB.InitDeviceChangeDetector();
		try
		{
			Boards.attach(SATURN, NESO);
			assertEquals(List.of("Saturn Spartan 6 FPGA Module", "Neso Artix 7 FPGA Module"), changes.poll(5, TimeUnit.SECONDS));
			Boards.attach(NESO);
			assertEquals(List.of("Neso Artix 7 FPGA Module"), changes.poll(5, TimeUnit.SECONDS));
		}
		finally
		{
			// Running the stop in finally keeps a failed assertion from leaving the detector
			// running against the shared singleton in later tests.
			deviceDB.DeInitDeviceChangeDetector();
			deviceDB.setDeviceDBChangeCallBack(null);
		}
		// join gives the detector thread up to three seconds to end after the stop before the test
		// asserts that it is dead.
		deviceDB.usbDeviceChangeDetectorThread.join(3000);
		assertFalse(deviceDB.usbDeviceChangeDetectorThread.isAlive());
	}

	@Test
	void renameIsSavedForTheSerialAndUsedAgainAtTheNextStart() throws Exception
	{
		Boards.attach("Styx 0x106 0x2A19 0x1005 STXDB2 Styx Zynq FPGA Module B");
		DeviceDB deviceDB = DeviceDB.getInstance();
		deviceDB.EnumerateDevices();
		DeviceInfo styx = deviceDB.getDeviceList().get(0).GetDeviceInfo();

		// The rename changes the DeviceInfo's name property at once, and the next enumeration
		// applies it again through the serial mapping.
		deviceDB.addDeviceNameSerialMapping(styx, "Bench Styx");
		assertEquals("Bench Styx", styx.getDeviceNameP().get());
		deviceDB.EnumerateDevices();
		assertEquals(List.of("Bench Styx"), names(deviceDB.getDeviceList()));

		// A new start reads the names back from DeviceNameSerialMapping.xml.
		Constructor<DeviceDB> start = DeviceDB.class.getDeclaredConstructor();
		// The private no-argument constructor builds instances apart from the one getInstance
		// returns, and each of them loads the saved mappings as a new start does.
		start.setAccessible(true);
		DeviceDB restarted = start.newInstance();
		restarted.EnumerateDevices();
		assertEquals(List.of("Bench Styx"), names(restarted.getDeviceList()));

		// A mappings file that cannot be read starts with no saved names, and a rename still saves.
		Files.writeString(Paths.get(System.getProperty("user.home") + "\\.numatolab\\ifce\\DeviceNameSerialMapping.xml"), "not xml");
		// After the file is overwritten with text that is not XML, the new instance shows the
		// plain device name. Its rename then writes a file that the following instance reads back.
		DeviceDB unreadable = start.newInstance();
		unreadable.EnumerateDevices();
		assertEquals(List.of("Styx Zynq FPGA Module"), names(unreadable.getDeviceList()));
		unreadable.addDeviceNameSerialMapping(unreadable.getDeviceList().get(0).GetDeviceInfo(), "Bench Styx");
		DeviceDB again = start.newInstance();
		again.EnumerateDevices();
		assertEquals(List.of("Bench Styx"), names(again.getDeviceList()));
	}
}
