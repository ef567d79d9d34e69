package com.dordarex.util;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Hands out stamps that grow with every call, to tell newer content from older.
 */
public class TicketOffice {

	private static final AtomicLong STAMP = new AtomicLong();

	public static long getNewStamp() {
		return STAMP.incrementAndGet();
	}
}
