package com.renvorio.pacs.data.shared.valuemapping;

import java.util.Date;

import org.dcm4che3.data.Attributes;

/**
 * Helpers for the attributes that value mappings read.
 */
public class ValueMappingUtils {

	private ValueMappingUtils() {
	}

	/**
	 * Whether attributes hold both the date and the time of dateAndTimeTags, given as (dateTag << 32 | timeTag).
	 */
	public static boolean containsDateAndTime(long dateAndTimeTags, Attributes attributes) {
		return attributes != null && attributes.getString((int) (dateAndTimeTags >>> 32)) != null
			&& attributes.getString((int) dateAndTimeTags) != null;
	}

	/**
	 * The date of dateAndTimeTags joined with its time, or null unless both are present.
	 */
	public static Date getDateAndTime(long dateAndTimeTags, Attributes attributes) {
		return containsDateAndTime(dateAndTimeTags, attributes) ? attributes.getDate(dateAndTimeTags) : null;
	}
}
