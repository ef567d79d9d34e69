package com.renvorio.pacs.listtext.swingx.util.graphics;

import java.awt.Color;

/**
 * Colour arithmetic.
 */
public class ColorUtils {

	/**
	 * The colour moved towards white by the factor (0: unchanged, 1: white), alpha kept; null for
	 * null.
	 */
	public static Color brighter(Color color, float factor) {
		if (color == null) {
			return null;
		}
		return new Color(brighter(color.getRed(), factor), brighter(color.getGreen(), factor),
				brighter(color.getBlue(), factor), color.getAlpha());
	}

	private static int brighter(int channel, float factor) {
		return Math.round(channel + (255 - channel) * factor);
	}
}
