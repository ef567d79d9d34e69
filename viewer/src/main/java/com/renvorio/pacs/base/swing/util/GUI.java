package com.renvorio.pacs.base.swing.util;

/**
 * Sizes of the user interface. Java scales Swing on high-resolution screens itself, so the
 * viewer's own scale factor for diagnostic monitors is 1.
 */
public class GUI {

	private static final double SCALE_DIAGNOSTIC_FACTOR = 1.0;

	private GUI() {
	}

	public static double getScaleDiagnosticFactor() {
		return SCALE_DIAGNOSTIC_FACTOR;
	}

	/**
	 * The size in pixels scaled by {@link #getScaleDiagnosticFactor()}, rounded.
	 */
	public static int getScaledDiagnosticInt(int size) {
		return (int) Math.round(size * getScaleDiagnosticFactor());
	}
}
