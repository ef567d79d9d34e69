package com.renvorio.pacs.impaxee.utils;

import java.awt.GraphicsEnvironment;

/**
 * Facts about the monitors.
 */
public class GuiUtil {

	/**
	 * Whether the main monitor shows colours (else, e.g. on a grey-scale diagnostic monitor,
	 * monochrome icons are used).
	 */
	public static boolean isOnColorMonitor() {
		if (GraphicsEnvironment.isHeadless()) {
			return false;
		}
		return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration()
			.getColorModel().getNumColorComponents() >= 3;
	}
}
