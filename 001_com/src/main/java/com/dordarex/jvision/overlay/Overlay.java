package com.dordarex.jvision.overlay;

import com.renvorio.pacs.impaxee.cache.BufferedImageHolder;

/**
 * Something drawn over an image.
 */
public abstract class Overlay {

	/**
	 * Draws the overlay into the view's image.
	 */
	public abstract void paint(BufferedImageHolder holder);
}
