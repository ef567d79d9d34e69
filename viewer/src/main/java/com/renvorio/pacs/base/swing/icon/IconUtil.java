package com.renvorio.pacs.base.swing.icon;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.RescaleOp;

import javax.swing.ImageIcon;

/**
 * Changes the colours of icons.
 */
public class IconUtil {

	private IconUtil() {
	}

	/**
	 * A copy whose colours are multiplied by the factor (0 black, 1 unchanged); transparency stays.
	 */
	public static ImageIcon darkenIcon(ImageIcon icon, float factor) {
		BufferedImage image = new BufferedImage(Math.max(1, icon.getIconWidth()), Math.max(1, icon.getIconHeight()),
				BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		icon.paintIcon(null, g, 0, 0);
		g.dispose();
		RescaleOp darken = new RescaleOp(new float[] { factor, factor, factor, 1f }, new float[4], null);
		return new ImageIcon(darken.filter(image, null), icon.getDescription());
	}

	/**
	 * A grey copy with the brightness of each pixel; transparency stays.
	 */
	static BufferedImage toGrey(BufferedImage image) {
		BufferedImage grey = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				int argb = image.getRGB(x, y);
				int lum = (int) (0.299 * (argb >> 16 & 0xFF) + 0.587 * (argb >> 8 & 0xFF) + 0.114 * (argb & 0xFF));
				grey.setRGB(x, y, argb & 0xFF000000 | lum << 16 | lum << 8 | lum);
			}
		}
		return grey;
	}
}
