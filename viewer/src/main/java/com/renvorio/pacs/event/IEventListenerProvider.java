package com.renvorio.pacs.event;

/**
 * Holds a listener for its registration with the event engine.
 */
public interface IEventListenerProvider<T extends IEventListener> {

	T getListener();
}
