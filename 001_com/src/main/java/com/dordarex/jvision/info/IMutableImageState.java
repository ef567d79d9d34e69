package com.dordarex.jvision.info;

/**
 * An image state that can be changed.
 */
public interface IMutableImageState extends IImageState {
}
