/*
 * Finds the palette and its study table once on the event thread and keeps them in static fields
 * all tests share. The helpers send synthetic mouse events straight to components rather than
 * moving a pointer, then search component trees with a recursive typed filter. Behaviour changes
 * go through the buttons shown over the palette when the mouse enters it or through its
 * right-click menu, and the tests that move the palette end with it docked. The study removal runs
 * last because it closes the prior study and empties the PET display, which the series selection
 * test still uses.
 */
package com.dordarex.jvision.patinfo.studies;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvorio.pacs.archive.SampleArchive;
import com.renvorio.pacs.base.swing.util.EventUtil;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.gui.DisplaySetLabelUtils;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.dordarex.gui.util.panel.flexible.FlexiblePanel;
import com.dordarex.jvision.image.seriesselection.DisplaySetSelectionPanel;
import com.dordarex.jvision.main.DisplaySetEvaluable;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.overlay.demographics.PriorStudyColoring;
import com.dordarex.jvision.patinfo.DataSelectionManager;
import com.dordarex.jvision.patinfo.DisplaySetLabel;
import com.dordarex.jvision.vis.Vis2;
import com.dordarex.jvision.vis.VisDisplay2;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.awt.event.MouseWheelEvent;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JWindow;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the viewer on the sample archive (CT soft tissue, CT lung, prior PET) and works its
 * patient-information palette and series selection; the tests run in name order, the study
 * removal last. Needs a colour display (xvfb-run).
 */
@TestMethodOrder(MethodOrderer.MethodName.class)
class PaletteAndSeriesSelectionTest {

	@TempDir
	static Path archive;

	/**
	 * The first FlexiblePanel found depth-first under the main frame's content pane; the same
	 * object moves between the content pane, a dialog and a popup window.
	 */
	private static FlexiblePanel palette;

	/**
	 * The first StudyTable inside the palette, found once and reused by the removal test.
	 */
	private static StudyTable table;

	@BeforeAll
	static void start() throws Exception {
		SampleArchive.write(archive.toFile());
		JVision2.main(new String[] { archive.toString() });
		// Component trees are Swing state, so both lookups run on the event thread; get(0) throws
		// if nothing is found.
		EventUtil.invokeSynchronous(() -> {
			palette = all(FlexiblePanel.class, JVision2.getMainFrame().getContentPane(), p -> true).get(0);
			table = all(StudyTable.class, palette, t -> true).get(0);
		});
	}

	@AfterAll
	static void stop() {
		JVision2.getMainFrame().dispose();
	}

	private static IDisplaySet[] displaySets() {
		return DataSelectionManager.getInstance().getActiveHanging().getSplitAndSortRuntime().getDisplaySets();
	}

	@Test
	void behaviourButtonsAndMenuMoveThePaletteToADialogAndBack() throws Exception {
		Container contentPane = JVision2.getMainFrame().getContentPane();
		EventUtil.invokeSynchronous(() -> {
			// Each behaviour is chosen twice, by button and by menu item, and docking puts the
			// palette straight back into the content pane.
			behaviourButton("Dialog").doClick();
			assertTrue(SwingUtilities.getWindowAncestor(palette) instanceof JDialog);
			behaviourButton("Docked").doClick();
			assertSame(contentPane, palette.getParent());
			behaviourMenuItem("Dialog").doClick();
			assertTrue(SwingUtilities.getWindowAncestor(palette) instanceof JDialog);
			behaviourMenuItem("Docked").doClick();
			assertSame(contentPane, palette.getParent());
		});
	}

