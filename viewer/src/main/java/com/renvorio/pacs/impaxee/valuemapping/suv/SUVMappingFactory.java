/*
 * Ties one display set's SUV data to the value-mapping framework, which asks the factory for its
 * type and then for a mapping per image; each mapping pairs the stored data with that image's
 * properties.
 */
package com.renvorio.pacs.impaxee.valuemapping.suv;

import com.renvorio.pacs.data.shared.valuemapping.ISUVData;
import com.renvorio.pacs.data.shared.valuemapping.IValueMapping;
import com.renvorio.pacs.data.shared.valuemapping.IValueMappingFactory;
import com.renvorio.pacs.data.shared.valuemapping.IValueMappingProperties;

/**
 * Creates the SUV mapping of an image of the display set that suvData belongs to.
 */
public class SUVMappingFactory implements IValueMappingFactory {

	private final ISUVData suvData;

	public SUVMappingFactory(ISUVData suvData) {
		this.suvData = suvData;
	}

	@Override
	public ValueMappingFactoryType getType() {
		return ValueMappingFactoryType.SUV;
	}

	@Override
	public IValueMapping createValueMapping(IValueMappingProperties properties) {
		// A new mapping on each call, so no two images share one.
		return new ImpaxEESUVMapping(suvData, properties);
	}
}
