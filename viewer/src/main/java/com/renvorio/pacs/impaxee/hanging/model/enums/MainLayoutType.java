package com.renvorio.pacs.impaxee.hanging.model.enums;

import com.dordarex.jvision.vis.layout.LytDisplay;

/**
 * How the displays of a screen are laid out: in a grid of variable size.
 */
public enum MainLayoutType {
	variable;

	/**
	 * A layout of this type with one cell.
	 */
	public LytDisplay getNewLytDisplay() {
		return new LytDisplay(this);
	}
}
