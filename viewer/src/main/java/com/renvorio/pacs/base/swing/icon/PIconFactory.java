package com.renvorio.pacs.base.swing.icon;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

/**
 * Loads {@link PIcon}s in the heights of the factory, in colour or in grey. An icon whose image is
 * missing or cannot be read is a blank, transparent placeholder of the requested size.
 */
public class PIconFactory {

	/**
	 * Height of an icon of original size whose image is missing.
	 */
	public static final int PLACEHOLDER_HEIGHT = 16;

	private final boolean monochrome;
	/** The heights offered; the icons have the first one. Empty: the size of the image. */
	private final int[] heights;

	protected PIconFactory(boolean monochrome, int[] heights) {
		this.monochrome = monochrome;
		this.heights = heights.clone();
	}

	public static PIconFactory createFixedSizeIconFactory(boolean monochrome, int[] heights) {
		return new PIconFactory(monochrome, heights);
	}

	/**
	 * The icon at the path of the class loader (see {@link PIconLoader#updatePath(String)}).
	 */
	public PIcon loadIcon(ClassLoader classLoader, String path) {
		return new LoadablePIcon(classLoader, PIconLoader.updatePath(path));
	}

	/**
	 * The icon with the name relative to the package of the class, or from the class path root when
	 * the name starts with a slash.
	 */
	public PIcon loadIcon(Class<?> type, String name) {
		String path = name;
		if (!name.startsWith("/") && type.getPackageName().length() > 0) {
			path = type.getPackageName().replace('.', '/') + '/' + name;
		}
		return loadIcon(type.getClassLoader(), path);
	}

	/**
	 * An icon defined by SVG text. SVG is not rendered, so the icon is the placeholder.
	 */
	public PIcon loadSvgIconFromXml(String name, String xml) {
		return new LoadablePIcon(null, name);
	}

	/**
	 * Loads its image on first use and keeps it.
	 */
	private class LoadablePIcon implements PIcon {

		private final ClassLoader classLoader;
		private final String path;
		private final List<PIconListener> listeners = new ArrayList<PIconListener>();
		private boolean loaded;
		private BufferedImage image;

		LoadablePIcon(ClassLoader classLoader, String path) {
			this.classLoader = classLoader;
			this.path = path;
		}

		@Override
		public void addLoadListener(PIconListener listener) {
			synchronized (this) {
				if (!loaded) {
					listeners.add(listener);
					return;
				}
			}
			listener.iconLoaded(this);
		}

		@Override
		public void ensureIconLoaded() {
			List<PIconListener> toNotify;
			synchronized (this) {
				if (loaded) return;
				image = classLoader == null ? null : PIconLoader.loadImage(classLoader, path);
				if (image != null && monochrome) image = IconUtil.toGrey(image);
				loaded = true;
				toNotify = new ArrayList<PIconListener>(listeners);
				listeners.clear();
			}
			for (PIconListener listener : toNotify) {
				listener.iconLoaded(this);
			}
		}

		@Override
		public ImageIcon scaleToHeight(int height) {
			BufferedImage scaled = new BufferedImage(widthAt(height), height, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = scaled.createGraphics();
			paint(g, 0, 0, scaled.getWidth(), height);
			g.dispose();
			return new ImageIcon(scaled, path);
		}

		@Override
		public int getIconHeight() {
			ensureIconLoaded();
			if (heights.length > 0) return heights[0];
			return image == null ? PLACEHOLDER_HEIGHT : image.getHeight();
		}

		@Override
		public int getIconWidth() {
			return widthAt(getIconHeight());
		}

		@Override
		public void paintIcon(Component c, Graphics g, int x, int y) {
			Graphics2D g2 = (Graphics2D) g.create();
			paint(g2, x, y, getIconWidth(), getIconHeight());
			g2.dispose();
		}

		private int widthAt(int height) {
			ensureIconLoaded();
			return image == null ? height : Math.max(1, Math.round((float) image.getWidth() * height / image.getHeight()));
		}

		private void paint(Graphics2D g, int x, int y, int width, int height) {
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			if (image != null) g.drawImage(image, x, y, width, height, null);
		}

		@Override
		public String toString() {
			return "PIcon " + path;
		}
	}
}
