package com.renvorio.pacs.event;

/**
 * How an event is passed to a listener.
 */
public interface IListenerSynchronization {
}
