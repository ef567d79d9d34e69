/*
 * Loads Swing icons from class-path resources, using the given class (or ResourceManager itself
 * when null) as the lookup base. A resource found as a URL is loaded through the AWT toolkit;
 * otherwise the raw bytes are read from a stream and decoded. The public entry point passes no
 * size, so icons are never scaled here.
 */
package com.dordarex.config.resources;

import com.renvorio.pacs.listtext.swingx.icon.IconUtil;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.tools.StreamUtil;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.swing.ImageIcon;

public class ResourceManager {

	private static final ALogger log = ALogger.getLogger(ResourceManager.class);

	private static final String ICONBASEPATH = "icons/";

	public static ImageIcon icon(Class<?> baseClass, String iconName) {
		return icon(baseClass, iconName, null);
	}

	private static ImageIcon icon(Class<?> baseClass, String iconName,
			Dimension dim) {
		// Relative names get the "icons/" prefix, so "save.png" becomes "icons/save.png" and
		// resolves in the base class's package; names starting with "/" resolve from the
		// class-path root unchanged.
		if (!iconName.startsWith("/")) {
			iconName = ICONBASEPATH + iconName;
		}
		URL url = url(baseClass, iconName);
		if (url != null) {
			return newIcon(url, dim);
		}
		// Reached only when no URL was found; any failure here is logged and the method returns
		// null instead of throwing.
		try {
			byte[] data = StreamUtil.readStream(inputStream(baseClass, iconName));
			Image image = Toolkit.getDefaultToolkit().createImage(data, 0, data.length);
			return newIcon(image, dim);
		} catch (Exception ex) {
			log.error("cannot load icon '" + iconName + "', exception is:", ex);
		}
		return null;
	}

	private static ImageIcon newIcon(Image image, Dimension dim) {
		if (dim != null) {
			image = IconUtil.scaleImage(image, dim.width, dim.height);
		}
		return new ImageIcon(image);
	}

	private static ImageIcon newIcon(URL url, Dimension dim) {
		Image image = Toolkit.getDefaultToolkit().getImage(url);
		return newIcon(image, dim);
	}

	private static InputStream inputStream(Class<?> baseClass, String name)
			throws IOException {
		URL url = url(baseClass, name);
		if (url != null) {
			return url.openStream();
		}
		// Used when getResource gave no URL, trying the name again with a leading "//".
		return baseClass.getResourceAsStream("//" + name);
	}

	/**
	 * Logs at debug level when the resource is missing and returns null, leaving the fallback to
	 * callers.
	 */
	private static URL url(Class<?> baseClass, String name) {
		if (baseClass == null) {
			baseClass = ResourceManager.class;
		}
		URL url = baseClass.getResource(name);
		if (url == null) {
			log.debug("URL not found: " + name
					+ ", relative to " + baseClass.getName());
		}
		return url;
	}

	private ResourceManager() {
	}

}
