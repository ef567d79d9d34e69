/*
 * Runs the whole viewer on the sample archive through its Swing UI and checks its export jobs. The
 * teaching-file sub-menu of the view popup menu writes a PNG and a properties file per frame into
 * a chosen folder, and AbstractExportDataAction.getFrames resolves each PDataScope to frames. The
 * external-application plugin exports the chosen series and starts a java process running
 * ExternalAppStandIn, with the export folder as its last argument. The archive, the main frame and
 * a proxy message handler that collects info and warning texts are static, set up once in start()
 * and shared by all tests. Each test therefore restores the displays and settings it changes.
 * waitFor polls because actions finish later on the event queue or in other threads.
 */
package com.renvorio.pacs.impaxee.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvorio.pacs.archive.SampleArchive;
import com.renvorio.pacs.base.swing.util.EventUtil;
import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.externalapp.ExternalAppStandIn;
import com.renvorio.pacs.impaxee.actions.PActionRegistry;
import com.renvorio.pacs.impaxee.actions.PDataScope;
import com.renvorio.pacs.impaxee.actions.ui.ActionUIUtilities;
import com.renvorio.pacs.impaxee.gui.selection.SelectionDialog;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.plugin.PluginManager;
import com.renvorio.pacs.listtext.swingx.util.message.IMessageHandler;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.jvision.image.ExternalAppWaitForImagesView;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.main.MainFrame2;
import com.dordarex.jvision.vis.ActivationMode;
import com.dordarex.jvision.vis.VisDisplay2;
import com.dordarex.util.message.Message;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The export jobs in the viewer started on the sample archive (CT soft tissue, CT lung, PET):
 * teaching files from the view menu, and images for the external application, the stand-in.
 */
class ExportTest {

	/**
	 * Prefix of the configuration keys of the first external application; commandLine and
	 * exportMode are appended to it.
	 */
	private static final String APPLICATION = "impaxee.jvision.PLUGINS.externalApplication.0.";

	/**
	 * Static, so the archive is written once and shared by the whole class, while folder is new
	 * for each test.
	 */
	@TempDir
	static Path archive;

	@TempDir
	Path folder;

	private static MainFrame2 frame;

	private static final List<String> infos = new ArrayList<String>();

	private static final List<String> warnings = new ArrayList<String>();

	@BeforeAll
	static void start() throws Exception {
		SampleArchive.write(archive.toFile());
		// The code-source location of ExternalAppStandIn (a class folder or jar) becomes the
		// classpath of the child JVM so it can load that class.
		String standIn = new File(ExternalAppStandIn.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		// The command runs the java binary of the current JVM with that classpath and the class
		// name as the main class.
		ConfigurationProviderFactory.getConfig().setString(APPLICATION + "commandLine",
			Path.of(System.getProperty("java.home"), "bin", "java") + " -cp " + standIn + " " + ExternalAppStandIn.class.getName());
		JVision2.main(new String[] { archive.toString() });
		frame = JVision2.getMainFrame();
		// The proxy records the second argument's text of info and warning calls in the shared
		// lists; other handler methods record nothing.
		Message.pushMessageHandler((IMessageHandler) Proxy.newProxyInstance(ExportTest.class.getClassLoader(), new Class<?>[] { IMessageHandler.class },
			(proxy, method, args) -> {
				if (method.getName().equals("info")) {
					infos.add(args[1].toString());
				} else if (method.getName().equals("warning")) {
					warnings.add(args[1].toString());
				}
				return null;
			}));
	}

	@AfterAll
	static void stop() {
		// The command line is cleared so that later code in the same JVM does not start the
		// process.
		ConfigurationProviderFactory.getConfig().setString(APPLICATION + "commandLine", null);
		frame.dispose();
	}

	private static VisDisplay2 display(int index) {
		// Displays of the first screen: 0 shows CT soft tissue, 1 CT lung and 2 PET.
		return frame.getScreens().get(0).getDisplays().get(index);
	}

	private static void current(VisDisplay2 display) {
		// The export scopes and the plugin action work on the display whose view was modified
		// last, so this makes that display the current one.
		EventUtil.invokeSynchronous(() -> display.getVisView(0).makeTheLastModified());
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Up to 200 checks 50 ms apart, about ten seconds; the final assertion checks again, so a
		// timeout fails the test.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}

	private static <T extends Component> List<T> find(Component parent, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(parent)) {
			found.add(type.cast(parent));
		}
		// A JMenu keeps its items in its popup menu, so they come from getMenuComponents and not
		// from getComponents; the parent itself is included when it matches.
		Component[] children = parent instanceof JMenu ? ((JMenu) parent).getMenuComponents()
			: parent instanceof Container ? ((Container) parent).getComponents() : new Component[0];
		for (Component child : children) {
			found.addAll(find(child, type));
		}
		return found;
	}

	private static <T extends Window> T shown(Class<T> type) throws InterruptedException {
		waitFor(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> type.isInstance(w) && w.isShowing()));
		return Arrays.stream(Window.getWindows()).filter(w -> type.isInstance(w) && w.isShowing()).map(type::cast).findFirst().get();
	}

