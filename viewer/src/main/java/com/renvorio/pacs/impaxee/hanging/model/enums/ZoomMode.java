package com.renvorio.pacs.impaxee.hanging.model.enums;

/**
 * How large an image is shown: fitted to its view, at its true size on the monitor, or one image
 * pixel per screen pixel.
 */
public enum ZoomMode {
	NORMAL, TRUESIZE, PIXELIDENTITY
}
