package com.renvorio.pacs.impaxee.cache;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * An ARGB image whose pixels are the int array data, without offset or line padding. Its
 * graphics draws text without antialiasing, so glyph pixels keep their exact colour.
 */
public class RGBBufferedImageHolder extends BufferedImageHolder {

	public int[] data;

	private BufferedImage image;

	public RGBBufferedImageHolder(int w, int h) {
		image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		data = ((DataBufferInt) image.getRaster().getDataBuffer()).getData();
		width = w;
		height = h;
		iofs = 0;
		iline = w;
		graphics = image.createGraphics();
		graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
	}

	@Override
	public Object getImageArray() {
		return data;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public BufferedImage getImage() {
		return image;
	}

	/**
	 * Frees the graphics; the holder is not drawn into afterwards.
	 */
	public void release() {
		graphics.dispose();
	}
}