	private static AbstractButton button(Component parent, String text) {
		// get() throws when no button has exactly that text.
		return find(parent, AbstractButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().get();
	}

	/** The names of the PNG files in the folder, without extension; checks a properties file beside each. */
	private static Set<String> exported(Path folder) throws IOException {
		try (Stream<Path> files = Files.list(folder)) {
			List<String> names = files.map(p -> p.getFileName().toString()).collect(Collectors.toList());
			Set<String> pngs = names.stream().filter(n -> n.endsWith(".png")).map(n -> n.substring(0, n.length() - 4)).collect(Collectors.toCollection(TreeSet::new));
			// Stripping .properties (11 characters) and comparing with the PNG names checks that
			// every PNG has a properties file and every properties file has a PNG.
			assertEquals(pngs, names.stream().filter(n -> n.endsWith(".properties")).map(n -> n.substring(0, n.length() - 11)).collect(Collectors.toSet()));
			return pngs;
		}
	}

	/** How many exported frames have the line in their properties file. */
	private static long count(Path folder, String line) throws IOException {
		long count = 0;
		for (String name : exported(folder)) {
			// The whole line must match, so SeriesNumber=2 does not count a file with
			// SeriesNumber=20.
			count += Files.readAllLines(folder.resolve(name + ".properties")).contains(line) ? 1 : 0;
		}
		return count;
	}

	/** Exports the scope of the teaching-file sub-menu of the view menu into the folder. */
	private void exportTeachingFile(PDataScope scope) throws Exception {
		JPopupMenu menu = ActionUIUtilities.createViewPopupMenu();
		JMenu subMenu = find(menu, JMenu.class).stream().filter(m -> m.getText().equals("Export teaching file")).findFirst().get();
		// The sub-menu must offer the four scopes in this order; each item's name is the action ID
		// followed by @ and the scope.
		assertEquals(List.of("@CurrentStudy", "@FullStudy", "@AllDisplayed", "@CurrentDisplay"),
			Arrays.stream(subMenu.getMenuComponents()).map(c -> c.getName().substring(ExportTeachingFileDataAction.ID.length())).collect(Collectors.toList()));
		assertTrue(Arrays.stream(menu.getComponents()).noneMatch(c -> c.getName() != null && c.getName().startsWith(ExportTeachingFileDataAction.ID)),
			"the scopes are offered in the sub-menu only");
		JMenuItem item = find(subMenu, JMenuItem.class).stream().filter(i -> (ExportTeachingFileDataAction.ID + "@" + scope).equals(i.getName())).findFirst().get();
		// Info messages from earlier work are cleared, so the wait below sees only the message
		// this export sends.
		infos.clear();
		// Clicking opens a modal file chooser, so the click is queued rather than run
		// synchronously, which would block this thread until the dialog closed.
		EventQueue.invokeLater(item::doClick);
		waitFor(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w.isShowing() && !find(w, JFileChooser.class).isEmpty()));
		JFileChooser chooser = Arrays.stream(Window.getWindows()).filter(Window::isShowing).flatMap(w -> find(w, JFileChooser.class).stream()).findFirst().get();
		assertEquals("Export teaching file", chooser.getDialogTitle());
		// The folder is chosen and approved on the event thread, as Swing requires.
		EventUtil.invokeSynchronous(() -> {
			chooser.setSelectedFile(folder.toFile());
			chooser.approveSelection();
		});
		waitFor(() -> !infos.isEmpty());
	}

