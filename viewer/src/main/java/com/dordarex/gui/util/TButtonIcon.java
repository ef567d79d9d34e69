/*
 * Loads a TIcon scaled to 40 pixels high, with width -1 so only the height is fixed.
 */
package com.dordarex.gui.util;

import java.awt.Image;

public class TButtonIcon extends TIcon {

	private static final int BUTTON_ICON_HEIGHT = 40;

	public TButtonIcon(String iconFileName) {
		super(iconFileName, -1, BUTTON_ICON_HEIGHT);
	}

	public TButtonIcon(Image image, String description) {
		super(image, description, -1, BUTTON_ICON_HEIGHT);
	}
}
