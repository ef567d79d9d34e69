package com.dordarex.gui.controls.hotregion;

import com.renvorio.pacs.base.swing.icon.PIcon;

/**
 * The picture of a hot region.
 */
public class HotRegionImage {

	private final PIcon icon;

	public HotRegionImage(PIcon icon) {
		this.icon = icon;
	}

	public PIcon getIcon() {
		return icon;
	}
}
