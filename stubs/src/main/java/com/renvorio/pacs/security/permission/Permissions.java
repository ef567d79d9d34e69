/*
 * Stand-in for the client of the user rights that the sign-in server grants (the server cannot be
 * had, and the viewer has no sign-in): it grants no right, so every job behind a right stops
 * there.
 */
package com.renvorio.pacs.security.permission;

public class Permissions {

	private static final Permissions INSTANCE = new Permissions();

	public static Permissions getInstance() {
		return INSTANCE;
	}

	/**
	 * Whether the user has the right; the stand-in grants none.
	 */
	public boolean isAllowed(String permission) {
		return false;
	}
}
