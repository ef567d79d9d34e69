package com.renvorio.pacs.login;

import com.renvorio.pacs.config.ConfigurationProviderFactory;

/**
 * Stands in for the sign-in, which the viewer does not have: gives who is logged in, and to which
 * server. The logged-in user is the operating-system user; the server is the host named by the
 * configuration key login.host.
 */
public class URLProviderFactory {

	private static final URLProvider provider = new URLProvider();

	public static URLProvider getProvider() {
		return provider;
	}

	public static class URLProvider {

		public LoginInformation getLoginInformation() {
			return new LoginInformation(System.getProperty("user.name"));
		}

		/**
		 * The host of the server, or null when none is configured.
		 */
		public String getHost() {
			return ConfigurationProviderFactory.getConfig().getNode("login").getString("host");
		}
	}

	public static class LoginInformation {

		private final String userID;

		LoginInformation(String userID) {
			this.userID = userID;
		}

		public String getUserID() {
			return userID;
		}
	}
}
