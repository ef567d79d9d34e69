/*
 * Wraps one SLF4J Logger per class, made by getLogger, and passes each call straight on. warn has
 * no format overload and info has no Throwable overload, so at those levels a format or an
 * exception goes through the other methods.
 */
package com.renvorio.pacs.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The application's logger. Messages go to SLF4J; a format takes {} placeholders, and a trailing
 * Throwable among the arguments is logged with its stack trace.
 */
public class ALogger {

	private final Logger logger;

	private ALogger(Logger logger) {
		this.logger = logger;
	}

	public static ALogger getLogger(Class<?> type) {
		return new ALogger(LoggerFactory.getLogger(type));
	}

	/**
	 * Lets callers skip building costly debug text.
	 */
	public boolean isDebugEnabled() {
		return logger.isDebugEnabled();
	}

	public void debug(String message) {
		logger.debug(message);
	}

	/**
	 * Java picks this over the varargs overload when the only argument is a Throwable, so the
	 * stack trace is logged.
	 */
	public void debug(String message, Throwable t) {
		logger.debug(message, t);
	}

	/**
	 * SLF4J fills {} in order; e.g. debug("{} of {}", 3, 10) logs "3 of 10".
	 */
	public void debug(String format, Object... arguments) {
		logger.debug(format, arguments);
	}

	public void info(String message) {
		logger.info(message);
	}

	public void info(String format, Object... arguments) {
		logger.info(format, arguments);
	}

	public void warn(String message) {
		logger.warn(message);
	}

	public void warn(String message, Throwable t) {
		logger.warn(message, t);
	}

	public void error(String message) {
		logger.error(message);
	}

	public void error(String message, Throwable t) {
		logger.error(message, t);
	}

	public void error(String format, Object... arguments) {
		logger.error(format, arguments);
	}
}
