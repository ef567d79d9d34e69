package com.dordarex.base.data;

/**
 * The plane of an image in patient space.
 */
public enum Orientation {
	AXIAL, CORONAL, SAGITTAL
}
