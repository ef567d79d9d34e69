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
	 * The current window, or null while none is known. As a value mapping it gives the modality
	 * values of stored values (the base of SUV).
	 */
	public WindowValue getWindow() {
		return window;
	}

	public void setWindow(WindowValue window) {
		this.window = window;
	}
}
