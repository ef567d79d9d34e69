package com.renvorio.pacs.listtext.swingx.util;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

/**
 * Swing helpers.
 */
public class SwingUtilities2 {

	private SwingUtilities2() {
	}

	/**
	 * An empty border of the same width on every side.
	 */
	public static Border createEmptyBorder(int size) {
		return BorderFactory.createEmptyBorder(size, size, size, size);
	}
}
