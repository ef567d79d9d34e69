package com.dordarex.jvision.vis.layout;

/**
 * A stored grid of a screen, to be put back later.
 */
public interface IStateLytScreen {

	int getCols();

	int getRows();
}
