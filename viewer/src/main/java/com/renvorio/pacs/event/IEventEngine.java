package com.renvorio.pacs.event;

/**
 * The application's event bus: listeners register for a target and receive the events sent to it.
 */
public interface IEventEngine {

	/**
	 * The ID of the named event; a name always gives the same ID.
	 */
	int getEventID(String eventName);

	IEventListenerProvider<IEventListener> createListenerProvider(IEventListener listener);

	void register(IEventListenerProvider<IEventListener> provider, String target);

	/**
	 * Passes the event to each listener registered for the target, in the order they registered.
	 */
	void sendEvent(String target, int eventID, Object payload);
}
