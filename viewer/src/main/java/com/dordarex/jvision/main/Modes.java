package com.dordarex.jvision.main;

/**
 * Modes of the main window.
 */
public class Modes {

	/**
	 * The side of the main window where the patient-information palette is docked.
	 */
	public enum PaletteOrientation {
		WEST, SOUTH
	}
}