	@Test
	void behaviourButtonsComeWithThePopupEachTimeItsStripOpensIt() throws Exception {
		EventUtil.invokeSynchronous(() -> {
			// In popup mode the palette sits in a JWindow; the loop checks this for two openings
			// in a row.
			behaviourButton("Popup").doClick();
			for (int i = 0; i < 2; i++) {
				Window popup = SwingUtilities.getWindowAncestor(palette);
				assertTrue(popup instanceof JWindow);
				// Only the mouse-enter side effect and the lookup matter here; get(0) throws when
				// the behaviour buttons are not shown with the popup.
				behaviourButton("Docked");
				// Focus loss is fired straight at the popup's listeners, as the window would on
				// losing focus; the enter and click on the palette then open it again for the next
				// round.
				for (WindowFocusListener listener : popup.getWindowFocusListeners()) {
					listener.windowLostFocus(new WindowEvent(popup, WindowEvent.WINDOW_LOST_FOCUS));
				}
				palette.dispatchEvent(new MouseEvent(palette, MouseEvent.MOUSE_ENTERED, 0, 0, 1, 1, 0, false));
				palette.dispatchEvent(new MouseEvent(palette, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON1));
			}
			// Leaves the palette docked for the tests that follow.
			behaviourButton("Docked").doClick();
		});
	}

	@Test
	void displaySetLabelUtilsBuildTheLabelAndMappingColourOfADisplaySet() {
		IDisplaySet[] displaySets = displaySets();
		// The label is HTML with three lines: modality and series number, series description, then
		// study date with study description.
		assertEquals("<html>CT 2<br>Chest soft tissue<br>20240312 CT CHEST ABDOMEN</html>", DisplaySetLabelUtils.getLabel(displaySets[0]));
		// The base study uses the configured mapping colour, the prior PET study the first prior
		// colour.
		assertEquals(new Color(Config.impaxee.jvision.MAPPING.MappingColor.get()),
			DisplaySetLabelUtils.getMappingColor(new DisplaySetEvaluable(displaySets[0])));
		assertEquals(PriorStudyColoring.mappingColorPrior1, DisplaySetLabelUtils.getMappingColor(new DisplaySetEvaluable(displaySets[2])));
	}

	@Test
	void seriesSelectionOnTheLabelPutsThePickedSeriesIntoTheDisplay() throws Exception {
		VisDisplay2 display = JVision2.getMainFrame().getDisplays().get(0);
		IDisplaySet pet = displaySets()[2];
		EventUtil.invokeSynchronous(() -> {
			Vis2 cell = display.getVisView(0);
			// The cell is painted synchronously first, so the press at (8, 8), on the display-set
			// label, meets the current drawing.
			cell.paintImmediately(0, 0, cell.getWidth(), cell.getHeight());
			cell.dispatchEvent(new MouseEvent(cell, MouseEvent.MOUSE_PRESSED, 0, 0, 8, 8, 1, false, MouseEvent.BUTTON1));
		});
		// A second synchronous run, so the dialog opened by the press is showing before the
		// search; if several match, the last one found is kept.
		EventUtil.invokeSynchronous(() -> {
			Window popup = null;
			for (Window window : Window.getWindows()) {
				if (window.isShowing() && window instanceof JDialog && ((JDialog) window).getContentPane() instanceof DisplaySetSelectionPanel) {
					popup = window;
				}
			}
			// The prior study's title starts with its date and modality and is drawn in the same
			// prior colour as its mapping colour.
			JLabel priorTitle = all(JLabel.class, popup, l -> l.getText().startsWith("2023-02-07 PT |")).get(0);
			assertEquals(PriorStudyColoring.mappingColorPrior1, priorTitle.getForeground());
			String label = DisplaySetLabelUtils.getLabel(pet);
			// The PET icon is found by its tooltip, which equals the display set label; it starts
			// scrolled out of view and one wheel unit scrolls it in.
			JComponent petIcon = all(JComponent.class, popup, c -> label.equals(c.getToolTipText())).get(0);
			assertFalse(petIcon.isShowing());
			Component panel = ((JDialog) popup).getContentPane();
			panel.dispatchEvent(new MouseWheelEvent(panel, MouseEvent.MOUSE_WHEEL, 0, 0, 10, 10, 0, false,
				MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, 1));
			assertTrue(petIcon.isShowing());
			// Releasing the button on the icon picks that series and disposes the dialog, so it is
			// no longer displayable.
			petIcon.dispatchEvent(new MouseEvent(petIcon, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
			assertFalse(popup.isDisplayable());
		});
		assertSame(pet, display.getData().getDisplaySet());
		assertTrue(display.hasLastModified(), "the display keeps the last modified image");
	}

	@Test
	void studyListClosesAndRemovesThePriorStudy() throws Exception {
		IDisplaySet[] displaySets = displaySets();
		EventUtil.invokeSynchronous(() -> {
			StudyTableModel model = (StudyTableModel) table.getModel();
			// Rows are the base study first, then the prior study of the PET display set.
			assertEquals(List.of(displaySets[0].getStudy(), displaySets[2].getStudy()),
				List.of(model.getStudyAt(0).getStudy(), model.getStudyAt(1).getStudy()));
			assertEquals(3, all(DisplaySetLabel.class, palette, l -> true).size());
			// Column 1 of the prior study's row closes it, dropping its label from the palette;
			// column 0 then removes the study, leaving one row, two display sets and an empty
			// third display.
			click(1, 1);
			assertEquals(2, all(DisplaySetLabel.class, palette, l -> true).size());
			click(1, 0);
			assertEquals(1, model.getRowCount());
			assertEquals(List.of(displaySets[0], displaySets[1]), List.of(displaySets()));
			assertFalse(JVision2.getMainFrame().getDisplays().get(2).hasData());
		});
	}

	/**
	 * Clicks 2 pixels inside the cell's rectangle, spacing included, so the point lies within the
	 * cell.
	 */
	private static void click(int row, int column) {
		Rectangle cell = table.getCellRect(row, column, true);
		table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, cell.x + 2, cell.y + 2, 1, false, MouseEvent.BUTTON1));
	}

