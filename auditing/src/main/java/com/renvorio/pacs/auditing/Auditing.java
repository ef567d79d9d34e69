/*
 * Builds DICOM audit messages with the dcm4che audit library and sends them as XML over syslog to
 * an audit record repository. The constructors take a host, port and protocol, either from the
 * auditing configuration node or from arguments. init wires a repository device, its connection
 * and a local client connection into the AuditLogger, and sets useable only when all of that
 * succeeds. Methods that send check useable, fill in the event and participants, and pass the
 * message to sendAuditMessage, which adds the audit source and the requestor before writing. Other
 * methods only build and return a message, which the caller later sends through logAuditMessage
 * with an outcome.
 */
package com.renvorio.pacs.auditing;

import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.login.URLProviderFactory;
import com.renvorio.pacs.tools.ComputerName;

import java.io.IOException;
import java.net.InetAddress;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import javax.net.ssl.KeyManager;
import javax.net.ssl.TrustManager;

import org.dcm4che3.audit.ActiveParticipant;
import org.dcm4che3.audit.AuditMessage;
import org.dcm4che3.audit.AuditMessages;
import org.dcm4che3.audit.AuditSourceIdentification;
import org.dcm4che3.audit.EventID;
import org.dcm4che3.audit.EventIdentification;
import org.dcm4che3.audit.ParticipantObjectIdentification;
import org.dcm4che3.data.Attributes;
import org.dcm4che3.net.Connection;
import org.dcm4che3.net.Device;
import org.dcm4che3.net.IncompatibleConnectionException;
import org.dcm4che3.net.audit.AuditLogger;
import org.dcm4che3.net.audit.AuditRecordRepository;

public class Auditing implements IAuditing {

	private static final ALogger LOG = ALogger.getLogger(Auditing.class);

	/**
	 * Application name given to the AuditLogger by the no-argument constructor; the other
	 * constructor takes its name as an argument instead.
	 */
	private static final String APPLICATION_NAME = "IMPAX_EE";

	private static final String APPLICATION_CODE_SYSTEM_NAME = "IMPAXEE";
	private static final String APPLICATION_DISPLAY_NAME = "ImpaxEE";

	/**
	 * Event ID code, code system name and display name used only by logCustomError, which builds
	 * its EventID by hand from these three values.
	 */
	private static final String CUSTOM_EVENTID_CODE = "AGFA99999";
	private static final String CUSTOM_EVENTID__CodeSystemName = "AGFA_IMPAXEE_ERROR";
	private static final String CUSTOM_EVENTID__DisplayName = "Agfa ImpaxEE Error";

	/**
	 * Fallbacks for the participant object ID and name in logCustomError when customObjectName is
	 * null.
	 */
	private static final String CustomParticipantObject_Id = "Custom ImpaxEE Error";
	private static final String CustomParticipantObject_Name = "Custom ImpaxEE Error";
	
	/**
	 * Code triple for the participant object ID type that logCustomError sets on its single
	 * participant object.
	 */
	private static final String CustomParticipantObject_TypeCode_Code = "CUSTOM_IMPAXEE_ERROR_99999";
	private static final String CustomParticipantObject_TypeCode_CodeSystemName = "CUSTOM_IMPAXEE_ERROR_99999";
	private static final String CustomParticipantObject_TypeCode_DisplayName = "Custom ImpaxEE Error";
	
	/**
	 * ID type code of the extra participant object that logSendedDICOMInstances adds when an
	 * overall transfer time is given.
	 */
	private static final AuditMessages.ParticipantObjectIDTypeCode OVERALL_TIME_PARTICIPANT_OBJECT_ID_TYPE_CODE = new AuditMessages.ParticipantObjectIDTypeCode("1001001", 
			APPLICATION_DISPLAY_NAME, "Overall Transfer Time");

	/**
	 * Null until setCallingAET runs, which always sets a one-element array. It is the fallback
	 * local AE title and the requestor test in send messages, and the host participant's
	 * alternative user ID in start and stop messages.
	 */
	private String[] callingAETs = null;
	/** true if the audit message can be created */
	private boolean useable = false;

	/**
	 * Cached once in init from the login information, the dcm4che process ID and the computer ID;
	 * sendAuditMessage puts them into the requestor participant and audit source of every message
	 * it sends.
	 */
	private String userID;
	private String processID;
	private String computerName;

