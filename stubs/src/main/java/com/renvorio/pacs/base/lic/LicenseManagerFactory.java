/*
 * Stand-in for the client of the licence server (the licence server cannot be had): it asks a
 * server that refuses every licence, so getLicense always answers null and every job behind a
 * licence stops there.
 */
package com.renvorio.pacs.base.lic;

public class LicenseManagerFactory {

	private static final LicenseManager INSTANCE = new LicenseManager();

	public static LicenseManager getInstance() {
		return INSTANCE;
	}

	public static class LicenseManager {

		/**
		 * The licence of the ID, or null when the server refuses it, as it always does.
		 */
		public ILicense getLicense(String licenseID) {
			return null;
		}

		/**
		 * Whether the client can ask the server for the licence: any licence ID can be asked for;
		 * whether it is granted is the server's answer.
		 */
		public boolean isLicenseIDSupported(String licenseID) {
			return licenseID != null && !licenseID.isEmpty();
		}

		/**
		 * Gives a licence back to the server; nothing is held, so nothing is given back.
		 */
		public void releaseLicense(String licenseID) {
		}
	}
}
