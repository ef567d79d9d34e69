package com.dordarex.jvision.overlay;

import com.renvorio.pacs.impaxee.cache.BufferedImageHolder;

/**
 * Something drawn over an image.
 */
public abstract class Overlay {

	private IOverlayOwner owner;

	/**
	 * Draws the overlay into the view's image.
	 */
	public abstract void paint(BufferedImageHolder holder);

	/**
	 * The view that shows the overlay, or null before it is added to one.
	 */
	public IOverlayOwner getOwner() {
		return owner;
	}

	public void setOwner(IOverlayOwner owner) {
		this.owner = owner;
	}

	/**
	 * Whether the overlay is a region of interest that the user drew and that is not stored yet.
	 * The overlays of this version are shown from stored presentation states only.
	 */
	public boolean isUnsavedROI() {
		return false;
	}
}