	/** when the application is in emergency mode this boolean is true*/
	private boolean emergencyMode;

	/**
	 * Writes the messages; init configures it and attaches it as a device extension to arr, so
	 * writes go out through that device's connections.
	 */
	private AuditLogger audit = new AuditLogger();
	/**
	 * TLS material kept for init and stored again by setTLSEnabled; both stay null unless
	 * setTLSEnabled is called.
	 */
	private TrustManager tm = null;
	private KeyManager km = null;
	/**
	 * Repository device, created in init only after the host resolves; it stays null otherwise,
	 * which is why setTLSEnabled checks it before use.
	 */
	private Device arr = null;

	public Auditing() {
		audit.setApplicationName(APPLICATION_NAME);

		// The port is read as a long and cast to int, so a configured value outside the int range
		// wraps.
		IConfigurationProvider node = ConfigurationProviderFactory.getConfig().getNode("auditing");
		String host = node.getString("host");
		int port = (int) node.getLong("port");
		String protocol = node.getString("protocol");
		
		// Only the text UDP, in any letter case, picks syslog over UDP; any other value, such as
		// TCP or TLS, picks syslog over TLS.
		Connection.Protocol pro = Connection.Protocol.SYSLOG_UDP;
		if(!protocol.equalsIgnoreCase("UDP")) {
			pro = Connection.Protocol.SYSLOG_TLS;
		}
		
		init(host, port, pro);		
	}
	
	public Auditing(String appName, String host, int port, Connection.Protocol protocol) {
		audit.setApplicationName(appName);
		
		init(host, port, protocol);
	}

	private void init(String host, int port, Connection.Protocol protocol) {
		// Setting this logger as the dcm4che default is static, so each newly built Auditing,
		// including one from createAlternativeAuditing, replaces the default set by the one before
		// it.
		audit.setFormatXML(true);
		AuditLogger.setDefaultLogger(audit);

		userID = getUserID();
		processID = AuditLogger.processID();
		computerName = getComputerName();

		// A host written with a port, such as pacs:514, is cut to pacs; the port always comes from
		// the port argument.
		if (host.contains(":")) {
			host = host.substring(0, host.indexOf(':'));
			LOG.info("Incorrect host, port information cutted out.");
		}
		// An empty host leaves useable false, so every method that checks it returns without
		// sending.
		if (host.length() > 0) {
			try {

				// fails if the configured host cannot be resolved
				InetAddress.getByName(host);

				// The device holds two connections: arrCon points at the repository host and port,
				// and localCon, with port -1 and bound to any local address, is the outgoing side
				// the logger uses. Both get the same protocol so the logger can pair them when
				// writing.
				arr = new Device("ARR");
				AuditRecordRepository auditRecordRepository = new AuditRecordRepository();
				arr.addDeviceExtension(auditRecordRepository);
				Connection arrCon = new Connection("audit", host, port);

				arrCon.setProtocol(protocol);

				Connection localCon = new Connection("audit-udp", "localhost", -1);
				localCon.setClientBindAddress("0.0.0.0");
				localCon.setProtocol(protocol);

				arr.addConnection(localCon);
				arr.addConnection(arrCon);
				auditRecordRepository.addConnection(arrCon);

				// TLS material given later through setTLSEnabled is installed on arr directly
				// there.
				if(tm != null)
					arr.setTrustManager(tm);
				if(km != null)
					arr.setKeyManager(km);

				arr.addDeviceExtension(audit);
				audit.addConnection(localCon);
				audit.setAuditSourceTypeCodes(new String[] { "4" });
				audit.setAuditRecordRepositoryDevice(arr);

				// useable turns true only after every step above has succeeded; any exception,
				// including an unresolvable host, lands in the catch and leaves it false.
				useable = true;
				audit.setAuditLoggerInstalled(true);
			}
			catch (Exception e) {
				useable = false;
				LOG.error("AuditLogger instantiation failed: Configured host not resolvable!", e);
			}
		}
		else {
			useable = false;
			LOG.warn("Not sending Syslog packages as target a localhost");
		}
	}

	@Override
	public void setTLSEnabled(TrustManager tm, KeyManager km) {
		this.tm = tm;
		this.km = km;
		if (arr != null) {
			arr.setTrustManager(tm);
			arr.setKeyManager(km);
		}
	}
	
	@Override
	public boolean isUseable() {
		return useable;
	}

