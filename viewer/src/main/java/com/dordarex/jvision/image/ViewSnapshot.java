package com.dordarex.jvision.image;

/**
 * A picture of a view, drawn by its renderer.
 */
public class ViewSnapshot {
}