	@Test
	void teachingFileOfTheCurrentDisplayHoldsAPngAndAPropertiesFilePerSlice() throws Exception {
		current(display(0));
		exportTeachingFile(PDataScope.CurrentDisplay);
		// Display 0 shows the 20-slice soft-tissue series, which is series 2; exactly one frame
		// has instance number 20.
		assertEquals(List.of("20 images written to " + folder), infos);
		assertEquals(20, exported(folder).size());
		assertEquals(20, count(folder, "SeriesNumber=2"));
		assertEquals(1, count(folder, "InstanceNumber=20"));
	}

	@Test
	void exportScopesResolveToTheFramesOfTheirImagesOrStudies() {
		IDisplaySet lung = display(1).getData().getDisplaySet();
		IDisplaySet pet = display(2).getData().getDisplaySet();
		// PET is shown in display 1 for this test, so PET is displayed twice and the lung set is
		// shown nowhere; the finally block puts the lung set back.
		EventUtil.invokeSynchronous(() -> display(1).initVisDisplay(pet, null, false, ActivationMode.DEFAULT));
		try {
			current(display(0));
			List<IFrameObjectData> currentDisplay = AbstractExportDataAction.getFrames(PDataScope.CurrentDisplay, null);
			assertEquals(Arrays.asList(display(0).getData().getDisplaySet().getObjects()), currentDisplay);
			// With display 1 now showing PET, only display 0 shows the CT study, so the current
			// study gives the same frames as the current display.
			assertEquals(currentDisplay, AbstractExportDataAction.getFrames(PDataScope.CurrentStudy, null), "no other display shows the CT study");
			List<IFrameObjectData> fullStudy = AbstractExportDataAction.getFrames(PDataScope.FullStudy, null);
			// The full study is both CT sets, 20 + 20 = 40 frames, including the lung set that is
			// no longer displayed.
			assertEquals(40, fullStudy.size());
			assertTrue(fullStudy.containsAll(Arrays.asList(lung.getObjects())));
			// All displayed is soft tissue plus PET, 20 + 20 = 40, with the PET frames shown in
			// two displays counted once.
			assertEquals(40, AbstractExportDataAction.getFrames(PDataScope.AllDisplayed, null).size(), "the PET shown twice counts once");
		} finally {
			EventUtil.invokeSynchronous(() -> display(1).initVisDisplay(lung, null, false, ActivationMode.DEFAULT));
		}
	}

	/** The running stand-ins started by this test. */
	private static List<ProcessHandle> standIns() {
		// A process with no readable command line is treated as an empty one and so is not
		// matched.
		return ProcessHandle.current().descendants().filter(p -> p.info().commandLine().orElse("").contains(ExternalAppStandIn.class.getName())).collect(Collectors.toList());
	}

	/** Starts the external application on the display, checks the waiting view and gives the dialog. */
	private static SelectionDialog<?> startExternalApplication(VisDisplay2 display) throws InterruptedException {
		current(display);
		// Plugin 1's action runs on the event thread; the display then shows a view that waits for
		// images and stays marked as the last modified display.
		EventUtil.invokeSynchronous(() -> PActionRegistry.getAction(PluginManager.getPlugins().get(1).getActionID()).perform(null));
		assertInstanceOf(ExternalAppWaitForImagesView.class, display.getVisView(0).getView());
		assertTrue(display.hasLastModified());
		return shown(SelectionDialog.class);
	}

