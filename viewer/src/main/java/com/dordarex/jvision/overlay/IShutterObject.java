package com.dordarex.jvision.overlay;

/**
 * A shutter: it covers the image outside (or inside) its shape.
 */
public interface IShutterObject {

	/**
	 * Whether the shutter is painted filled.
	 */
	boolean isSolid();
}
