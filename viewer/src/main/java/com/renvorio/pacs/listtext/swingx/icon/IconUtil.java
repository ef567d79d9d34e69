package com.renvorio.pacs.listtext.swingx.icon;

import java.awt.Image;

/**
 * Resizes icon images.
 */
public class IconUtil {

	private IconUtil() {
	}

	/**
	 * The image in the given size; a negative width or height keeps the proportions.
	 */
	public static Image scaleImage(Image image, int width, int height) {
		return image.getScaledInstance(width, height, Image.SCALE_SMOOTH);
	}
}
