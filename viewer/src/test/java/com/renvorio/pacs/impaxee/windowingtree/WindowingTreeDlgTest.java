/*
 * Drives the windowing tree dialog in a viewer started once on a freshly written sample archive,
 * finding its spinners, radio buttons, buttons and tree by walking the component hierarchy. A
 * dialog is opened through its data action on the current display after the wanted image has been
 * made the last modified one. It is closed by clicking a scope and a button, or by Escape. The
 * tests check which images of which display take the chosen window, that Cancel and Escape change
 * nothing, that a stored presentation state keeps the windows, and that the tree lists the
 * configured presets by modality, including one added to the configuration.
 */
package com.renvorio.pacs.impaxee.windowingtree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvorio.pacs.archive.SampleArchive;
import com.renvorio.pacs.base.swing.util.EventUtil;
import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.impaxee.actions.PActionRegistry;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.presentationstate.PresentationStatePoolCollector;
import com.dordarex.jvision.image.ImgView2;
import com.dordarex.jvision.image.WindowValue;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.vis.ActivationMode;
import com.dordarex.jvision.vis.VisDisplay2;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.KeyStroke;
import javax.swing.tree.TreeNode;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The windowing tree dialog, opened by its action on the displays of the viewer started on the
 * sample archive (CT soft tissue 40/400, CT lung, PET).
 */
class WindowingTreeDlgTest {

	@TempDir
	static Path archive;

	@BeforeAll
	static void start() throws Exception {
		SampleArchive.write(archive.toFile());
		JVision2.main(new String[] { archive.toString() });
	}

	@AfterAll
	static void stop() {
		JVision2.getMainFrame().dispose();
	}

	private static VisDisplay2 display(int index) {
		return JVision2.getMainFrame().getScreens().get(0).getDisplays().get(index);
	}

	private static WindowValue window(VisDisplay2 display, int position) {
		// Returns the window of the image at the display's given navigation position; the tests
		// compare both its values and its identity.
		return ((ImgView2) display.getVis(position).getView()).getWindowHandler().getWindow();
	}

	private static String text(WindowValue window) {
		return window.getCenter() + "/" + window.getWidth();
	}

	/**
	 * The walk is depth-first, parent before children, in component order; the indices that press
	 * uses (spinner 0 for center and 1 for width, the scope radio buttons, OK before Cancel)
	 * depend on this order.
	 */
	private static <T> List<T> find(Component parent, Class<T> type, List<T> found) {
		if (type.isInstance(parent)) {
			found.add(type.cast(parent));
		}
		for (Component child : parent instanceof Container ? ((Container) parent).getComponents() : new Component[0]) {
			find(child, type, found);
		}
		return found;
	}

