/*
 * Tests Auditing end to end by pointing it at a UDP socket on the loopback address, which serves
 * as the audit record repository. Each test calls public log methods, then receive() takes the
 * next datagram, checks the syslog header, strips it and parses the XML, so that xpath() and
 * object() can check single values. A fresh socket and Auditing are made before each test, and the
 * socket is closed after it, so messages never carry over from one test to the next. One test runs
 * its own TLS server instead, and one shows that an Auditing with an empty host sends nothing.
 */
package com.renvorio.pacs.auditing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvorio.pacs.tools.ComputerName;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.dcm4che3.audit.AuditMessage;
import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
import org.dcm4che3.net.Connection;
import org.dcm4che3.net.audit.AuditLogger;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Points Auditing at a UDP socket on this machine and checks the XML of the syslog messages that
 * arrive there.
 */
class AuditingTest {

	/**
	 * Every instance built by instance() gets this SOP Class UID, and the XPath checks filter on
	 * it.
	 */
	private static final String CT_IMAGE = "1.2.840.10008.5.1.4.1.1.2";

	private DatagramSocket repository;
	private Auditing auditing;

	@BeforeEach
	void openRepository() throws Exception {
		// Port 0 lets the system choose a free port, which is then handed to Auditing; delivery
		// needs "localhost" to resolve to this same loopback address.
		repository = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		// A message that never arrives makes receive() throw after five seconds instead of hanging
		// the test.
		repository.setSoTimeout(5000);
		auditing = new Auditing("VIEWER", "localhost", repository.getLocalPort(), Connection.Protocol.SYSLOG_UDP);
	}

	@AfterEach
	void closeRepository() {
		repository.close();
	}

	@Test
	void applicationStartAndUserLogin() throws Exception {
		// The positional checks below depend on the order in which the message lists its
		// participants: the operating system user first, then the given host name.
		auditing.logApplicationStartup("viewer-host");
		Document start = receive();
		assertEquals("110100", xpath(start, "EventIdentification/EventID/@csd-code"));
		assertEquals("110120", xpath(start, "EventIdentification/EventTypeCode/@csd-code"));
		assertEquals(System.getProperty("user.name"), xpath(start, "ActiveParticipant[1]/@UserID"));
		assertEquals("viewer-host", xpath(start, "ActiveParticipant[2]/@UserID"));
		assertEquals(ComputerName.getComputerId(), xpath(start, "AuditSourceIdentification/@AuditSourceID"));

		// The process participant is found by its role code and the user by UserIsRequestor, so
		// these checks do not depend on participant order.
		auditing.logUserAuthentication("jdoe", "Jane Doe", true);
		Document login = receive();
		assertEquals("110114", xpath(login, "EventIdentification/EventID/@csd-code"));
		assertEquals("110122", xpath(login, "EventIdentification/EventTypeCode/@csd-code"));
		assertEquals(AuditLogger.processID(), xpath(login, "ActiveParticipant[RoleIDCode/@csd-code='110150']/@UserID"));
		assertEquals("jdoe", xpath(login, "ActiveParticipant[@UserIsRequestor='true']/@UserID"));
		assertEquals("Jane Doe", xpath(login, "ActiveParticipant[@UserID='jdoe']/@UserName"));
	}

