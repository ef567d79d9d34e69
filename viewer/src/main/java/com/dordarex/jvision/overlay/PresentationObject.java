package com.dordarex.jvision.overlay;

import com.renvorio.pacs.impaxee.cache.BufferedImageHolder;

/**
 * An overlay of a presentation state, such as a region of interest. Its shape is given in image
 * pixels; the renderer of its owner places it in the view.
 */
public abstract class PresentationObject extends Overlay {

	private boolean selected;

	public PresentationObject() {
	}

	public PresentationObject(String name) {
	}

	public boolean isSelected() {
		return selected;
	}

	/**
	 * Shows the object as the selected one of its view, or no longer.
	 */
	public void select(boolean selected) {
		this.selected = selected;
	}

	/**
	 * Whether the point, in image pixels, lies on the object.
	 */
	public abstract boolean contains(double x, double y);

	/**
	 * Draws the outline of the shape, or the filled shape when solid.
	 */
	protected abstract void paintShape(BufferedImageHolder holder, boolean solid);

	/**
	 * Draws the outline of the shape.
	 */
	protected void paintShape(BufferedImageHolder holder) {
		paintShape(holder, false);
	}

	@Override
	public void paint(BufferedImageHolder holder) {
		paintShape(holder);
	}
}
