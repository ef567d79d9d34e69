package com.renvorio.pacs.tools;

import com.renvorio.pacs.logging.ALogger;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Names this computer.
 */
public class ComputerName {

	private static final ALogger LOG = ALogger.getLogger(ComputerName.class);

	/**
	 * The host name of this computer, or null when it cannot be found.
	 */
	public static String getComputerId() {
		try {
			return InetAddress.getLocalHost().getHostName();
		}
		catch (UnknownHostException e) {
			LOG.warn("The host name of this computer is unknown", e);
			return null;
		}
	}
}
