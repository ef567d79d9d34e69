package com.dordarex.jvision.overlay;

import com.renvorio.pacs.impaxee.cache.BufferedImageHolder;

/**
 * Abstract presentation object for overlays holding shutter information.
 */
public abstract class ShutterPresentationObject extends PresentationObject implements IShutterObject {
	
	public ShutterPresentationObject(String name) {
		super(name);
	}
	
	// paints the shape using this object's solid flag
	@Override
	protected void paintShape(BufferedImageHolder bufferedImageHolder) {
		// Delegates to the two-argument overload so the fill mode always follows isSolid().
		paintShape(bufferedImageHolder, isSolid());
  }
}
