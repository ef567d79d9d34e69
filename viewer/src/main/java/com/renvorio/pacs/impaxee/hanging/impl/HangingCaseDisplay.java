package com.renvorio.pacs.impaxee.hanging.impl;

import com.renvorio.pacs.impaxee.hanging.model.enums.ZoomMode;
import com.dordarex.jvision.renderer.ImageRenderer;
import com.dordarex.jvision.renderer.Renderer;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.jvision.vis.VisDisplay2;

/**
 * Changes how a display shows its images: zoom and flip.
 */
public class HangingCaseDisplay {

	/**
	 * Shows every image of the display in the zoom mode, enlarged by the factor.
	 */
	public static void applyZoomMode(VisDisplay2 display, ZoomMode zoomMode, double factor) {
		display.getData().setZoomMode(zoomMode);
		for (VisData vis : display.getData().getVisInAllRuns()) {
			Renderer renderer = vis.getView().getLeafRenderer();
			if (renderer instanceof ImageRenderer) {
				((ImageRenderer) renderer).setZoom(zoomMode, factor);
			}
		}
		display.repaint();
	}

	/**
	 * Mirrors every image of the display left to right.
	 */
	public static void applyHorizontalFlip(VisDisplay2 display) {
		for (VisData vis : display.getData().getVisInAllRuns()) {
			Renderer renderer = vis.getView().getLeafRenderer();
			if (renderer instanceof ImageRenderer) {
				ImageRenderer imageRenderer = (ImageRenderer) renderer;
				imageRenderer.setFlippedHorizontally(!imageRenderer.isFlippedHorizontally());
			}
		}
		display.repaint();
	}
}
