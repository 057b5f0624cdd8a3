/*
 * Drives the main window built by Ifce.start, using the sample boards. The tests run in a fixed
 * order: window style and the board tree, each board's information view and its identify action,
 * renaming, running and saving program setups for every family, and finally a refresh with nothing
 * attached. The stage is built once in start and shared by every test, so @Order matters: the
 * middle tests rely on the tree still holding the sample boards, and the last test detaches them
 * all. UI work runs inside Boards.fx, which hands back the lambda's result.
 */
package ifce;

import static devices.Boards.eventually;
import static devices.Boards.fx;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.params.provider.Arguments.arguments;

import bitstream.BitStream;

import devices.Boards;
import devices.devicedb.DeviceDB;
import devices.devicedb.DeviceInfo;
import devices.mimasa7.configuration.MimasA7ConfigurationSetup;
import devices.neso.configuration.NesoConfigurationSetup;
import devices.saturn.configuration.SaturnConfigurationSetup;
import devices.skoll.configuration.SkollConfigurationSetup;
import devices.styx.configuration.StyxConfigurationSetup;

import ifce.devicelistView.DeviceListNode;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

/**
 * The window as ifce.Ifce opens it, with the sample boards attached.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class IfceTest
{
	/**
	 * Serials of the sample boards in tree order; index i here matches device(i), the ith entry of
	 * SETUPS and the ith row of families().
	 */
	private static final List<String> SERIALS = List.of("SAT00001", "NES00001", "SKL00001", "STX00001", "MA700001");
	/**
	 * Home-relative files where each family's setups are saved, in the same order as SERIALS.
	 */
	private static final List<String> SETUPS = List.of("\\.acmetools\\ifce\\SaturnConfigurationSetups.xml",
			"\\.numatolab\\ifce\\NesoConfigurationSetups.xml", "\\.numatolab\\ifce\\SkollConfigurationSetups.xml",
			"\\.fpgatools\\ifce\\StyxConfigurationSetups.xml", "\\.numatolab\\ifce\\MimasA7ConfigurationSetups.xml");
	/**
	 * The one window shared by all tests in this class.
	 */
	private static Stage stage;

	@BeforeAll
	static void start() throws Exception
	{
		// The boards are attached and enumerated before the window exists, so Ifce.start builds
		// its tree from a list that is already filled.
		Boards.attachSamples();
		DeviceDB.getInstance().EnumerateDevices();
		stage = fx(() -> {
			Stage window = new Stage();
			new Ifce().start(window);
			return window;
		});
	}

	@AfterAll
	static void stop() throws Exception
	{
		DeviceDB.getInstance().DeInitDeviceChangeDetector();
		// The detector polls once a second: let its last poll end, and what it handed on be done.
		Thread.sleep(1500);
		fx(() -> {
			stage.close();
			return null;
		});
	}

	@SuppressWarnings("unchecked")
	private static TreeView<DeviceListNode> tree()
	{
		// Looks the tree up by its style class on every call, because the tests hold no reference
		// to the controls that Ifce creates.
		return (TreeView<DeviceListNode>) stage.getScene().lookup(".tree-devicelistview");
	}

	private static TreeItem<DeviceListNode> device(int index)
	{
		// Each top-level item is a board, and its children are that board's features in feature
		// order.
		return tree().getRoot().getChildren().get(index);
	}

	/**
	 * Selects the node as a click does and returns the view it put into the feature pane.
	 */
	private static Parent show(TreeItem<DeviceListNode> node)
	{
		// For a feature node the parent is a board, and it has to be expanded so the node is shown
		// in the tree. Clearing the selection first makes select register as a change even when
		// the node was already selected, so the pane is filled again.
		node.getParent().setExpanded(true);
		tree().getSelectionModel().clearSelection();
		tree().getSelectionModel().select(node);
		AnchorPane featurePane = (AnchorPane) stage.getScene().lookup("#paneFeatureView");
		// Returns null when the selection leaves the feature pane empty, as happens for the
		// NoDevice entry in the last test.
		return featurePane.getChildren().isEmpty() ? null : (Parent) featurePane.getChildren().get(0);
	}

	private static void click(Node node)
	{
		// A single primary-button MOUSE_CLICKED at 0,0 with primaryButtonDown and stillSincePress
		// set, fired straight at the node so its handlers run without a real pointer.
		node.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
				false, false, false, false, true, false, false, false, false, true, null));
	}

	private static String text(Parent view, String id)
	{
		return ((Label) view.lookup("#" + id)).getText();
	}

	@Test
	@Order(1)
	void opensTheBorderlessWindowWithEachBoardAndItsFeaturesInTheTree() throws Exception
	{
		assertEquals(StageStyle.TRANSPARENT, stage.getStyle());
		// The scene is fixed at 1200 by 675.
		assertEquals(1200.0, stage.getScene().getWidth());
		assertEquals(675.0, stage.getScene().getHeight());
		assertEquals("00.00.00.07 Beta", fx(() -> ((Label) stage.getScene().lookup("#lblAppVersion")).getText()));

		// Turns each board into a string of its name followed by its feature list in brackets, so
		// one comparison checks the order of both boards and features.
		List<String> tree = fx(() -> tree().getRoot().getChildren().stream()
				.map(item -> item.getValue().GetDeviceInfo().getDeviceName() + item.getChildren().stream()
						.map(feature -> feature.getValue().GetFeatureName()).collect(Collectors.toList()))
				.collect(Collectors.toList()));
		assertEquals(List.of("Saturn Spartan 6 FPGA Module[Program Device, Memory Exerciser]",
				"Neso Artix 7 FPGA Module[Program Device, Memory Exerciser]", "Skoll Kintex 7 FPGA Module[Program Device, Memory Exerciser]",
				"Styx Zynq FPGA Module[Program Device, Memory Exerciser]", "Mimas Artix 7 FPGA Module[Program Device, Memory Exerciser]"), tree);

		// A click on the selected board folds it, and the next one unfolds it.
		assertEquals(List.of(false, true), fx(() -> {
			// The board is expanded and selected first, so the first click on the tree folds it
			// and the second one opens it again.
			device(1).setExpanded(true);
			tree().getSelectionModel().select(device(1));
			click(tree());
			boolean folded = device(1).isExpanded();
			click(tree());
			return List.of(folded, device(1).isExpanded());
		}));
	}

	@Test
	@Order(2)
	void eachBoardShowsItsInformationAndIdentifiesItselfAndEachFeatureShowsItsView() throws Exception
	{
		// The VID/PID text expected for each sample board, in SERIALS order.
		List<String> vidPids = List.of("0x2A19 / 0x1002", "0x2A19 / 0x1003", "0x2A19 / 0x1004", "0x2A19 / 0x1005", "0x2A19 / 0x1009");
		for(int board = 0; board < SERIALS.size(); board++)
		{
			final int index = board;
			List<String> shown = fx(() -> {
				Parent information = show(device(index));
				return Stream.of("lblDeviceName", "lblManufacturer", "lblHostInterface", "lblVIDPID", "lblSerialNum", "lblFPGADevice", "lblConfigMemory")
						.map(id -> text(information, id)).collect(Collectors.toList());
			});
			DeviceInfo info = device(board).getValue().GetDeviceInfo();
			// The name, manufacturer and FPGA are compared with the board's own DeviceInfo, while
			// the host interface, VID/PID, serial and config memory are fixed strings.
			assertEquals(List.of(info.getDeviceName(), info.getManufacturer(), "USB", vidPids.get(board), SERIALS.get(board),
					info.getFPGA(), "SPI Flash"), shown);
			// Without this check, an empty manufacturer on both sides would pass the comparison
			// above.
			assertFalse(info.getManufacturer().isEmpty());

			fx(() -> {
				((Button) show(device(index)).lookup("#btnIdentifyDevice")).fire();
				return null;
			});
			// Identify is seen as a PROG_B pulse in the board's log. The whole log is compared, so
			// identify must be the only logged action on that serial up to this point.
			assertEquals("PROG_B asserted\nPROG_B released\n", Boards.log(SERIALS.get(board)));

			// Feature 0 shows the setup list, and feature 1 shows a view whose first child is its
			// title label.
			assertTrue(fx(() -> show(device(index).getChildren().get(0)).lookup("#listConfigurationSetup") != null));
			assertEquals("Memory Exerciser", fx(() -> ((Label) show(device(index).getChildren().get(1)).getChildrenUnmodifiable().get(0)).getText()));
		}
	}

	@Test
	@Order(3)
	void renamingABoardChangesItsTreeEntryAtOnce() throws Exception
	{
		List<Image> icons = new ArrayList<>();
		// Clicks the pencil, types a name and fires Enter on the field, keeping the icon's image
		// after the click and again after the save.
		List<String> cells = fx(() -> {
			Parent information = show(device(2));
			ImageView icon = (ImageView) information.lookup("#imgEditDeviceName");
			click(icon);
			icons.add(icon.getImage());
			TextField name = (TextField) information.lookup("#txtDeviceName");
			name.setText("Bench Skoll");
			name.fireEvent(new ActionEvent());
			icons.add(icon.getImage());
			// Reads the rendered cell texts, so the check covers what the tree shows and not only
			// the stored name.
			return tree().lookupAll(".tree-cell").stream().map(cell -> ((TreeCell<?>) cell).getText()).collect(Collectors.toList());
		});
		assertTrue(cells.contains("Bench Skoll"), cells.toString());
		// The enter icon while editing, then the pencil again once saved.
		for (Image icon : icons)
		{
			// Fails with the image URL when an icon image is missing or failed to load.
			assertFalse(icon == null || icon.isError(), "icon not loaded: " + (icon == null ? null : icon.getUrl()));
		}
	}

	@SuppressWarnings("unchecked")
	private static ListView<Object> setups(int board)
	{
		// Opens the board's first feature, which is its setup list, and lays it out so its toggle
		// buttons and labels exist before any lookup.
		ListView<Object> list = (ListView<Object>) show(device(board).getChildren().get(0)).lookup("#listConfigurationSetup");
		layOut();
		return list;
	}

	/**
	 * Builds the list's cells now, as the next pulse would.
	 */
	private static void layOut()
	{
		// Applying CSS and then layout builds the cell skins at once; without this, lookupAll
		// would find no toggles or labels until the next pulse.
		stage.getScene().getRoot().applyCss();
		stage.getScene().getRoot().layout();
	}

	private static ToggleButton toggle(ListView<Object> list, String text)
	{
		// Takes the first toggle that has the given text; get throws if no rendered cell shows
		// such a toggle.
		return list.lookupAll(".toggle-button").stream().map(ToggleButton.class::cast)
				.filter(button -> button.getText().equals(text)).findFirst().get();
	}

	private static boolean shows(ListView<Object> list, String text)
	{
		// Matches any label in the list, so a status text in any cell counts.
		return list.lookupAll(".label").stream().anyMatch(label -> text.equals(((Label) label).getText()));
	}

	private static boolean runLocks()
	{
		((Button) stage.getScene().lookup("#btnRun")).fire();
		// Fires Run and reports whether the tree was disabled straight afterwards, that is,
		// whether the run locked the window.
		return tree().isDisabled();
	}

	static Stream<Arguments> families()
	{
		// Each row is a board index paired with its family's setup constructor, and the casts let
		// every row share one parameter type.
		return Stream.of(
				arguments(0, (Function<BitStream, Object>) SaturnConfigurationSetup::new),
				arguments(1, (Function<BitStream, Object>) NesoConfigurationSetup::new),
				arguments(2, (Function<BitStream, Object>) SkollConfigurationSetup::new),
				arguments(3, (Function<BitStream, Object>) StyxConfigurationSetup::new),
				arguments(4, (Function<BitStream, Object>) MimasA7ConfigurationSetup::new));
	}

	@ParameterizedTest
	@MethodSource("families")
	@Order(4)
	void programDeviceRunsAndKeepsItsSetups(int board, Function<BitStream, Object> newSetup) throws Exception
	{
		String serial = SERIALS.get(board);
		// 70000 random bytes seeded with the board index, so each board gets different data that
		// repeats from run to run. After the run, Boards.flash must return exactly these bytes.
		byte[] data = new byte[70000];
		new Random(board).nextBytes(data);
		Path bitStream = Boards.bitstream(serial + ".bit", data);
		// A saved list that cannot be read leaves an empty list, which the first save replaces.
		Files.writeString(Paths.get(System.getProperty("user.home") + SETUPS.get(board)), "not xml");

		// A setup added as Add adds it; switching its erase off saves the list. The MimasA7 runs it into its flash.
		ListView<Object> list = fx(() -> {
			ListView<Object> added = setups(board);
			// layOut builds the new setup's cell so its E toggle, and for board 4 its Flash
			// toggle, exist before they are fired.
			added.getItems().add(newSetup.apply(new BitStream(bitStream.toFile())));
			layOut();
			toggle(added, "E").fire();
			if(board == 4)
				toggle(added, "Flash").fire();
			added.getSelectionModel().select(0);
			return added;
		});

		// The lock is checked inside the same fx call that fires Run. eventually then waits for
		// Done! to show, and after that the tree must be enabled again.
		assertTrue(fx(IfceTest::runLocks), "the window is locked while the setup runs");
		assertTrue(eventually(() -> shows(list, "Done!")));
		assertFalse(fx(() -> tree().isDisabled()));
		assertArrayEquals(data, Boards.flash(serial));

		// The setup comes back from the saved list, with its choices.
		assertEquals(List.of(false, true, true, board == 4), fx(() -> {
			ListView<Object> saved = setups(board);
			return List.of(toggle(saved, "E").isSelected(), toggle(saved, "P").isSelected(), toggle(saved, "V").isSelected(),
					board == 4 && toggle(saved, "Flash").isSelected());
		}));

		Files.delete(bitStream);
		// With the bit file deleted, selecting the setup shows File not found! and leaves Run
		// disabled.
		assertEquals(List.of(true, true), fx(() -> {
			ListView<Object> saved = setups(board);
			saved.getSelectionModel().select(0);
			return List.of(shows(saved, "File not found!"), stage.getScene().lookup("#btnRun").isDisabled());
		}));

		// A board that cannot be opened ends the run at once and leaves the window unlocked.
		Boards.bitstream(serial + ".bit", data);
		List<String> boards = Files.readAllLines(Paths.get("stubs/libifcel/devices.txt"));
		// Attaches the same board lines again with this board's serial replaced, so only the
		// setup's own board is missing.
		Boards.attach(boards.stream().map(line -> line.replace(serial, "GONE")).toArray(String[]::new));
		try
		{
			assertFalse(fx(() -> {
				setups(board).getSelectionModel().select(0);
				return runLocks();
			}));
		}
		finally
		{
			// Attaches the samples again even if the assertion fails, because later rows and tests
			// need them.
			Boards.attachSamples();
		}

		// Removing the selected setup leaves nothing selected to run.
		assertTrue(fx(() -> {
			setups(board).getSelectionModel().select(0);
			((Button) stage.getScene().lookup("#btnRemoveConfigSetup")).fire();
			// Once the selected setup is removed nothing is selected, so Run must be disabled.
			return stage.getScene().lookup("#btnRun").isDisabled();
		}));
	}

	@Test
	@Order(5)
	void refreshWithNothingAttachedShowsOneNoDeviceEntryThatShowsNothing() throws Exception
	{
		Boards.attach();
		// Expected: one top-level entry named No Device Found, with no feature children, and show
		// returning null because the pane stays empty. Arrays.asList is used here because List.of
		// rejects null.
		assertEquals(Arrays.asList(1, "No Device Found", 0, null), fx(() -> {
			click(stage.getScene().lookup("#imgRefresh"));
			TreeItem<DeviceListNode> only = device(0);
			return Arrays.asList(tree().getRoot().getChildren().size(), only.getValue().GetDeviceInfo().getDeviceName(),
					only.getChildren().size(), show(only));
		}));
	}
}