	@Override
	public boolean isEmergencyModeEnabled() {
		return emergencyMode;
	}
	
	@Override
	public void setEmergencyModeEnabled(boolean value) {
		this.emergencyMode = value;
	}

	@Override
	public void logApplicationShutdown(String hostname) {
		logApplicationActivity(hostname, false);
	}

	@Override
	public void logApplicationStartup(String hostname) {
		logApplicationActivity(hostname, true);
	}
	
	@Override
	public void logStudyUsed(List<? extends Attributes> items) {
		if(!useable)
			return;
		
		try {
			AuditMessage msg = new AuditMessage();
			EventIdentification ei = AuditMessages.createEventIdentification(AuditMessages.EventID.DICOMInstancesAccessed, AuditMessages.EventActionCode.Read, 
					Calendar.getInstance(), AuditMessages.EventOutcomeIndicator.Success, null);			
			if(isEmergencyModeEnabled()) {
				ei.getEventTypeCode().add(AuditMessages.EventTypeCode.UseOfRestrictedFunction);
			}			
			msg.setEventIdentification(ei);
			
			addReferencedData(items, msg);		
			sendAuditMessage(msg);
		}
		catch (Exception e) {
			LOG.error("Study used logging failed", e);
		}
	}

	/**
	 * Shared by start-up and shutdown; the flag picks the ApplicationStart or ApplicationStop
	 * event type. The operating-system user becomes a requestor participant, and sendAuditMessage
	 * then adds a second requestor from the cached user ID.
	 */
	private void logApplicationActivity(String hostname, boolean startup) {
		if(!useable)
			return;

		AuditMessage msg = new AuditMessage();

		EventIdentification ei = AuditMessages.createEventIdentification(AuditMessages.EventID.ApplicationActivity, 
				AuditMessages.EventActionCode.Execute, null, AuditMessages.EventOutcomeIndicator.Success, null);
		ei.getEventTypeCode().add(startup ? AuditMessages.EventTypeCode.ApplicationStart : AuditMessages.EventTypeCode.ApplicationStop);
		msg.setEventIdentification(ei);

		String userName = System.getProperty("user.name");

		ActiveParticipant userNAP = new ActiveParticipant();
		userNAP.setUserID(userName);
		userNAP.setUserIsRequestor(true);
		msg.getActiveParticipant().add(userNAP);

		ActiveParticipant hostNAP = new ActiveParticipant();
		hostNAP.setUserID(hostname);
		if (getCallingAETs() != null)  hostNAP.setAlternativeUserID(AuditMessages.alternativeUserIDForAETitle(getCallingAETs()));
		msg.getActiveParticipant().add(hostNAP);

		sendAuditMessage(msg);
	}

	@Override
	public void logBeginSendDICOMInstances(String hostname, String ip, String calledAET, String localHost, 
			String localIP, String localAET, List<? extends Attributes> items) {
		if(!useable)
			return;

		AuditMessage msg = createDICOMSendAuditMessage(AuditMessages.EventID.BeginTransferringDICOMInstances, hostname, 
				ip, calledAET, localHost, localIP, localAET);
		addReferencedData(items, msg);
		sendAuditMessage(msg);
	}

	@Override
	public void logNodeAuthenticationFailure(String ipAddress, String port) {
		if(!useable)
			return;

		AuditMessage msg = new AuditMessage();
		EventIdentification ei = AuditMessages.createEventIdentification(AuditMessages.EventID.SecurityAlert, AuditMessages.EventActionCode.Execute, 
				null, AuditMessages.EventOutcomeIndicator.MinorFailure, null);
		ei.getEventTypeCode().add(AuditMessages.EventTypeCode.NodeAuthentication);
		msg.setEventIdentification(ei);

		ActiveParticipant participant = new ActiveParticipant();
		participant.setNetworkAccessPointID(ipAddress);
		participant.setUserID(ipAddress);
		participant.setUserName(port);
		msg.getActiveParticipant().add(participant);

		sendAuditMessage(msg);
	}
	
	@Override
	public AuditMessage logSendedDICOMInstances(String remoteHost, String remoteIP, String remoteAET, 
			String localHost, String localIP, String localAET, List<? extends Attributes> items) {
		return logSendedDICOMInstances(remoteHost, remoteIP, remoteAET, localHost, localIP, localAET, 
				items, null);
	}