	/** Sends what is checked besides the loaded item and the items named, and gives the folder handed to the stand-in. */
	private static Path send(SelectionDialog<?> dialog, String... add) throws InterruptedException {
		warnings.clear();
		EventUtil.invokeSynchronous(() -> {
			for (String text : add) {
				// Only the first check box whose text contains each name is checked; the loaded
				// item is already checked.
				find(dialog, JCheckBox.class).stream().filter(c -> c.getText().contains(text)).findFirst().get().setSelected(true);
			}
			button(dialog, "Send").doClick();
		});
		// A warning here would mean the send was refused, as it is while another process runs.
		assertEquals(List.of(), warnings);
		waitFor(() -> standIns().size() == 1);
		String[] arguments = standIns().get(0).info().arguments().get();
		// The export folder is the last argument on the process's command line.
		return Path.of(arguments[arguments.length - 1]);
	}

	/** Ends the stand-in; the display returns to its images. */
	private static void endStandIn(VisDisplay2 display, Path exported) throws Exception {
		standIns().get(0).destroy();
		// After the process ends, the display goes back to its default plugin with 20 views.
		waitFor(() -> display.getData().isDefaultPluginActive() && display.getData().getVisCount() == 20);
		try (Stream<Path> files = Files.walk(exported)) {
			// Paths are deleted in reverse order so files go before the folders that hold them.
			files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
	}

	@Test
	void externalApplicationGetsTheChosenSeriesAndIsNotSentMoreWhileItRuns() throws Exception {
		Path exported = send(startExternalApplication(display(0)), "Chest lung");
		// Soft tissue from display 0 plus the chosen lung series gives 40 frames; the lung series
		// is series 3.
		assertEquals(40, exported(exported).size());
		assertEquals(20, count(exported, "SeriesNumber=3"));

		// Position 4 is set first so that the test can check that cancelling restores it.
		EventUtil.invokeSynchronous(() -> display(1).setNavigationPosition(4));
		SelectionDialog<?> again = startExternalApplication(display(1));
		EventUtil.invokeSynchronous(() -> button(again, "Send").doClick());
		// A second send while the process runs gives one warning, leaves the dialog open and
		// starts no other process.
		assertEquals(1, warnings.size());
		assertTrue(warnings.get(0).contains("already running"), warnings.get(0));
		assertTrue(again.isShowing());
		assertEquals(1, standIns().size());
		EventUtil.invokeSynchronous(() -> button(again, "Cancel").doClick());
		assertFalse(again.isShowing());
		// Cancel returns display 1 to its images and its navigation position.
		assertTrue(display(1).getData().isDefaultPluginActive());
		assertEquals(20, display(1).getData().getVisCount());
		assertEquals(4, display(1).getNavigPos());

		endStandIn(display(0), exported);
	}

	@Test
	void studyModeSendsTheSeriesOfTheChosenStudies() throws Exception {
		// In this mode the display sets of the chosen studies are exported, not single series.
		ConfigurationProviderFactory.getConfig().setString(APPLICATION + "exportMode", "EXPORT_DISPLAYSETS_OF_STUDIES");
		try {
			Path exported = send(startExternalApplication(display(2)), "CT CHEST");
			// PET from display 2 (20 frames) plus both CT sets of the CT CHEST study (40 frames)
			// make 60.
			assertEquals(60, exported(exported).size());
			assertEquals(20, count(exported, "Modality=PT"));
			assertEquals(40, count(exported, "Modality=CT"));
			endStandIn(display(2), exported);
		} finally {
			ConfigurationProviderFactory.getConfig().setString(APPLICATION + "exportMode", null);
		}
	}
}
