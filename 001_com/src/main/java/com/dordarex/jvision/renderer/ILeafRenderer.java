package com.dordarex.jvision.renderer;

/**
 * A renderer that draws one image itself, with the regions of interest on it.
 */
public interface ILeafRenderer {

	void removeAllROIs();
}
