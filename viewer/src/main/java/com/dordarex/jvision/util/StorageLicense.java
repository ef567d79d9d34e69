package com.dordarex.jvision.util;

import com.renvorio.pacs.base.lic.LicenseManagerFactory;

/**
 * The licences for storing what the viewer makes.
 */
public class StorageLicense {

	public static final String SECONDARY_CAPTURE_STORAGE = "SC_STORAGE";

	private StorageLicense() {
	}

	/**
	 * Whether the licence server grants storing secondary captures.
	 */
	public static boolean canStoreSC() {
		return LicenseManagerFactory.getInstance().getLicense(SECONDARY_CAPTURE_STORAGE) != null;
	}
}
