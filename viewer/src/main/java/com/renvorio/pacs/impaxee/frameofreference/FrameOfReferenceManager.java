package com.renvorio.pacs.impaxee.frameofreference;

import com.dordarex.jvision.overlay.localizer.LocalizerManager;
import com.dordarex.jvision.vis.VisDisplay2;

/**
 * Keeps what the displays know about each other's position in patient space.
 */
public class FrameOfReferenceManager {

	/**
	 * Forgets the localizer data of the display, whose images are about to change.
	 */
	public static void clearLocalizerDataForDisplay(VisDisplay2 display) {
		LocalizerManager.setLocalizerState(display, null);
	}
}
