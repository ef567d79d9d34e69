package com.dordarex.jvision.info;

import com.renvorio.pacs.data.shared.valuemapping.IValueMapping;

/**
 * An image state that can be changed.
 */
public interface IMutableImageState extends IImageState {

	/**
	 * The mapping of the stored values to the values shown (e.g. SUV), or null for the modality's
	 * own values.
	 */
	IValueMapping getCurrentValueMapping();

	void setCurrentValueMapping(IValueMapping mapping);
}
