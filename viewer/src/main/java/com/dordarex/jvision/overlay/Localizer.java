package com.dordarex.jvision.overlay;

/**
 * The lines that show on one image where the images of other displays lie.
 */
public class Localizer {

	/**
	 * Whether the localizer lines of a display are shown.
	 */
	public enum LocalizerState {
		UserForcedOn
	}
}
