package com.dordarex.gui.dialog;

import java.awt.Window;

/**
 * Places dialogs.
 */
public class DialogUtils {

	/**
	 * Centres the window, at its current size, over its owner, or on the screen without one.
	 */
	public static void centerSizedWindow(Window window) {
		window.setLocationRelativeTo(window.getOwner());
	}
}
