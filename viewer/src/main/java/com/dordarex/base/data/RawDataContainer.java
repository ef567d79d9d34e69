package com.dordarex.base.data;

import java.awt.image.BufferedImage;

/**
 * The stored pixel values of a frame, held as the samples of an 8- or 16-bit grey image.
 */
public class RawDataContainer {

	private final BufferedImage image;

	public RawDataContainer(BufferedImage image) {
		this.image = image;
	}

	public int getColumns() {
		return image.getWidth();
	}

	public int getRows() {
		return image.getHeight();
	}

	/**
	 * All stored values, row by row.
	 */
	public int[] getValues() {
		return image.getRaster().getPixels(0, 0, getColumns(), getRows(), (int[]) null);
	}

	/**
	 * The grey image whose samples are the stored values.
	 */
	public BufferedImage getImage() {
		return image;
	}
}
