package com.renvorio.pacs.exceptionhandler;

import com.renvorio.pacs.logging.ALogger;

/**
 * Gives the application's global exception handler, which records every exception in the log.
 */
public class ExceptionHandlerFactory {

	private static final ALogger log = ALogger.getLogger(ExceptionHandlerFactory.class);

	private static final ExceptionHandlerFactory instance = new ExceptionHandlerFactory();

	private ExceptionHandlerFactory() {
	}

	public static ExceptionHandlerFactory getInstance() {
		return instance;
	}

	/**
	 * Logs the exception with its stack trace; null is ignored.
	 */
	public void handleException(Throwable t) {
		if (t != null) log.error("Unhandled exception: " + t, t);
	}
}
