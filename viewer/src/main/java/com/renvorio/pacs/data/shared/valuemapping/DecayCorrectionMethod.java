package com.renvorio.pacs.data.shared.valuemapping;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

/**
 * The Decay Correction (0054,1102) of PET images that SUV can be computed for. NONE is not supported.
 */
public enum DecayCorrectionMethod {

	/**
	 * The images are corrected to the start of the acquisition, so the dose decays until then.
	 */
	START,
	/**
	 * The images are corrected to the administration of the dose, so the dose counts as injected.
	 */
	ADMIN;

	/**
	 * The method of attributes, or null when it is absent or not supported.
	 */
	public static DecayCorrectionMethod get(Attributes attributes) {
		String value = attributes == null ? null : attributes.getString(Tag.DecayCorrection);
		for (DecayCorrectionMethod method : values()) {
			if (method.name().equalsIgnoreCase(value)) {
				return method;
			}
		}
		return null;
	}

	public static boolean isSupported(Attributes attributes) {
		return get(attributes) != null;
	}
}
