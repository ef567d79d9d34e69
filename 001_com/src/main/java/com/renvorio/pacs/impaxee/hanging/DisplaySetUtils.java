package com.renvorio.pacs.impaxee.hanging;

import com.dordarex.base.data.IFrameObjectData;

import java.util.ArrayList;
import java.util.List;

import org.dcm4che3.data.Attributes;

/**
 * Helpers for display sets.
 */
public class DisplaySetUtils {

	private DisplaySetUtils() {
	}

	/**
	 * The attributes of all frames of the display set, in order.
	 */
	public static List<Attributes> getAttributes(IDisplaySet displaySet) {
		List<Attributes> attributes = new ArrayList<>();
		for (IFrameObjectData frame : displaySet.getObjects()) {
			attributes.add(frame.getDicomObject());
		}
		return attributes;
	}
}