	/**
	 * The repository's certificate is trusted only through the trust manager handed over after
	 * construction.
	 */
	@Test
	void tlsUsesTheTrustManagerSetAfterConstruction(@TempDir Path dir) throws Exception {
		// The keytool of the running JDK writes a fresh self-signed RSA key pair, and exit code 0
		// shows the store was written.
		String store = dir.resolve("repository.p12").toString();
		char[] password = "changeit".toCharArray();
		Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
				"-genkeypair", "-alias", "repository", "-keyalg", "RSA", "-dname", "CN=localhost", "-keystore", store,
				"-storetype", "PKCS12", "-storepass", "changeit").inheritIO().start();
		assertEquals(0, keytool.waitFor());
		// The same store gives the server its key and gives Auditing its trust, so the self-signed
		// certificate is trusted only through the manager set below.
		KeyStore keyStore = KeyStore.getInstance(new File(store), password);
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, password);
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(keyStore);
		SSLContext context = SSLContext.getInstance("TLS");
		// The server needs only keys, so a null trust manager and a null random source leave the
		// JSSE defaults in place.
		context.init(keys.getKeyManagers(), null, null);
		try (ServerSocket server = context.getServerSocketFactory().createServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// accept() gives up after five seconds, so a client that never connects fails the
			// test.
			server.setSoTimeout(5000);
			// Accepting and reading run on another thread so that this thread can send;
			// readAllBytes reads until end of stream, so the future completes only when the sender
			// closes its side of the connection.
			CompletableFuture<String> received = CompletableFuture.supplyAsync(() -> {
				try (Socket socket = server.accept()) {
					return new String(socket.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
				} catch (IOException e) {
					// A supplier can't throw a checked exception, so the exception is wrapped;
					// get() then reports it as an ExecutionException.
					throw new UncheckedIOException(e);
				}
			});
			Auditing tls = new Auditing("VIEWER", "localhost", server.getLocalPort(), Connection.Protocol.SYSLOG_TLS);
			// No key manager is given, so the client presents no certificate of its own.
			tls.setTLSEnabled(trust.getTrustManagers()[0], null);
			tls.logApplicationStartup("viewer-host");
			// The host name can be found only if the TLS handshake succeeded and the message was
			// decrypted.
			assertTrue(received.get(10, TimeUnit.SECONDS).contains("viewer-host"));
		}
	}

	@Test
	void studyUsedNamesEachStudyWithItsInstancesAndEachPatientOnce() throws Exception {
		auditing.logStudyUsed(List.of(instance("1.2.3.1", "1.2.3.1.1"), instance("1.2.3.2", "1.2.3.2.1")));
		Document doc = receive();
		assertEquals("110103", xpath(doc, "EventIdentification/EventID/@csd-code"));
		assertEquals("R", xpath(doc, "EventIdentification/@EventActionCode"));
		assertEquals("P1", xpath(doc, "ParticipantObjectIdentification[3]/@ParticipantObjectID"));
		// XPath gives an empty string for a missing node, so this shows that the shared patient
		// appears only once.
		assertEquals("", xpath(doc, "ParticipantObjectIdentification[4]/@ParticipantObjectID"));
		assertEquals("1.2.3.1.1", xpath(doc, "ParticipantObjectIdentification[@ParticipantObjectID='1.2.3.1']"
				+ "/SOPClass[@UID='" + CT_IMAGE + "']/Instance/@UID"));
		assertEquals("1.2.3.2.1", xpath(doc, "ParticipantObjectIdentification[@ParticipantObjectID='1.2.3.2']"
				+ "/SOPClass[@UID='" + CT_IMAGE + "']/Instance/@UID"));
		assertEquals("Doe^Jane", xpath(doc, "ParticipantObjectIdentification[@ParticipantObjectID='P1']/ParticipantObjectName"));
	}

	@Test
	void customError() throws Exception {
		auditing.logCustomError("Hanging protocol", "could not be read");
		Document doc = receive();
		// The reason is carried as the outcome description.
		assertEquals("12", xpath(doc, "EventIdentification/@EventOutcomeIndicator"));
		assertEquals("could not be read", xpath(doc, "EventIdentification/EventOutcomeDescription"));
		// The code system name is read by reflection from the private static constant, so the test
		// follows that constant without copying its value; renaming the field throws
		// NoSuchFieldException.
		Field codeSystemName = Auditing.class.getDeclaredField("CUSTOM_EVENTID__CodeSystemName");
		codeSystemName.setAccessible(true);
		assertEquals(codeSystemName.get(null), xpath(doc, "EventIdentification/EventID/@codeSystemName"));
		assertEquals("Hanging protocol", xpath(doc, "ParticipantObjectIdentification/ParticipantObjectName"));
	}

	@Test
	void permissionModificationAndRoleConfiguration() throws Exception {
		auditing.logPermissionModification("Radiologist", "studies/delete", "granted");
		Document permission = receive();
		assertEquals("U", xpath(permission, "EventIdentification/@EventActionCode"));
		assertEquals("110137", xpath(permission, "EventIdentification/EventTypeCode/@csd-code"));
		// The participant with this role code carries the repository host that was given to the
		// constructor.
		assertEquals("localhost", xpath(permission, "ActiveParticipant[RoleIDCode/@csd-code='110152']/@UserID"));
		// Each argument becomes a participant object whose ID is a fixed label and whose name is
		// the value; object() looks it up by that label.
		assertEquals("Radiologist", object(permission, "role"));
		assertEquals("studies/delete", object(permission, "path"));
		assertEquals("granted", object(permission, "permission"));

		auditing.logRoleConfiguration("assign", "Radiologist", "Technician");
		Document roles = receive();
		assertEquals("110136", xpath(roles, "EventIdentification/EventTypeCode/@csd-code"));
		assertEquals("assign", object(roles, "action"));
		// The varargs roles are labelled from 1 in order: role1, role2.
		assertEquals("Radiologist", object(roles, "role1"));
		assertEquals("Technician", object(roles, "role2"));
	}

	@Test
	void dicomSendAfterSetCallingAET() throws Exception {
		// The calling AE title is set first; the local participant's UserID below comes from it,
		// even though local host, address and AE title are passed as null.
		auditing.setCallingAET("VIEWER_AE");
		auditing.logBeginSendDICOMInstances("pacs-host", "pacs-address", "PACS_AE", null, null, null,
				List.of(instance("1.2.3.1", "1.2.3.1.1")));
		Document doc = receive();
		assertEquals("110102", xpath(doc, "EventIdentification/EventID/@csd-code"));
		// The remote AE title is carried in AlternativeUserID with an "AETITLES=" prefix, not in
		// UserID.
		assertEquals("AETITLES=PACS_AE", xpath(doc, "ActiveParticipant[RoleIDCode/@csd-code='110152']/@AlternativeUserID"));
		assertEquals("VIEWER_AE", xpath(doc, "ActiveParticipant[RoleIDCode/@csd-code='110153']/@UserID"));
		assertEquals("true", xpath(doc, "ActiveParticipant[RoleIDCode/@csd-code='110153']/@UserIsRequestor"));
		assertEquals("1.2.3.1", xpath(doc, "ParticipantObjectIdentification[1]/@ParticipantObjectID"));
	}

	@Test
	void emptyHostSendsNothing() throws Exception {
		// The no-argument constructor uses the configured default host.
		assertFalse(new Auditing().isUseable(), "the configured default host is empty");
		Auditing off = new Auditing("VIEWER", "", repository.getLocalPort(), Connection.Protocol.SYSLOG_UDP);
		assertFalse(off.isUseable());
		// Both Auditing objects target the same port, so if this call had sent anything, the next
		// receive() would return it instead of the custom error.
		off.logApplicationStartup("viewer-host");

		auditing.logCustomError("next", "the first to arrive");
		assertEquals("the first to arrive", xpath(receive(), "EventIdentification/EventOutcomeDescription"));
	}

	@Test
	void buildOnlyMessagesAreSentByLogAuditMessage() throws Exception {
		// The calling AE title is needed by logSendedDICOMInstances below.
		auditing.setCallingAET("VIEWER_AE");
		List<Attributes> items = List.of(instance("1.2.3.1", "1.2.3.1.1"));
		// These three calls only build messages; nothing reaches the socket until logAuditMessage
		// sends each one with outcome "4".
		AuditMessage export = auditing.logDataExport(items, "viewer", "DVD");
		AuditMessage imported = auditing.logDataImport(items, "CD", "viewer");
		AuditMessage sent = auditing.logSendedDICOMInstances("pacs-host", null, "PACS_AE", null, null, null,
				items, 1500L);
		auditing.logAuditMessage(export, "4");
		auditing.logAuditMessage(imported, "4");
		auditing.logAuditMessage(sent, "4");

		// The checks assume the three datagrams arrive in the order they were sent.
		Document first = receive();
		assertEquals("110106", xpath(first, "EventIdentification/EventID/@csd-code"));
		assertEquals("4", xpath(first, "EventIdentification/@EventOutcomeIndicator"));
		assertEquals("110107", xpath(receive(), "EventIdentification/EventID/@csd-code"));
		Document third = receive();
		assertEquals("110104", xpath(third, "EventIdentification/EventID/@csd-code"));
		// A transfer time of 1500 becomes the last participant object, with ID "1500 ms".
		assertEquals("1500 ms", xpath(third, "ParticipantObjectIdentification[last()]/@ParticipantObjectID"));
	}

	/**
	 * Every instance has patient P1 Doe^Jane and the CT class, so any list of instances shares one
	 * patient.
	 */
	private static Attributes instance(String studyUID, String sopInstanceUID) {
		Attributes attrs = new Attributes();
		attrs.setString(Tag.StudyInstanceUID, VR.UI, studyUID);
		attrs.setString(Tag.SOPClassUID, VR.UI, CT_IMAGE);
		attrs.setString(Tag.SOPInstanceUID, VR.UI, sopInstanceUID);
		attrs.setString(Tag.PatientID, VR.LO, "P1");
		attrs.setString(Tag.PatientName, VR.PN, "Doe^Jane");
		return attrs;
	}

	/**
	 * The audit message of the next syslog message that arrives.
	 */
	private Document receive() throws Exception {
		// No UDP payload can exceed 65536 bytes, so a message is never cut off.
		DatagramPacket packet = new DatagramPacket(new byte[65536], 65536);
		repository.receive(packet);
		String syslog = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
		// The assertion message is the whole syslog text, so a failure shows what arrived; the
		// check requires the fixed header prefix and the application name given to the
		// constructor.
		assertTrue(syslog.startsWith("<85>1 ") && syslog.contains(" VIEWER "), syslog);
		// The XML begins after syslog's byte order mark before a UTF-8 body; without the mark,
		// indexOf gives -1 and the whole text, header included, fails to parse.
		String xml = syslog.substring(syslog.indexOf('\uFEFF') + 1);
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}

	private static String xpath(Document doc, String path) throws Exception {
		// Paths are relative to the AuditMessage root; evaluate returns the string value of the
		// first match, or "" when nothing matches.
		return XPathFactory.newInstance().newXPath().evaluate("/AuditMessage/" + path, doc);
	}

	private static String object(Document doc, String id) throws Exception {
		// Participant objects labelled by ID hold their value in ParticipantObjectName.
		return xpath(doc, "ParticipantObjectIdentification[@ParticipantObjectID='" + id + "']/ParticipantObjectName");
	}
}
