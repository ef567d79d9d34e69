/*
 * Loads a TIcon scaled to 32 pixels high, with width -1 so only the height is fixed.
 */
package com.dordarex.gui.util;

import java.awt.Image;

public class TSmallButtonIcon extends TIcon {

	private static final int BUTTON_ICON_HEIGHT = 32;

	public TSmallButtonIcon(String iconFileName) {
		super(iconFileName, -1, BUTTON_ICON_HEIGHT);
	}

	public TSmallButtonIcon(Image image, String description) {
		super(image, description, -1, BUTTON_ICON_HEIGHT);
	}
}
