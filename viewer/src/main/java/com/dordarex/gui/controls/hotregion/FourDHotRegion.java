package com.dordarex.gui.controls.hotregion;

import com.dordarex.jvision.vis.Vis2;

/**
 * A hot region of a view that moves through the runs of 4D data.
 */
public class FourDHotRegion extends HotRegion {

	private static final long serialVersionUID = 1L;

	public FourDHotRegion(Vis2 vis) {
	}
}