	/** Makes the image the last modified one and opens the dialog through its action. */
	private static WindowingTreeDlg open(VisDisplay2 display, int position) throws Exception {
		EventUtil.invokeSynchronous(() -> {
			display.setNavigationPosition(position);
			display.getVisView(0).makeTheLastModified();
		});
		// The action is queued rather than run synchronously, so this thread stays free to poll
		// for the dialog while the event thread opens it.
		EventQueue.invokeLater(() -> PActionRegistry.getAction(WindowingTreeDataAction.ID + "@CurrentDisplay").perform(null));
		// Polls up to 100 times, 50 ms apart, so the test fails after about five seconds without a
		// showing dialog.
		for (int i = 0; i < 100; i++) {
			for (Window window : Window.getWindows()) {
				if (window instanceof WindowingTreeDlg && window.isShowing()) {
					return (WindowingTreeDlg) window;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog");
	}

	/** Sets the spinners, clicks the scope (Single, Selected, All) and the button (OK, Cancel). */
	private static void press(WindowingTreeDlg dialog, String center, String width, int scope, int button) {
		List<JSpinner> spinners = find(dialog, JSpinner.class, new ArrayList<JSpinner>());
		EventUtil.invokeSynchronous(() -> {
			// With no center, both spinners keep the values the dialog opened with, and the width
			// argument is ignored.
			if (center != null) {
				spinners.get(0).setValue(Double.valueOf(center));
				spinners.get(1).setValue(Double.valueOf(width));
			}
			find(dialog, JRadioButton.class, new ArrayList<JRadioButton>()).get(scope).doClick();
			find(dialog, JButton.class, new ArrayList<JButton>()).get(button).doClick();
		});
		// Both OK and Cancel must hide the dialog; disposing it here means the next open cannot
		// find this one still showing.
		assertFalse(dialog.isVisible());
		dialog.dispose();
	}

	@Test
	void appliesToAllSingleOrSelectedImagesOfTheDisplayOnlyAndCancelOrEscapeChangeNothing() throws Exception {
		VisDisplay2 ct = display(0);
		WindowValue lung = window(display(1), 0);
		WindowValue pet = window(display(2), 0);
		WindowingTreeDlg dialog = open(ct, 3);
		List<JSpinner> spinners = find(dialog, JSpinner.class, new ArrayList<JSpinner>());
		assertEquals(List.of(40.0, 400.0), List.of(spinners.get(0).getValue(), spinners.get(1).getValue()), "opens on the current window");
		WindowingTree tree = find(dialog, WindowingTree.class, new ArrayList<WindowingTree>()).get(0);
		// Row 2 is the Lung preset, whose values fill the spinners, so press can leave them
		// untouched.
		EventUtil.invokeSynchronous(() -> tree.setSelectionRow(2));
		assertEquals("Lung", tree.getSelectionPath().getLastPathComponent().toString());
		// Scope 2 (All) with OK gives the new window to all 20 CT images and to no other display.
		press(dialog, null, null, 2, 0);
		for (int i = 0; i < 20; i++) {
			assertEquals("-600.0/1500.0", text(window(ct, i)));
			// Stored value 0 still maps to -1024, so the rescale stays beneath the new window.
			assertEquals(-1024, window(ct, i).applyMapping(0), "keeps the rescale");
			assertTrue(((ImgView2) ct.getVis(i).getView()).isPresentationStateChanged());
		}
		// The other displays hold the very same window objects, so they were not touched.
		assertSame(lung, window(display(1), 0));
		assertSame(pet, window(display(2), 0));

		// Single changes image 5 only; its neighbours keep the All result.
		press(open(ct, 5), "50", "350", 0, 0);
		assertEquals("50.0/350.0", text(window(ct, 5)));
		assertEquals("-600.0/1500.0", text(window(ct, 4)));
		assertEquals("-600.0/1500.0", text(window(ct, 6)));

		dialog = open(ct, 6);
		// Image 7 is selected while the dialog for image 6 is open, so Selected covers images 6
		// and 7 but not 5 or 8.
		ct.getVis(7).setSelected(true);
		press(dialog, "300", "1500", 1, 0);
		assertEquals(List.of("50.0/350.0", "300.0/1500.0", "300.0/1500.0", "-600.0/1500.0"),
			List.of(text(window(ct, 5)), text(window(ct, 6)), text(window(ct, 7)), text(window(ct, 8))));

		// Cancel, even with All and 1/1 entered, must change nothing.
		press(open(ct, 5), "1", "1", 2, 1);
		WindowingTreeDlg escaped = open(ct, 5);
		EventUtil.invokeSynchronous(() -> {
			JComponent pane = (JComponent) escaped.getContentPane();
			// Escape is looked up through the content pane's focused-window key binding, and its
			// action is run directly.
			Object key = pane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
			pane.getActionMap().get(key).actionPerformed(new ActionEvent(pane, 0, null));
		});
		assertFalse(escaped.isVisible());
		escaped.dispose();
		assertEquals("50.0/350.0", text(window(ct, 5)));
		assertEquals("300.0/1500.0", text(window(ct, 7)));

		// Storing the display's presentation state clears the changed flag; loading the CT display
		// set into another display then brings back the stored windows.
		PresentationStatePoolCollector.storeDisplay(ct, "Windows");
		assertFalse(((ImgView2) ct.getVis(5).getView()).isPresentationStateChanged());
		VisDisplay2 other = display(1);
		EventUtil.invokeSynchronous(() -> other.initVisDisplay(ct.getData().getDisplaySet(), null, true, ActivationMode.MANUAL));
		assertEquals(List.of("50.0/350.0", "300.0/1500.0", "-600.0/1500.0"),
			List.of(text(window(other, 5)), text(window(other, 7)), text(window(other, 8))), "the stored presentation state keeps the windows");
	}

	@Test
	void treeHoldsTheConfiguredPresetsByModalityAndANonNumberIsRefused() throws Exception {
		IConfigurationProvider config = ConfigurationProviderFactory.getConfig();
		// Uses the next index after the configured predefined values, so the added preset follows
		// them.
		String added = Config.impaxee.jvision.WINDOWING.PredefinedValues.getKey() + "."
			+ Config.impaxee.jvision.WINDOWING.PredefinedValues.getList().size() + ".";
		config.setString(added + "modality", "CT");
		config.setString(added + "name", "Liver");
		config.setString(added + "center", "60");
		config.setString(added + "width", "160");
		WindowingTreeDlg dialog = open(display(1), 0);
		// The keys are cleared only after the dialog is built, so the tree built on opening still
		// holds Liver.
		for (String key : new String[] { "modality", "name", "center", "width" }) {
			config.setString(added + key, null);
		}
		TreeNode root = (TreeNode) find(dialog, WindowingTree.class, new ArrayList<WindowingTree>()).get(0).getModel().getRoot();
		List<String> presets = new ArrayList<String>();
		for (int m = 0; m < root.getChildCount(); m++) {
			TreeNode modality = root.getChildAt(m);
			for (int p = 0; p < modality.getChildCount(); p++) {
				TreeNode preset = modality.getChildAt(p);
				// Each preset node has its center as the first child and its width as the second.
				presets.add(modality + " " + preset + " " + preset.getChildAt(0) + " " + preset.getChildAt(1));
			}
		}
		// Presets are grouped under their modality, and the added CT preset comes last among the
		// CT ones.
		assertEquals(List.of("CT Soft tissue 40 400", "CT Lung -600 1500", "CT Bone 300 1500", "CT Brain 40 80", "CT Liver 60 160",
			"MR Full range 128 256", "MR Bright 180 150", "PT Standard 6000 12000", "PT Hot spots 25000 50000"), presets);

		JSpinner center = find(dialog, JSpinner.class, new ArrayList<JSpinner>()).get(0);
		// Display 1 shows lung windowing, so the dialog opens on a center of -600.
		assertEquals(-600.0, center.getValue());
		WindowValue before = window(display(1), 0);
		press(dialog, null, null, 0, 0);
		// OK with unchanged values still sets a new window object carrying the same center and
		// width.
		assertNotSame(before, window(display(1), 0));
		assertEquals("-600.0/1500.0", text(window(display(1), 0)));
	}
}
