/*
 * Keeps one event engine for the whole application, which numbers event names and keeps listener
 * providers per target name; sendEvent copies a target's list and calls each listener in
 * registration order on the caller's thread.
 */
package com.renvorio.pacs.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Gives the application's one event engine.
 */
public class EventEngineFactory {

	private static final IEventEngine INSTANCE = new EventEngine();

	public static IEventEngine getInstance() {
		return INSTANCE;
	}

	/**
	 * Delivers each event on the sender's thread.
	 */
	private static class EventEngine implements IEventEngine {

		private final Map<String, Integer> eventIDs = new HashMap<String, Integer>();

		private final Map<String, List<IEventListenerProvider<IEventListener>>> listeners = new HashMap<String, List<IEventListenerProvider<IEventListener>>>();

		@Override
		public synchronized int getEventID(String eventName) {
			// Numbers names in first-request order from 1: the first new name gets 1, the second
			// 2, and a repeated name keeps its number.
			return eventIDs.computeIfAbsent(eventName, name -> eventIDs.size() + 1);
		}

		@Override
		public IEventListenerProvider<IEventListener> createListenerProvider(IEventListener listener) {
			return () -> listener;
		}

		@Override
		public synchronized void register(IEventListenerProvider<IEventListener> provider, String target) {
			// A provider registered twice for one target is kept twice, so it receives each event
			// twice.
			listeners.computeIfAbsent(target, t -> new ArrayList<IEventListenerProvider<IEventListener>>()).add(provider);
		}

		@Override
		public void sendEvent(String target, int eventID, Object payload) {
			List<IEventListenerProvider<IEventListener>> receivers;
			synchronized (this) {
				// Copying under the lock lets listeners run unlocked, so one may register during
				// delivery without disturbing this loop; an unknown target gives an empty list.
				receivers = new ArrayList<IEventListenerProvider<IEventListener>>(listeners.getOrDefault(target, List.of()));
			}
			IEvent event = new IEvent() {
				@Override
				public int getEventID() {
					return eventID;
				}

				@Override
				public Object getPayload() {
					return payload;
				}
			};
			for (IEventListenerProvider<IEventListener> receiver : receivers) {
				receiver.getListener().handleEvent(event);
			}
		}
	}
}