	@Override
	public AuditMessage logSendedDICOMInstances(String remoteHost, String remoteIP, String remoteAET, 
			String localHost, String localIP, String localAET, List<? extends Attributes> items, 
			Long overallTransferTimeMillis) {		
		ReferencedData referencedData = prepareReferencedData(items);
		AuditMessage msg = createDICOMSendAuditMessage(AuditMessages.EventID.DICOMInstancesTransferred, remoteHost, 
				remoteIP, remoteAET, localHost, localIP, localAET);
		referencedData.addToMessage(msg);
		
		if(overallTransferTimeMillis != null) {
			ParticipantObjectIdentification jobPoi = new ParticipantObjectIdentification();
			jobPoi.setParticipantObjectID(overallTransferTimeMillis + " ms");
			jobPoi.setParticipantObjectIDTypeCode(OVERALL_TIME_PARTICIPANT_OBJECT_ID_TYPE_CODE);
			jobPoi.setParticipantObjectTypeCode(AuditMessages.ParticipantObjectTypeCode.SystemObject);
			jobPoi.setParticipantObjectTypeCodeRole(AuditMessages.ParticipantObjectTypeCodeRole.Report);
			msg.getParticipantObjectIdentification().add(jobPoi);
		}
		
		return msg;
	}

	/**
	 * Builds a success event and two participants: the remote side as destination and the local
	 * side as source.
	 */
	private AuditMessage createDICOMSendAuditMessage(AuditMessages.EventID eventID, String hostname, String ip, 
			String calledAET, String localHost, String localIP, String localAET) {
		AuditMessage msg = new AuditMessage();

		EventIdentification ei = AuditMessages.createEventIdentification(eventID, AuditMessages.EventActionCode.Execute, 
				null, AuditMessages.EventOutcomeIndicator.Success, null);
		if(isEmergencyModeEnabled()) {
			ei.getEventTypeCode().add(AuditMessages.EventTypeCode.UseOfRestrictedFunction);
		}		
		msg.setEventIdentification(ei);

		ActiveParticipant destinationAP = new ActiveParticipant();
		destinationAP.setUserID(hostname);
		destinationAP.setAlternativeUserID(AuditMessages.alternativeUserIDForAETitle(new String[] { calledAET }));
		destinationAP.setNetworkAccessPointID(ip);
		destinationAP.getRoleIDCode().add(AuditMessages.RoleIDCode.Destination);
		msg.getActiveParticipant().add(destinationAP);

		// A null localAET falls back to the first calling AE title, so setCallingAET must have run
		// before this point; callingAETs is also read below even when localAET is given.
		localAET = localAET != null ? localAET : callingAETs[0];
		
		ActiveParticipant sourceAP = new ActiveParticipant();
		// Without localHost the AE title stands in as user ID, and without localIP the cached
		// computer name becomes the network access point.
		sourceAP.setUserID(localHost != null ? localHost : localAET);
		sourceAP.setNetworkAccessPointID(localIP != null ? localIP : computerName);
		sourceAP.setAlternativeUserID(AuditMessages.alternativeUserIDForAETitle(new String[] { localAET }));
		sourceAP.getRoleIDCode().add(AuditMessages.RoleIDCode.Source);
		
		// The source is marked as requestor only when the local AE title equals the one set by
		// setCallingAET. For example, after setCallingAET("WS1") and a null localAET, the source
		// uses WS1 and is the requestor.
		if(Arrays.asList(callingAETs).contains(localAET)) {
			sourceAP.setUserIsRequestor(true);
		}
		msg.getActiveParticipant().add(sourceAP);

		return msg;
	}

	@Override
	public AuditMessage logDataExportToPerson(List<? extends Attributes> items, String depName, 
			String loginID, String hostName) {
		AuditMessage msg = new AuditMessage();

		ActiveParticipant userAP = new ActiveParticipant();
		userAP.setUserID(depName);
		userAP.setUserName(loginID);
		userAP.setNetworkAccessPointID(hostName);
		msg.getActiveParticipant().add(userAP);			

		return logDataExportImpl(items, msg);
	}

	/**
	 * Sends a message built by the returning methods; the outcome given here replaces whatever the
	 * message had. A null message or an unusable logger sends nothing, and nothing is reported.
	 */
	public void logAuditMessage(AuditMessage msg, String aeIndicator) {
		if (useable && msg != null) {
			msg.getEventIdentification().setEventOutcomeIndicator(aeIndicator);
			sendAuditMessage(msg);
		}
	}

