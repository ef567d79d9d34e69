package com.dordarex.jvision.overlay;

/**
 * What a value that an overlay shows about its region is.
 */
public enum OverlayInformationID {
	AREA
}
