package com.renvorio.pacs.event;

/**
 * An event of the application's event bus.
 */
public interface IEvent {

	/**
	 * The ID of the event, as IEventEngine.getEventID gives it for the event's name.
	 */
	int getEventID();

	/**
	 * What the sender gives with the event, or null.
	 */
	Object getPayload();
}
