/*
 * Swing icon that finds its image file through a shared IconFactory when it is built but reads the
 * image only on first use. If no file is found, a 32x32 white square with a red border and cross
 * is shown instead and isDefaultIcon reports true. Every size, image and paint accessor first
 * calls doLoad, which loads the image once and optionally scales it to the configured width or
 * height.
 */
package com.dordarex.gui.util;

import com.renvorio.pacs.impaxee.utils.IconFactory;
import com.renvorio.pacs.listtext.swingx.icon.IconUtil;
import com.renvorio.pacs.logging.ALogger;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.net.URL;

import javax.swing.ImageIcon;

public class TIcon extends ImageIcon {

	private static final ALogger log = ALogger.getLogger(TIcon.class);
	
	public static final String ICON_PATH = "/icons/";
	
	/**
	 * Built once when the class is initialised and shared by all instances; it searches bundles
	 * containing "/icons".
	 */
	private static final IconFactory iconFactory = new IconFactory(new String[] { "/icons" });
	
	private boolean defaultIconUsed = false;

	private URL deferredURL;

	private int iconWidth = -1;
	private int iconHeight = -1;
	private boolean scale = false;

	public TIcon(String filename) {
		initURL(filename);
	}

	/**
	 * initIconScale has to run before the image is loaded so that doLoad scales it.
	 */
	protected TIcon(String filename, int iconWidth, int iconHeight) {
		this(filename);
		initIconScale(iconWidth, iconHeight);
		initURL(filename);
	}

	public TIcon(Image image, String description) {
		super(image, description);
	}

	protected TIcon(Image image, String description, int iconWidth, int iconHeight) {
		this(image, description);
		initIconScale(iconWidth, iconHeight);
		ensureScaledIcon(image);
	}

	private void ensureScaledIcon(Image image) {
		Image scaledImage = image;
		if (scale) {
			scaledImage = IconUtil.scaleImage(image, iconWidth, iconHeight);
		}

		setImage(scaledImage);
	}

	private void initIconScale(int iconWidth, int iconHeight) {
		this.iconWidth = iconWidth;
		this.iconHeight = iconHeight;
		// Scaling is on if either dimension is positive; with width -1 and height 40 only the
		// height is fixed.
		this.scale = iconWidth > 0 || iconHeight > 0;

	}

	private void initURL(String filename) {
		// getClass() gives the runtime subclass, so the lookup begins in the bundle that defines
		// that subclass.
		deferredURL = iconFactory.getResource(filename, getClass());
		
		if (deferredURL == null) {
			makeDefaultIcon();
		}
	}
	
	/**
	 * deferredURL is null once an image has loaded or when the placeholder was used, so later
	 * calls do nothing.
	 */
	private void doLoad() {
		if (deferredURL == null) {
			return;
		}
		try {
			try {
				Image image = Toolkit.getDefaultToolkit().getImage(deferredURL);
				this.loadImage(image);
				ensureScaledIcon(image);
			} catch (Exception ex) {
				log.error("TIcon load error!", ex);
			}
		} catch (Exception ex) {
			log.error("TIcon invalid image " + deferredURL.toString(), ex);
		}
		// Cleared even when loading failed, so a failing image is not tried again on each paint.
		deferredURL = null;
	}

	private void makeDefaultIcon() {
		int iconSize = 32;
		BufferedImage defaultImage = new BufferedImage(iconSize, iconSize,
				BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = defaultImage.createGraphics();
		{
			if (g2 != null) {
				g2.setColor(Color.white);
				g2.fillRect(0, 0, iconSize, iconSize);
				g2.setColor(Color.red);
				g2.drawRect(0, 0, iconSize - 1, iconSize - 1);
				g2.drawLine(0, 0, iconSize - 1, iconSize - 1);
				g2.drawLine(0, iconSize - 1, iconSize - 1, 0);
				g2.dispose();
			}
		}
		// The placeholder is set straight away, so there is nothing left for doLoad to load.
		setImage(defaultImage);
		defaultImage.flush();
		defaultIconUsed = true;
	}

	public boolean isDefaultIcon() {
		return defaultIconUsed;
	}

	@Override
	public int getIconHeight() {
		doLoad();
		return super.getIconHeight();
	}

	@Override
	public int getIconWidth() {
		doLoad();
		return super.getIconWidth();
	}

	@Override
	public Image getImage() {
		doLoad();
		return super.getImage();
	}

	@Override
	public int getImageLoadStatus() {
		doLoad();
		return super.getImageLoadStatus();
	}

	@Override
	public ImageObserver getImageObserver() {
		doLoad();
		return super.getImageObserver();
	}

	@Override
	public synchronized void paintIcon(Component c, Graphics g, int x, int y) {
		doLoad();
		super.paintIcon(c, g, x, y);
	}
}
