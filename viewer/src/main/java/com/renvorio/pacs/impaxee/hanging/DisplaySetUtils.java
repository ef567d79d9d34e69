package com.renvorio.pacs.impaxee.hanging;

import com.dordarex.base.data.IFrameObjectData;

import java.util.ArrayList;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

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

	/**
	 * The normal of the image plane, or null without an orientation.
	 */
	public static double[] getNormal(Attributes image) {
		double[] o = image.getDoubles(Tag.ImageOrientationPatient);
		if (o == null || o.length < 6) {
			return null;
		}
		return new double[] { o[1] * o[5] - o[2] * o[4], o[2] * o[3] - o[0] * o[5], o[0] * o[4] - o[1] * o[3] };
	}
}
