package com.dordarex.jvision.renderer;

/**
 * The data of a sync-by-name event: the renderers named nodeName take nodeID.
 */
public class RendererSyncData {

	public String nodeName;

	public int nodeID;

	public RendererSyncData(String nodeName) {
		this.nodeName = nodeName;
		this.nodeID = Renderer.getNewNodeID();
	}
}
