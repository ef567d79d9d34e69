package com.renvorio.pacs.event;

/**
 * Receives the events sent to the target it is registered for.
 */
public interface IEventListener {

	/**
	 * @return whether the listener handled the event
	 */
	boolean handleEvent(IEvent event);

	/**
	 * How the event reaches the listener; null: on the sender's thread, as it is sent.
	 */
	IListenerSynchronization getSync();
}
