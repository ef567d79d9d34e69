package com.renvorio.pacs.impaxee.cache;

import java.awt.Graphics2D;

/**
 * An image buffer that is drawn into directly: the picture starts at index iofs of the array and
 * each line takes iline values.
 */
public abstract class BufferedImageHolder {

	public int iofs;

	public int iline;

	public int width;

	public int height;

	public Graphics2D graphics;

	/**
	 * The pixel array: int[] (ARGB) or byte[].
	 */
	public abstract Object getImageArray();
}
