package com.renvorio.pacs.impaxee;

import com.renvorio.pacs.login.URLProviderFactory;

import org.dcm4che3.data.PersonName;

/**
 * The user of the viewer.
 */
public class User {

	/**
	 * The logged-in user's name as a DICOM person name.
	 */
	public static String getUserName() {
		return URLProviderFactory.getProvider().getLoginInformation().getUserID();
	}

	public static PersonName getUserNameAsPN() {
		return new PersonName(getUserName());
	}
}
