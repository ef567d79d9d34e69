package com.dordarex.jvision.overlay;

import com.dordarex.jvision.renderer.Renderer;

/**
 * Owns overlays and draws them with its renderer.
 */
public interface IOverlayOwner {

	Renderer getRenderer();
}
