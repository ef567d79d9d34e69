package com.dordarex.jvision.overlay.localizer;

import com.dordarex.jvision.overlay.Localizer;
import com.dordarex.jvision.vis.VisDisplay2;

/**
 * Switches the localizer lines of a display. This version draws no localizer lines, so a state
 * set here changes nothing that is shown.
 */
public class LocalizerManager {

	/**
	 * Sets the state of the display; null forgets it.
	 */
	public static void setLocalizerState(VisDisplay2 display, Localizer.LocalizerState state) {
	}
}