	/**
	 * Appends the audit source and the requestor from the values cached in init, then writes with
	 * the current time. Each call appends these entries, so a message sent twice carries them
	 * twice. Connection, security and I/O errors are logged and not thrown; other exceptions pass
	 * to the caller.
	 */
	private void sendAuditMessage(AuditMessage msg) {
		AuditSourceIdentification asi = new AuditSourceIdentification();
		asi.setAuditSourceID(computerName);
		asi.getAuditSourceTypeCode().add(AuditMessages.AuditSourceTypeCode.EndUserDisplayDevice);
		msg.getAuditSourceIdentification().add(asi);

		ActiveParticipant requestor = new ActiveParticipant();
		requestor.setUserID(userID);
		requestor.setAlternativeUserID(processID);
		requestor.setUserIsRequestor(true);
		requestor.setNetworkAccessPointID(computerName);
		requestor.setNetworkAccessPointTypeCode(AuditMessages.NetworkAccessPointTypeCode.MachineName);
		msg.getActiveParticipant().add(requestor);

		try {
			audit.write(Calendar.getInstance(), msg);
		}
		catch (IncompatibleConnectionException e) {
			LOG.error("Could not find connection", e);
		}
		catch (GeneralSecurityException e) {
			LOG.error("Encryption error", e);
		}
		catch (IOException e) {
			LOG.error("IOException error", e);
		}
	}
	
	/**
	 * Adds a destination-media participant and a source participant, then logDataExportImpl adds
	 * the export event and the referenced data; returned unsent and without a useable check.
	 */
	public AuditMessage logDataExport(List<? extends Attributes> items, String sourceMediaUserID, 
			String destinationMediaUserID) {
		AuditMessage msg = new AuditMessage();

		ActiveParticipant destinationMediaAP = new ActiveParticipant();
		destinationMediaAP.setUserID(destinationMediaUserID);
		destinationMediaAP.getRoleIDCode().add(AuditMessages.RoleIDCode.DestinationMedia);
		msg.getActiveParticipant().add(destinationMediaAP);
	
		ActiveParticipant sourceMediaAP = new ActiveParticipant();
		sourceMediaAP.setUserID(sourceMediaUserID);
		sourceMediaAP.getRoleIDCode().add(AuditMessages.RoleIDCode.Source);
		msg.getActiveParticipant().add(sourceMediaAP);	
		
		return logDataExportImpl(items, msg);
	}

	/**
	 * Fills a new ReferencedData from items and attaches it to msg in one step;
	 * prepareReferencedData does only the filling, so the caller can attach the result later.
	 */
	private void addReferencedData(List<? extends Attributes> items, AuditMessage msg) {
		ReferencedData refData = new ReferencedData();
		refData.addData(items);
		refData.addToMessage(msg);		
	}
	
	@Override
	public ReferencedData prepareReferencedData(List<? extends Attributes> items) {
		ReferencedData refData = new ReferencedData();
		refData.addData(items);
		return refData;
	}

	/**
	 * Sets the export event on msg, replacing any event identification already there, and adds the
	 * emergency-mode event type while that mode is on.
	 */
	private AuditMessage logDataExportImpl(List<? extends Attributes> items, AuditMessage msg) {
		EventIdentification ei = AuditMessages.createEventIdentification(AuditMessages.EventID.Export, AuditMessages.EventActionCode.Execute, 
				null, AuditMessages.EventOutcomeIndicator.Success, null);		
		if(isEmergencyModeEnabled()) {
			ei.getEventTypeCode().add(AuditMessages.EventTypeCode.UseOfRestrictedFunction);
		}
		msg.setEventIdentification(ei);

		addReferencedData(items, msg);

		return msg;
	}

	@Override
	public AuditMessage logDataImport(List<? extends Attributes> items, String sourceMediaUserID, 
			String destinationUserID) {
		AuditMessage msg = new AuditMessage();

		EventIdentification ei = AuditMessages.createEventIdentification(AuditMessages.EventID.Import, AuditMessages.EventActionCode.Execute, null, AuditMessages.EventOutcomeIndicator.Success, null);
		msg.setEventIdentification(ei);

		ActiveParticipant sourceAP = new ActiveParticipant();
		sourceAP.setUserID(sourceMediaUserID);
		sourceAP.getRoleIDCode().add(AuditMessages.RoleIDCode.SourceMedia);
		msg.getActiveParticipant().add(sourceAP);

		ActiveParticipant destinationAP = new ActiveParticipant();
		destinationAP.setUserID(destinationUserID);
		destinationAP.getRoleIDCode().add(AuditMessages.RoleIDCode.Destination);
		msg.getActiveParticipant().add(destinationAP);

		addReferencedData(items, msg);

		return msg;
	}

