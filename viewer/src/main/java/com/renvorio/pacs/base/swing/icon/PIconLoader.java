package com.renvorio.pacs.base.swing.icon;

import com.renvorio.pacs.logging.ALogger;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * Reads icon images from the class path. Formats that ImageIO reads (PNG, GIF, JPEG, BMP) give an
 * image; SVG is not rendered, as no SVG library is used.
 */
public class PIconLoader {

	private static final ALogger log = ALogger.getLogger(PIconLoader.class);

	private PIconLoader() {
	}

	/**
	 * The path as a class loader resource name: forward slashes and no leading slash.
	 */
	public static String updatePath(String path) {
		String updated = path.replace('\\', '/');
		while (updated.startsWith("/")) {
			updated = updated.substring(1);
		}
		return updated;
	}

	/**
	 * The image at the path, or null when the resource is missing or not a readable image.
	 */
	static BufferedImage loadImage(ClassLoader classLoader, String path) {
		try (InputStream in = classLoader.getResourceAsStream(path)) {
			BufferedImage image = in == null ? null : ImageIO.read(in);
			if (image == null) log.debug("No icon image at {}", path);
			return image;
		} catch (IOException e) {
			log.warn("Reading icon " + path + " failed", e);
			return null;
		}
	}
}
