package com.dordarex.jvision.image.fithandler;

/**
 * The part of an image that a view shows.
 */
public class ViewportDefinition {
}