	@Override
	public void logUserAuthentication(String userID, String userName, boolean login) {
		if(!useable)
			return;

		AuditMessage msg = new AuditMessage();
		EventIdentification ei = AuditMessages.createEventIdentification(AuditMessages.EventID.UserAuthentication, AuditMessages.EventActionCode.Execute, 
				null, AuditMessages.EventOutcomeIndicator.Success, null);
		if (login) {
			ei.getEventTypeCode().add(AuditMessages.EventTypeCode.Login);
		}
		else {
			ei.getEventTypeCode().add(AuditMessages.EventTypeCode.Logout);
		}
		msg.setEventIdentification(ei);

		ActiveParticipant userAP = new ActiveParticipant();
		userAP.setUserID(userID);
		userAP.setUserName(userName);
		userAP.setUserIsRequestor(true);
		msg.getActiveParticipant().add(userAP);

		ActiveParticipant sourceAP = new ActiveParticipant();
		sourceAP.setUserID(processID);
		sourceAP.getRoleIDCode().add(AuditMessages.RoleIDCode.Application);			
		sourceAP.setNetworkAccessPointID(computerName);
		msg.getActiveParticipant().add(sourceAP);

		sendAuditMessage(msg);
	}

	@Override
	public void logCustomError(String customObjectName, String reason) {
		if(!useable)
			return;

		AuditMessage msg = new AuditMessage();
		EventIdentification ei = new EventIdentification();
		EventID eventID = new EventID();
		eventID.setCode(CUSTOM_EVENTID_CODE);
		eventID.setCodeSystemName(CUSTOM_EVENTID__CodeSystemName);
		eventID.setDisplayName(CUSTOM_EVENTID__DisplayName);
		ei.setEventID(eventID);

		ei.setEventDateTime(Calendar.getInstance());
		ei.setEventActionCode(AuditMessages.EventActionCode.Execute);
		// The reason text goes into the outcome description.
		ei.setEventOutcomeIndicator(AuditMessages.EventOutcomeIndicator.MajorFailure);
		ei.setEventOutcomeDescription(reason);
		msg.setEventIdentification(ei);

		ParticipantObjectIdentification poi = new ParticipantObjectIdentification();
		poi.setParticipantObjectID(customObjectName != null ? customObjectName : CustomParticipantObject_Id);
		AuditMessages.ParticipantObjectIDTypeCode poiTypeCode = new AuditMessages.ParticipantObjectIDTypeCode(
				CustomParticipantObject_TypeCode_Code, 
				CustomParticipantObject_TypeCode_CodeSystemName, 
				CustomParticipantObject_TypeCode_DisplayName);
		poi.setParticipantObjectIDTypeCode(poiTypeCode);
		poi.setParticipantObjectName(customObjectName != null ? customObjectName : CustomParticipantObject_Name);
		msg.getParticipantObjectIdentification().add(poi);

		sendAuditMessage(msg);
	}

	@Override
	public void logInstancesDeleted(List<? extends Attributes> items) {
		if(!useable)
			return;
		
		try {
			AuditMessage msg = new AuditMessage();
			EventIdentification ei = AuditMessages.createEventIdentification(AuditMessages.EventID.DICOMInstancesAccessed, AuditMessages.EventActionCode.Delete, 
					Calendar.getInstance(), AuditMessages.EventOutcomeIndicator.Success, null);			
			if(isEmergencyModeEnabled()) {
				ei.getEventTypeCode().add(AuditMessages.EventTypeCode.UseOfRestrictedFunction);
			}			
			msg.setEventIdentification(ei);
			
			addReferencedData(items, msg);		
			sendAuditMessage(msg);
		}
		catch (Exception e) {
			LOG.error("Instance deletion logging failed", e);
		}
	}
	
