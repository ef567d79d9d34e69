package com.dordarex.jvision.renderer;

/**
 * An image renderer.
 */
public interface IRenderer {
}
