/*
 * Stand-in for dcm4che's org.dcm4che3.net.IncompatibleConnectionException (dcm4che is not served by
 * a registry): no connection of one end speaks the protocol of the other.
 */
package org.dcm4che3.net;

public class IncompatibleConnectionException extends Exception {

	private static final long serialVersionUID = 1L;

	public IncompatibleConnectionException(String message) {
		super(message);
	}
}
