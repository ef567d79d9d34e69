package com.renvorio.pacs.base.swing.util;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

/**
 * Runs work on the Swing event dispatch thread (EDT).
 */
public class EventUtil {

	private EventUtil() {
	}

	/**
	 * Runs the work at once on the EDT, or queues it there from another thread.
	 */
	public static void invoke(Runnable work) {
		if (SwingUtilities.isEventDispatchThread()) {
			work.run();
		} else {
			SwingUtilities.invokeLater(work);
		}
	}

	/**
	 * Runs the work on the EDT and returns when it is done; an exception of the work is thrown here.
	 */
	public static void invokeSynchronous(Runnable work) {
		if (SwingUtilities.isEventDispatchThread()) {
			work.run();
			return;
		}
		try {
			SwingUtilities.invokeAndWait(work);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof RuntimeException) throw (RuntimeException) e.getCause();
			if (e.getCause() instanceof Error) throw (Error) e.getCause();
			throw new IllegalStateException(e.getCause());
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IllegalStateException("Interrupted while waiting for the event dispatch thread", e);
		}
	}
}
