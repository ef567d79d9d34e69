package com.dordarex.base.data;

/**
 * A source of information about regions of an image.
 */
public interface IRegionInfoSource {
}
