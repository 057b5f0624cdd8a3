/*
 * Runs each family's configurator against boards written by Boards.attach, with Reports standing
 * in for the view controller's callback and collecting each reported action. The parameterized
 * tests run each family's Job from flashFamilies, which programs flash with erase turned off, so a
 * flash file left full of zeros makes the verify fail. Each test attaches a board with its own
 * serial, so the flash and log files it checks belong to that test alone. The other tests cover
 * Neso given only a bitstream, and the MimasA7 FPGA and flash paths.
 */
package devices;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.params.provider.Arguments.arguments;

import bitstream.BitStream;

import devices.devicedb.DeviceInfo;
import devices.mimasa7.configuration.MimasA7ConfigurationSetup;
import devices.mimasa7.configuration.MimasA7Configurator;
import devices.neso.configuration.NesoConfigurationSetup;
import devices.neso.configuration.NesoConfigurator;
import devices.saturn.configuration.SaturnConfigurationSetup;
import devices.saturn.configuration.SaturnConfigurator;
import devices.skoll.configuration.SkollConfigurationSetup;
import devices.skoll.configuration.SkollConfigurator;
import devices.styx.configuration.StyxConfigurationSetup;
import devices.styx.configuration.StyxConfigurator;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

/**
 * The configurators' failure and MimasA7 paths against the boards that the libifcel stand-in plays.
 */
class ConfiguratorTest
{
	/**
	 * Takes the reports of every family's configurator, as its view controller does.
	 */
	static class Reports implements SaturnConfigurator.Callback, NesoConfigurator.Callback, SkollConfigurator.Callback,
			StyxConfigurator.Callback, MimasA7Configurator.Callback
	{
		/**
		 * Filled by the configurator's callback and drained by untilDone; a blocking queue lets
		 * the test thread wait for actions reported from any thread.
		 */
		final BlockingQueue<Integer> actions = new LinkedBlockingQueue<>();

		@Override
		public void iAmDone(int Action, int Progress)
		{
			actions.add(Action);
		}

		/**
		 * Progress values are ignored; the tests check only the order of actions.
		 */
		@Override
		public void prog_update(int Action, double Progress)
		{
		}

		/**
		 * The actions reported until the final 4 or 5, each once.
		 */
		List<Integer> untilDone() throws InterruptedException
		{
			List<Integer> seen = new ArrayList<>();
			Integer action;
			do
			{
				// Each poll waits up to ten seconds, and a timeout yields null. The null is added,
				// unless the last entry was already null, and it ends the loop, so a stalled run
				// fails the equality check instead of hanging.
				action = actions.poll(10, TimeUnit.SECONDS);
				// Repeats of the same action in a row count once, so a stream of 2, 2, 2, 4
				// becomes [2, 4].
				if(seen.isEmpty() || !seen.get(seen.size() - 1).equals(action))
					seen.add(action);
			}
			while(action != null && action != 4 && action != 5);
			return seen;
		}
	}

	/**
	 * Runs one setup of a family on the board without erasing it first, as Run does.
	 */
	interface Job
	{
		void run(DeviceInfo board, BitStream bitStream, Reports reports) throws Exception;
	}

	/**
	 * Each entry pairs the family name with its Job; the name builds both the board line and the
	 * serial.
	 */
	static Stream<Arguments> flashFamilies()
	{
		return Stream.of(
				arguments("Saturn", (Job) (board, bitStream, reports) -> {
					SaturnConfigurationSetup setup = new SaturnConfigurationSetup(bitStream);
					setup.setErase(false);
					SaturnConfigurator configurator = new SaturnConfigurator(board, setup);
					configurator.InitConfigurator();
					// In every entry the callback is set after InitConfigurator and before run.
					configurator.setProgressCallback(reports);
					configurator.run();
				}),
				arguments("Neso", (Job) (board, bitStream, reports) -> {
					NesoConfigurationSetup setup = new NesoConfigurationSetup(bitStream);
					setup.setErase(false);
					NesoConfigurator configurator = new NesoConfigurator(board, setup);
					configurator.InitConfigurator();
					configurator.setProgressCallback(reports);
					configurator.run();
				}),
				arguments("Skoll", (Job) (board, bitStream, reports) -> {
					SkollConfigurationSetup setup = new SkollConfigurationSetup(bitStream);
					setup.setErase(false);
					SkollConfigurator configurator = new SkollConfigurator(board, setup);
					configurator.InitConfigurator();
					configurator.setProgressCallback(reports);
					configurator.run();
				}),
				arguments("Styx", (Job) (board, bitStream, reports) -> {
					StyxConfigurationSetup setup = new StyxConfigurationSetup(bitStream);
					setup.setErase(false);
					StyxConfigurator configurator = new StyxConfigurator(board, setup);
					configurator.InitConfigurator();
					configurator.setProgressCallback(reports);
					configurator.run();
				}),
				arguments("MimasA7", (Job) (board, bitStream, reports) -> {
					MimasA7ConfigurationSetup setup = new MimasA7ConfigurationSetup(bitStream);
					// Only the flash target is chosen, so this family also reaches the verify step
					// that the shared tests check.
					setup.setProgramFPGA(false);
					setup.setProgramFlash(true);
					setup.setErase(false);
					runMimasA7(board, setup, reports);
				}));
	}

	static void runMimasA7(DeviceInfo board, MimasA7ConfigurationSetup setup, Reports reports) throws Exception
	{
		MimasA7Configurator configurator = new MimasA7Configurator(board, setup);
		configurator.InitConfigurator();
		configurator.setProgressCallback(reports);
		configurator.run();
	}

