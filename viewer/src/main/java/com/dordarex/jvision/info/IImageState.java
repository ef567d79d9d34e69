package com.dordarex.jvision.info;

/**
 * The state in which an image is shown.
 */
public interface IImageState {
}
