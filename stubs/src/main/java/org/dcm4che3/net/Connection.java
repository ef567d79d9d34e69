/*
 * Stand-in for dcm4che's org.dcm4che3.net.Connection (dcm4che is not served by a registry): a
 * network end of a device, with its host, port and protocol.
 */
package org.dcm4che3.net;

public class Connection {

	public enum Protocol {
		SYSLOG_UDP, SYSLOG_TLS
	}

	private final String commonName;
	private final String hostname;
	private final int port;
	private Protocol protocol;
	private String clientBindAddress;

	public Connection(String commonName, String hostname, int port) {
		this.commonName = commonName;
		this.hostname = hostname;
		this.port = port;
	}

	public String getHostname() {
		return hostname;
	}

	public int getPort() {
		return port;
	}

	public Protocol getProtocol() {
		return protocol;
	}

	public void setProtocol(Protocol protocol) {
		this.protocol = protocol;
	}

	/**
	 * The local address that a connection from this end binds to.
	 */
	public String getClientBindAddress() {
		return clientBindAddress;
	}

	public void setClientBindAddress(String clientBindAddress) {
		this.clientBindAddress = clientBindAddress;
	}

	@Override
	public String toString() {
		return commonName + " " + protocol + " " + hostname + ":" + port;
	}
}