	@Override
	public void logStudiesDeleted(List<? extends Attributes> items) {
		if(!useable)
			return;
		
		try {
			AuditMessage msg = new AuditMessage();
			EventIdentification ei = AuditMessages.createEventIdentification(AuditMessages.EventID.DICOMStudyDeleted, AuditMessages.EventActionCode.Delete, 
					Calendar.getInstance(), AuditMessages.EventOutcomeIndicator.Success, null);			
			if(isEmergencyModeEnabled()) {
				ei.getEventTypeCode().add(AuditMessages.EventTypeCode.UseOfRestrictedFunction);
			}			
			msg.setEventIdentification(ei);
			
			addReferencedData(items, msg);		
			sendAuditMessage(msg);
		}
		catch (Exception e) {
			LOG.error("Study deletion logging failed", e);
		}
	}
	
	@Override
	public void logPermissionModification(String roleName, String modification, String permission) {
		if(!useable)
			return;
		
		// logAuditMessage sets the success outcome again when sending.
		AuditMessage msg = createBasicSecurityAuditMessage(AuditMessages.EventActionCode.Update, AuditMessages.EventTypeCode.UserSecurityAttributesChanged);
		
		ParticipantObjectIdentification paoRole = new ParticipantObjectIdentification();
		paoRole.setParticipantObjectID("role");
		paoRole.setParticipantObjectTypeCode(AuditMessages.ParticipantObjectTypeCode.SystemObject);
		paoRole.setParticipantObjectTypeCodeRole(AuditMessages.ParticipantObjectTypeCodeRole.User);
		paoRole.setParticipantObjectName(roleName);
		msg.getParticipantObjectIdentification().add(paoRole);
		
		ParticipantObjectIdentification paoModification = new ParticipantObjectIdentification();
		paoModification.setParticipantObjectID("path");
		paoModification.setParticipantObjectTypeCode(AuditMessages.ParticipantObjectTypeCode.SystemObject);
		paoModification.setParticipantObjectTypeCodeRole(AuditMessages.ParticipantObjectTypeCodeRole.Resource);
		paoModification.setParticipantObjectName(modification);
		msg.getParticipantObjectIdentification().add(paoModification);
		
		ParticipantObjectIdentification paoPermission = new ParticipantObjectIdentification();
		paoPermission.setParticipantObjectID("permission");
		paoPermission.setParticipantObjectTypeCode(AuditMessages.ParticipantObjectTypeCode.SystemObject);
		paoPermission.setParticipantObjectTypeCodeRole(AuditMessages.ParticipantObjectTypeCodeRole.Resource);
		paoPermission.setParticipantObjectName(permission);
		msg.getParticipantObjectIdentification().add(paoPermission);
		
		logAuditMessage(msg, AuditMessages.EventOutcomeIndicator.Success);
	}
	
	@Override
	public void logRoleConfiguration(String action, String... roles) {
		if(!useable)
			return;
		
		AuditMessage msg = createBasicSecurityAuditMessage(AuditMessages.EventActionCode.Execute, AuditMessages.EventTypeCode.SecurityRolesChanged);
		
		ParticipantObjectIdentification paoAction = new ParticipantObjectIdentification();
		paoAction.setParticipantObjectID("action");
		paoAction.setParticipantObjectTypeCode(AuditMessages.ParticipantObjectTypeCode.SystemObject);
		paoAction.setParticipantObjectTypeCodeRole(AuditMessages.ParticipantObjectTypeCodeRole.Resource);
		paoAction.setParticipantObjectName(action);
		msg.getParticipantObjectIdentification().add(paoAction);

		// IDs are numbered only when there are two or more roles: roles a and b give role1 and
		// role2, a single role gives plain role, and an empty array adds nothing after the action
		// object.
		int index = 1;
		for(String role : roles) {
			ParticipantObjectIdentification paoRole = new ParticipantObjectIdentification();
			paoRole.setParticipantObjectID("role" + (roles.length > 1 ? index++ : ""));
			paoRole.setParticipantObjectTypeCode(AuditMessages.ParticipantObjectTypeCode.SystemObject);
			paoRole.setParticipantObjectTypeCodeRole(AuditMessages.ParticipantObjectTypeCodeRole.User);
			paoRole.setParticipantObjectName(role);
			msg.getParticipantObjectIdentification().add(paoRole);
		}
		
		logAuditMessage(msg, AuditMessages.EventOutcomeIndicator.Success);
	}
	
