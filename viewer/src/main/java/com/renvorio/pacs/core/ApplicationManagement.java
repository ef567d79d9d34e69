package com.renvorio.pacs.core;

import com.renvorio.pacs.event.EventEngineFactory;

/**
 * The application's own events, sent to the target APPLICATION of the event engine.
 */
public class ApplicationManagement {

	/**
	 * The event target of the application as a whole.
	 */
	public static final String APPLICATION = "lta.app";

	/**
	 * Sent when the main window closes, before the application ends.
	 */
	public static final int APP_PREPARE_SHUTDOWN = EventEngineFactory.getInstance().getEventID("APP_PREPARE_SHUTDOWN");
}
