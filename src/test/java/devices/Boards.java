package devices;

import devices.devicedb.DeviceInfo;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javafx.application.Platform;

/**
 * The boards that the libifcel stand-in plays for the tests: the file that IFCEL_DEVICES names, with
 * each board's flash and log beside it. Settings go to a fresh user.home, and the JavaFX platform
 * runs, because the program hands its reports to it.
 */
public final class Boards
{
	public static final Path DIR = Paths.get(System.getenv("IFCEL_DEVICES")).getParent();

	static
	{
		try
		{
			if(Files.exists(DIR))
			{
				try(Stream<Path> files = Files.walk(DIR))
				{
					files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
				}
			}
			Files.createDirectories(DIR.resolve("home"));
			// The program writes its settings beside user.home (its paths use Windows separators).
			System.setProperty("user.home", DIR.resolve("home").toString());
		}
		catch(IOException e)
		{
			throw new UncheckedIOException(e);
		}
		Platform.startup(() -> {});
		// The platform outlives a test's window, for the tests that come after it.
		Platform.setImplicitExit(false);
	}

	private Boards()
	{
	}

	/**
	 * Replaces the attached boards, one line each as the stand-in reads them.
	 */
	public static void attach(String... lines) throws IOException
	{
		// Written beside it and moved in, so the change detector never reads half a file.
		Path next = Files.write(DIR.resolve("devices.next"), String.join("\n", lines).concat("\n").getBytes());
		Files.move(next, Paths.get(System.getenv("IFCEL_DEVICES")), StandardCopyOption.REPLACE_EXISTING,
				StandardCopyOption.ATOMIC_MOVE);
	}

	public static void attachSamples() throws IOException
	{
		attach(Files.readAllLines(Paths.get("stubs/libifcel/devices.txt")).toArray(new String[0]));
	}

	public static DeviceInfo board(String serial)
	{
		return new DeviceInfo(0, 0, 0, serial, serial);
	}

	public static byte[] flash(String serial) throws IOException
	{
		return Files.readAllBytes(DIR.resolve(serial + ".flash"));
	}

	public static String log(String serial) throws IOException
	{
		Path log = DIR.resolve(serial + ".log");
		return Files.exists(log) ? Files.readString(log) : "";
	}

	public static Path bitstream(String name, byte[] data) throws IOException
	{
		return Files.write(DIR.resolve(name), data);
	}

	/**
	 * Runs the work on the JavaFX thread and waits for its result.
	 */
	public static <T> T fx(Callable<T> work) throws Exception
	{
		CompletableFuture<T> result = new CompletableFuture<>();
		Platform.runLater(() -> {
			try
			{
				result.complete(work.call());
			}
			catch(Throwable e)
			{
				result.completeExceptionally(e);
			}
		});
		return result.get(10, TimeUnit.SECONDS);
	}

	/**
	 * Waits up to ten seconds for the condition, checked on the JavaFX thread.
	 */
	public static boolean eventually(Callable<Boolean> condition) throws Exception
	{
		long end = System.currentTimeMillis() + 10000;
		while(!fx(condition))
		{
			if(System.currentTimeMillis() > end)
				return false;
			Thread.sleep(50);
		}
		return true;
	}
}
