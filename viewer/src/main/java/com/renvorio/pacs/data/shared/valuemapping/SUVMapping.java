package com.renvorio.pacs.data.shared.valuemapping;

/**
 * The SUV of an image: the modality's value (activity concentration in Bq/ml) times the factor of its SUV
 * data for the image's acquisition time. The method and factor are those at creation.
 */
public class SUVMapping implements IValueMapping {

	private final IValueMapping modalityLUT;
	private final double factor;
	private final String unit;

	public SUVMapping(ISUVData suvData, IValueMappingProperties properties) {
		modalityLUT = properties.getModalityLUT();
		factor = suvData.getFactor(properties.getAcquisitionDateTime());
		unit = suvData.getMethod().getUnit();
	}

	@Override
	public double applyMapping(int originalValue) {
		return modalityLUT.applyMapping(originalValue) * factor;
	}

	@Override
	public String getUnit() {
		return unit;
	}
}