	@Override
	public void logSecurityConfiguration(String action, String... participants) {
		if(!useable)
			return;
		
		AuditMessage msg = createBasicSecurityAuditMessage(AuditMessages.EventActionCode.Execute, AuditMessages.EventTypeCode.SecurityConfiguration);
		
		ParticipantObjectIdentification paoAction = new ParticipantObjectIdentification();
		paoAction.setParticipantObjectID("action");
		paoAction.setParticipantObjectTypeCode(AuditMessages.ParticipantObjectTypeCode.SystemObject);
		paoAction.setParticipantObjectTypeCodeRole(AuditMessages.ParticipantObjectTypeCodeRole.Resource);
		paoAction.setParticipantObjectName(action);
		msg.getParticipantObjectIdentification().add(paoAction);

		// Same numbering as for roles: three participants give participant1 to participant3, and
		// one gives plain participant.
		int index = 1;
		for(String participant : participants) {
			ParticipantObjectIdentification paoParticipant = new ParticipantObjectIdentification();
			paoParticipant.setParticipantObjectID("participant" + (participants.length > 1 ? index++ : ""));
			paoParticipant.setParticipantObjectTypeCode(AuditMessages.ParticipantObjectTypeCode.SystemObject);
			paoParticipant.setParticipantObjectTypeCodeRole(AuditMessages.ParticipantObjectTypeCodeRole.User);
			paoParticipant.setParticipantObjectName(participant);
			msg.getParticipantObjectIdentification().add(paoParticipant);
		}
		
		logAuditMessage(msg, AuditMessages.EventOutcomeIndicator.Success);
	}
	
	/**
	 * Reads the login user, computer ID and host at each call instead of using the values cached
	 * in init. The outcome starts as success, and the client and server participants get a network
	 * access point only when their value is non-null.
	 */
	private AuditMessage createBasicSecurityAuditMessage(String eventActionCode, AuditMessages.EventTypeCode eventTypeCode) {
		String userID = URLProviderFactory.getProvider().getLoginInformation().getUserID();
		String computerID = ComputerName.getComputerId();
		String host = URLProviderFactory.getProvider().getHost();
		
		AuditMessage msg = new AuditMessage();
		
		// Event Identification
		EventIdentification ei = new EventIdentification();
		ei.setEventID(AuditMessages.EventID.ApplicationActivity);
		ei.getEventTypeCode().add(eventTypeCode);		
		ei.setEventActionCode(eventActionCode);
		ei.setEventDateTime(Calendar.getInstance());
		ei.setEventOutcomeIndicator(AuditMessages.EventOutcomeIndicator.Success);
		msg.setEventIdentification(ei);
		
		// Active Participant (Client)
		ActiveParticipant clientAP = new ActiveParticipant();
		clientAP.setUserID(userID);
		clientAP.setUserIsRequestor(true);
		clientAP.getRoleIDCode().add(AuditMessages.RoleIDCode.Source);
		if(computerID != null) {
			clientAP.setNetworkAccessPointID(computerID);
			clientAP.setNetworkAccessPointTypeCode(AuditMessages.NetworkAccessPointTypeCode.MachineName);
		}
		msg.getActiveParticipant().add(clientAP);
		
		// Active Participant (Server)
		ActiveParticipant serverAP = new ActiveParticipant();
		serverAP.setUserID(host);
		serverAP.setAlternativeUserID(AuditLogger.processID());
		serverAP.getRoleIDCode().add(AuditMessages.RoleIDCode.Destination);
		if(host != null) {
			serverAP.setNetworkAccessPointID(host);
			serverAP.setNetworkAccessPointTypeCode(AuditMessages.NetworkAccessPointTypeCode.MachineName);
		}
		msg.getActiveParticipant().add(serverAP);
		
		return msg;
	}

	private String[] getCallingAETs() {
		return callingAETs;
	}

	/**
	 * Both helpers are called once, in init, and their results are kept in fields.
	 */
	private static String getComputerName() {
		return ComputerName.getComputerId();
	}

	private static String getUserID() {
		return URLProviderFactory.getProvider().getLoginInformation().getUserID();
	}

	/**
	 * Replaces any earlier value with a one-element array holding callingAET.
	 */
	@Override
	public void setCallingAET(String callingAET) {
		callingAETs = new String[] { callingAET };
	}

	@Override
	public IAuditing createAlternativeAuditing(String appName, String host, int port, Connection.Protocol protocol) {
		return new Auditing(appName, host, port, protocol);
	}
	
}
