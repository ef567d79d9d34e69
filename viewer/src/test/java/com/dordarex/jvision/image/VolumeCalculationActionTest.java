package com.dordarex.jvision.image;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.renvorio.pacs.archive.SampleArchive;
import com.renvorio.pacs.base.swing.util.EventUtil;
import com.renvorio.pacs.impaxee.actions.PActionRegistry;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.overlay.StatisticsPresentationObject;
import com.dordarex.jvision.vis.Vis2;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.jvision.vis.VisDisplay2;

import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Path;
import java.text.NumberFormat;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.Timer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * "Calculate volume" in the viewer on the sample archive: a ROI of the soft-tissue display is
 * clicked and the action run; the message dialog is read and closed.
 */
class VolumeCalculationActionTest {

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

	private static VisDisplay2 display() {
		return JVision2.getMainFrame().getDisplays().get(0);
	}

	/**
	 * Shows the slice in the soft-tissue display and clicks the image pixel (x, y).
	 */
	private static void click(int slice, double x, double y) {
		EventUtil.invokeSynchronous(() -> {
			display().setNavigationPosition(slice);
			Vis2 cell = display().getVisView(0);
			cell.paintImmediately(0, 0, cell.getWidth(), cell.getHeight());
			PickingResult origin = cell.getView().getRenderer().pick(0, 0);
			PickingResult unit = cell.getView().getRenderer().pick(1, 1);
			int viewX = (int) Math.round((x - origin.imageX) / (unit.imageX - origin.imageX));
			int viewY = (int) Math.round((y - origin.imageY) / (unit.imageY - origin.imageY));
			cell.dispatchEvent(new MouseEvent(cell, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, viewX, viewY, 1, false, MouseEvent.BUTTON1));
		});
	}

	private static void clickROI(int roi) {
		int[] box = SampleArchive.CT_ROIS[roi];
		click(box[0], (box[1] + box[3]) / 2.0, (box[2] + box[4]) / 2.0);
	}

	/**
	 * Runs the action and returns the text of the dialog it showed, or null.
	 */
	private static String calculateVolume() {
		String[] shown = new String[1];
		EventUtil.invokeSynchronous(() -> {
			Timer closer = new Timer(100, e -> {
				for (Window window : Window.getWindows()) {
					if (window instanceof JDialog && window.isShowing()) {
						shown[0] = String.valueOf(((JOptionPane) ((JDialog) window).getContentPane().getComponent(0)).getMessage());
						window.dispose();
					}
				}
			});
			closer.start();
			try {
				PActionRegistry.getAction("VOLUME_CALCULATION").perform(JVision2.getMainFrame());
			} finally {
				closer.stop();
			}
		});
		return shown[0];
	}

	@Test
	void theMiddleROISumsTheFiveOverlappingROIsTimesTheSliceDistance() {
		clickROI(2);
		// (14² + 20² + 26² + 22² + 18²) pixels × 1.5² mm² × 5 mm = 23400 mm³
		assertEquals("Calculated volume:" + NumberFormat.getNumberInstance().format(23.4) + "cm3", calculateVolume());
	}

	@Test
	void noVolumeForALoneROINoSelectionOrNoImage() {
		clickROI(5);
		assertNull(calculateVolume());
		click(0, 10, 10);
		assertNull(calculateVolume());
		VisData.resetLastModified();
		assertNull(calculateVolume());
	}

	/**
	 * A ROI on the slice after the lone one (32 x 32 pixels, 2304 mm²) counts only when its box
	 * covers more than 15% of the lone one's box.
	 */
	@Test
	void aNeighbouringROICountsOnlyWhenItsBoxOverlapsEnough() {
		int[] lone = SampleArchive.CT_ROIS[5];
		assertEquals("Calculated volume:18cm3", volumeWithNextROI(lone[1] + 4, lone[2] + 4, lone[3] - 4, lone[4] - 4));
		assertNull(volumeWithNextROI(lone[3] + 16, lone[2] - 63, lone[3] + 48, lone[2] - 23), "disjoint in x and y");
		assertNull(volumeWithNextROI(lone[3] - 4, lone[4] - 4, lone[3] + 28, lone[4] + 28), "4 x 4 pixels in common");
	}

	private static String volumeWithNextROI(int left, int top, int right, int bottom) {
		int slice = SampleArchive.CT_ROIS[5][0];
		View next = display().getData().getVis(slice + 1).getView();
		double[] points = { left, top, right, top, right, bottom, left, bottom };
		EventUtil.invokeSynchronous(() -> next.setPresentationObjects(List.of(new StatisticsPresentationObject(points, new double[] { 1.5, 1.5 })), false));
		try {
			clickROI(5);
			return calculateVolume();
		} finally {
			EventUtil.invokeSynchronous(() -> next.setPresentationObjects(List.of(), false));
		}
	}
}
