package com.dordarex.jvision.image;

import com.renvorio.pacs.impaxee.cache.RGBBufferedImageHolder;

/**
 * A picture of a view, drawn by its renderer.
 */
public class ViewSnapshot {

	public RGBBufferedImageHolder image;
}