	/** Moves the mouse onto the palette and returns the button of the behaviour then shown over it. */
	private static JButton behaviourButton(String behaviour) {
		// Entering the palette shows the behaviour buttons; they are searched under the root
		// pane's layered pane, so the lookup works docked, in a dialog or in a popup, and only a
		// showing button with the localized name counts.
		palette.dispatchEvent(new MouseEvent(palette, MouseEvent.MOUSE_ENTERED, 0, 0, 1, 1, 0, false));
		String name = Messages.getString(behaviour + "_Behaviour");
		return all(JButton.class, SwingUtilities.getRootPane(palette).getLayeredPane(), b -> b.isShowing() && name.equals(b.getName())).get(0);
	}

	/** Right-clicks the palette and returns the item of the behaviour in the menu then shown. */
	private static JMenuItem behaviourMenuItem(String behaviour) {
		// A button-3 press flagged as popup trigger at (5, 5) opens the palette's menu; the first
		// element of the selected path is that popup menu.
		palette.dispatchEvent(new MouseEvent(palette, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, true, MouseEvent.BUTTON3));
		String text = Messages.getString(behaviour + "_Behaviour");
		Container menu = (Container) MenuSelectionManager.defaultManager().getSelectedPath()[0];
		return all(JMenuItem.class, menu, i -> text.equals(i.getText())).get(0);
	}

	/**
	 * Depth-first search that tests each child before its own children, so matches nested inside
	 * matches are returned too; an empty list means none, and callers' get(0) then throws.
	 */
	private static <T extends Component> List<T> all(Class<T> type, Container root, Predicate<T> filter) {
		List<T> found = new ArrayList<>();
		for (Component child : root.getComponents()) {
			if (type.isInstance(child) && filter.test(type.cast(child))) {
				found.add(type.cast(child));
			}
			if (child instanceof Container) {
				found.addAll(all(type, (Container) child, filter));
			}
		}
		return found;
	}
}
