package com.renvorio.pacs.base.swing.monitor;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * The monitors of the desktop, as the graphics environment reports them.
 */
public class MonitorConfiguration {

	private static final MonitorConfiguration CONFIGURATION = new MonitorConfiguration();

	public static MonitorConfiguration getConfiguration() {
		return CONFIGURATION;
	}

	/**
	 * The bounds, in desktop coordinates, of the monitor holding the point; of the main monitor
	 * when no monitor holds it.
	 */
	public Rectangle getBoundsOfScreenWithPoint(Point point) {
		GraphicsEnvironment environment = GraphicsEnvironment.getLocalGraphicsEnvironment();
		for (GraphicsDevice device : environment.getScreenDevices()) {
			Rectangle bounds = device.getDefaultConfiguration().getBounds();
			if (bounds.contains(point)) {
				return bounds;
			}
		}
		return environment.getDefaultScreenDevice().getDefaultConfiguration().getBounds();
	}
}
