package com.dordarex.jvision.overlay.localizer;

import com.dordarex.jvision.overlay.Localizer;
import com.dordarex.jvision.vis.VisDisplay2;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Knows the localizer state of each display.
 */
public class LocalizerManager {

	private static final Map<VisDisplay2, Localizer.LocalizerState> STATES = new WeakHashMap<VisDisplay2, Localizer.LocalizerState>();

	/**
	 * Sets the state of the display; null forgets it.
	 */
	public static synchronized void setLocalizerState(VisDisplay2 display, Localizer.LocalizerState state) {
		if (state == null) {
			STATES.remove(display);
		} else {
			STATES.put(display, state);
		}
	}

	public static synchronized Localizer.LocalizerState getLocalizerState(VisDisplay2 display) {
		return STATES.get(display);
	}
}
