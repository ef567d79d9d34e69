package com.dordarex.jvision.overlay.localizer;

import com.dordarex.base.data.IImageInformation;

/**
 * The first, middle and last image of a display, from which its localizer lines are drawn on
 * other displays.
 */
public class DisplayLocalizerInfo {

	private static final DisplayLocalizerInfo EMPTY = new DisplayLocalizerInfo(null, null, null);

	public DisplayLocalizerInfo(IImageInformation first, IImageInformation middle, IImageInformation last) {
	}

	/**
	 * The info of a display without images.
	 */
	public static DisplayLocalizerInfo getEmptyInstance() {
		return EMPTY;
	}
}
