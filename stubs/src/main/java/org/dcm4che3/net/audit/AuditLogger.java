/*
 * Stand-in for dcm4che's org.dcm4che3.net.audit.AuditLogger (dcm4che is not served by a registry):
 * writes an audit message as XML and sends it as one RFC 5424 syslog message to the audit record
 * repository, through the repository's first connection whose protocol one of the logger's
 * connections speaks: a UDP datagram for SYSLOG_UDP, or an RFC 5425 framed message over a TLS socket
 * for SYSLOG_TLS, with the trust and key managers of the repository's device when it has them.
 */
package org.dcm4che3.net.audit;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.dcm4che3.audit.AuditMessage;
import org.dcm4che3.net.Connection;
import org.dcm4che3.net.Device;
import org.dcm4che3.net.DeviceExtension;
import org.dcm4che3.net.IncompatibleConnectionException;

public class AuditLogger extends DeviceExtension {

	/** Facility 10 (security/authorization), severity 5 (notice). */
	private static final int PRIORITY = 10 * 8 + 5;
	private static final String MESSAGE_ID = "IHE+RFC-3881";
	private static final String BOM = "\uFEFF";

	private final List<Connection> connections = new ArrayList<>();
	private String applicationName;
	private boolean formatXML;
	private Device auditRecordRepositoryDevice;
	private boolean auditLoggerInstalled;

	/**
	 * Nothing here asks for the default logger.
	 */
	public static void setDefaultLogger(AuditLogger logger) {
	}

	/**
	 * The ID of this process.
	 */
	public static String processID() {
		return String.valueOf(ProcessHandle.current().pid());
	}

	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	/**
	 * Whether the XML is indented.
	 */
	public void setFormatXML(boolean formatXML) {
		this.formatXML = formatXML;
	}

	/**
	 * Not kept: the program's messages name their audit source themselves.
	 */
	public void setAuditSourceTypeCodes(String... auditSourceTypeCodes) {
	}

	public void setAuditRecordRepositoryDevice(Device auditRecordRepositoryDevice) {
		this.auditRecordRepositoryDevice = auditRecordRepositoryDevice;
	}

	/**
	 * A logger that is not installed writes nothing.
	 */
	public void setAuditLoggerInstalled(boolean auditLoggerInstalled) {
		this.auditLoggerInstalled = auditLoggerInstalled;
	}

	public void addConnection(Connection connection) {
		connections.add(connection);
	}

	/**
	 * Sends the message, stamped with the given time in the syslog header.
	 */
	public void write(Calendar timeStamp, AuditMessage message)
			throws IncompatibleConnectionException, GeneralSecurityException, IOException {
		if (!auditLoggerInstalled) return;
		AuditRecordRepository repository = auditRecordRepositoryDevice.getDeviceExtension(AuditRecordRepository.class);
		for (Connection remote : repository.getConnections()) {
			for (Connection local : connections) {
				if (local.getProtocol() == remote.getProtocol()) {
					send(local, remote, toSyslog(timeStamp, message));
					return;
				}
			}
		}
		throw new IncompatibleConnectionException("No connection of the audit logger " + connections
				+ " matches one of the audit record repository " + auditRecordRepositoryDevice);
	}

	private byte[] toSyslog(Calendar timeStamp, AuditMessage message) throws IOException {
		String time = DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(
				ZonedDateTime.ofInstant(timeStamp.toInstant(), timeStamp.getTimeZone().toZoneId()));
		String header = "<" + PRIORITY + ">1 " + time + " " + InetAddress.getLocalHost().getHostName() + " "
				+ (applicationName == null || applicationName.isEmpty() ? "-" : applicationName) + " "
				+ processID() + " " + MESSAGE_ID + " - ";
		return (header + BOM + message.toXML(formatXML)).getBytes(StandardCharsets.UTF_8);
	}

	private void send(Connection local, Connection remote, byte[] syslog) throws GeneralSecurityException, IOException {
		InetSocketAddress bindAddress = new InetSocketAddress(local.getClientBindAddress(), 0);
		if (remote.getProtocol() == Connection.Protocol.SYSLOG_UDP) {
			try (DatagramSocket socket = new DatagramSocket(bindAddress)) {
				socket.send(new DatagramPacket(syslog, syslog.length, InetAddress.getByName(remote.getHostname()),
						remote.getPort()));
			}
			return;
		}
		KeyManager km = auditRecordRepositoryDevice.getKeyManager();
		TrustManager tm = auditRecordRepositoryDevice.getTrustManager();
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(km == null ? null : new KeyManager[] { km }, tm == null ? null : new TrustManager[] { tm }, null);
		try (SSLSocket socket = (SSLSocket) context.getSocketFactory().createSocket()) {
			socket.bind(bindAddress);
			socket.connect(new InetSocketAddress(remote.getHostname(), remote.getPort()));
			OutputStream out = socket.getOutputStream();
			// RFC 5425 octet counting: the length of the message, a space, the message
			out.write((syslog.length + " ").getBytes(StandardCharsets.US_ASCII));
			out.write(syslog);
			out.flush();
		}
	}
}