	private static byte[] bytes(int length, int value)
	{
		byte[] data = new byte[length];
		Arrays.fill(data, (byte) value);
		return data;
	}

	@ParameterizedTest
	@MethodSource("flashFamilies")
	void programmingOverUnerasedFlashFailsTheVerify(String family, Job job) throws Exception
	{
		// For Saturn the serial is SATURNDIRTY, and the board's files are SATURNDIRTY.flash and
		// SATURNDIRTY.log.
		String serial = family.toUpperCase() + "DIRTY";
		Boards.attach(family + " 0x202 0x2A19 0x1000 " + serial + " board");
		// The flash starts as 100 zero bytes. With erase off, the 100 bytes of 0x5A written over
		// it must verify as a mismatch, and the last action must be 5.
		Files.write(Boards.DIR.resolve(serial + ".flash"), bytes(100, 0x00));
		Reports reports = new Reports();

		job.run(Boards.board(serial), new BitStream(Boards.bitstream(serial + ".bin", bytes(100, 0x5A)).toFile()), reports);

		List<Integer> actions = reports.untilDone();
		assertEquals(5, actions.get(actions.size() - 1));
		assertTrue(Boards.log(serial).contains("verified 100 bytes: mismatch"));
	}

	@ParameterizedTest
	@MethodSource("flashFamilies")
	void aBitstreamThatCannotBeReadFailsTheRunAndReleasesTheBoard(String family, Job job) throws Exception
	{
		String serial = family.toUpperCase() + "GONEFILE";
		Boards.attach(family + " 0x203 0x2A19 0x1000 " + serial + " board");
		DeviceInfo board = Boards.board(serial);
		Reports reports = new Reports();

		// missing.bit is never written, so reading the bitstream fails.
		job.run(board, new BitStream(Boards.DIR.resolve("missing.bit").toFile()), reports);

		// The failure comes before any step is reported, which leaves only the final 5. A handle
		// of 0 afterwards shows that the board was released.
		assertEquals(List.of(5), reports.untilDone());
		assertEquals(0, board.getFTHandle());
	}

	@Test
	void nesoRunsABitstreamGivenWithoutASetup() throws Exception
	{
		Boards.attach("Neso 0x206 0x2A19 0x1003 NESBARE board");
		// Built with only the board; setBitStream supplies the file that a setup would otherwise
		// hold.
		NesoConfigurator configurator = new NesoConfigurator(Boards.board("NESBARE"));
		configurator.setBitStream(new BitStream(Boards.bitstream("bare.bin", bytes(10, 0x22)).toFile()));
		configurator.InitConfigurator();
		Reports reports = new Reports();
		configurator.setProgressCallback(reports);

		configurator.run();

		// A full run reports 1, 2 and 3 and ends with 4, and the flash then holds exactly the ten
		// 0x22 bytes.
		assertEquals(List.of(1, 2, 3, 4), reports.untilDone());
		assertArrayEquals(bytes(10, 0x22), Boards.flash("NESBARE"));
	}

	@Test
	void mimasA7ConfiguresItsFpgaFromABitstreamWithTheSyncWord() throws Exception
	{
		Boards.attach("MimasA7 0x204 0x2A19 0x1009 MA7FPGA board");
		// Only this file carries the sync word that the test name refers to; the second file,
		// twelve 0x20 bytes, does not.
		byte[] bit = {'h', 'e', 'a', 'd', (byte) 0xAA, (byte) 0x99, 0x55, 0x66, 0x20, 0, 0, 0};
		Reports reports = new Reports();

		// One Reports serves both runs, because untilDone drained the first run's actions up to
		// its 4.
		runMimasA7(Boards.board("MA7FPGA"), new MimasA7ConfigurationSetup(new BitStream(Boards.bitstream("fpga.bit", bit).toFile())), reports);
		assertEquals(List.of(6, 4), reports.untilDone());

		runMimasA7(Boards.board("MA7FPGA"), new MimasA7ConfigurationSetup(new BitStream(Boards.bitstream("nosync.bit", bytes(12, 0x20)).toFile())), reports);
		// A failed FPGA configuration ends with 5 and never writes flash, so no flash file is
		// created.
		assertEquals(List.of(6, 5), reports.untilDone());
		assertFalse(Files.exists(Boards.DIR.resolve("MA7FPGA.flash")));
	}

	@Test
	void mimasA7FlashRunLoadsTheBScanBitstreamFirstAndPulsesProgB() throws Exception
	{
		Boards.attach("MimasA7 0x205 0x2A19 0x1009 MA7FLASH board");
		MimasA7ConfigurationSetup setup = new MimasA7ConfigurationSetup(new BitStream(Boards.bitstream("flash.bin", bytes(10, 0x11)).toFile()));
		// Erase keeps its default here, and the log shows an erase step.
		setup.setProgramFPGA(false);
		setup.setProgramFlash(true);
		Reports reports = new Reports();

		runMimasA7(Boards.board("MA7FLASH"), setup, reports);

		// Actions 6, 1, 2 and 3 come in the same order as the log's FPGA, erase, program and
		// verify lines. The FPGA line counts 20 bytes rather than the file's 10, so another
		// bitstream is loaded first, and the PROG_B pulse comes last.
		assertEquals(List.of(6, 1, 2, 3, 4), reports.untilDone());
		assertEquals(List.of("FPGA configured with 20 bytes: done", "erased 10 bytes: done", "programmed 10 bytes: done",
				"verified 10 bytes: match", "PROG_B pulsed"), Boards.log("MA7FLASH").lines().collect(Collectors.toList()));
	}
}
