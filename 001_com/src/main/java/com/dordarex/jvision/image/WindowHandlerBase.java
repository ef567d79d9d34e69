package com.dordarex.jvision.image;

/**
 * Holds the window of an image view.
 */
public class WindowHandlerBase {

	private WindowValue window;

	public WindowHandlerBase(WindowValue window) {
		this.window = window;
	}

	/**
	 * The current window, or null while none is known (before the image is loaded).
	 */
	public WindowValue getWindow() {
		return window;
	}

	public void setWindow(WindowValue window) {
		this.window = window;
	}
}
