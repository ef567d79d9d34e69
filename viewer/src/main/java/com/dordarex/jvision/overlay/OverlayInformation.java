/*
 * Holds one value shown about an overlay's region, as fixed at construction: its kind, the number
 * and the unit text, each returned by its getter.
 */
package com.dordarex.jvision.overlay;

/**
 * One value of an overlay's region.
 */
public class OverlayInformation implements IOverlayInformation {

	private final OverlayInformationID id;

	private final double value;

	/**
	 * The unit text as given, such as "mm2" or "pixel2" from StatisticsPresentationObject.
	 */
	private final String unit;

	public OverlayInformation(OverlayInformationID id, double value, String unit) {
		this.id = id;
		this.value = value;
		this.unit = unit;
	}

	@Override
	public OverlayInformationID getID() {
		return id;
	}

	@Override
	public double getFirstValue() {
		return value;
	}

	@Override
	public String getFirstUnit() {
		return unit;
	}
}
