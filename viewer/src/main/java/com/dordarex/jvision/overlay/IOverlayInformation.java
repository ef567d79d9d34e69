package com.dordarex.jvision.overlay;

/**
 * A value that an overlay shows about its region, with its unit.
 */
public interface IOverlayInformation {

	OverlayInformationID getID();

	double getFirstValue();

	String getFirstUnit();
}
