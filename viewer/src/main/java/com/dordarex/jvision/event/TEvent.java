package com.dordarex.jvision.event;

/**
 * An event sent to the renderers and views through {@link TEventDispatch}.
 */
public class TEvent {

	public int id;

	public Object source;

	/**
	 * The node ID of the renderer the event is meant for; 0 reaches every renderer.
	 */
	public int destinationNodeID;

	public TEvent() {
	}

	public TEvent(int id) {
		this.id = id;
	}
}
