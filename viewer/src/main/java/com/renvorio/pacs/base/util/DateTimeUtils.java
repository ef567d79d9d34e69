package com.renvorio.pacs.base.util;

import java.text.DateFormat;
import java.util.Date;

/**
 * Dates and times as the user reads them.
 */
public class DateTimeUtils {

	private DateTimeUtils() {
	}

	/**
	 * The date and time in the short form of the user's locale.
	 */
	public static String dateTime2String(Date date) {
		return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(date);
	}
}
