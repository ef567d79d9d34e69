package com.renvorio.pacs.auditing;

import java.util.List;

import javax.net.ssl.KeyManager;
import javax.net.ssl.TrustManager;

import org.dcm4che3.audit.AuditMessage;
import org.dcm4che3.data.Attributes;
import org.dcm4che3.net.Connection;

/**
 * Records what the application does as audit messages for an audit record repository. The log
 * methods that return an AuditMessage only build it; the others send it at once, provided that
 * the auditing is useable.
 */
public interface IAuditing {

	/**
	 * Sets the trust and key managers of the TLS connection to the repository.
	 */
	void setTLSEnabled(TrustManager tm, KeyManager km);

	/**
	 * true if audit messages can be sent
	 */
	boolean isUseable();

	boolean isEmergencyModeEnabled();

	/**
	 * In emergency mode the messages about study access and transfer are marked as use of a
	 * restricted function.
	 */
	void setEmergencyModeEnabled(boolean value);

	void logApplicationShutdown(String hostname);

	void logApplicationStartup(String hostname);

	/**
	 * Records that the given instances were read.
	 */
	void logStudyUsed(List<? extends Attributes> items);

	void logBeginSendDICOMInstances(String hostname, String ip, String calledAET, String localHost,
			String localIP, String localAET, List<? extends Attributes> items);

	void logNodeAuthenticationFailure(String ipAddress, String port);

	AuditMessage logSendedDICOMInstances(String remoteHost, String remoteIP, String remoteAET,
			String localHost, String localIP, String localAET, List<? extends Attributes> items);

	/**
	 * Builds the message about sent instances; a transfer time, when given, is added as an object.
	 */
	AuditMessage logSendedDICOMInstances(String remoteHost, String remoteIP, String remoteAET,
			String localHost, String localIP, String localAET, List<? extends Attributes> items,
			Long overallTransferTimeMillis);

	AuditMessage logDataExportToPerson(List<? extends Attributes> items, String depName,
			String loginID, String hostName);

	AuditMessage logDataImport(List<? extends Attributes> items, String sourceMediaUserID,
			String destinationUserID);

	/**
	 * The studies and patients of the given instances.
	 */
	ReferencedData prepareReferencedData(List<? extends Attributes> items);

	void logUserAuthentication(String userID, String userName, boolean login);

	void logCustomError(String customObjectName, String reason);

	void logInstancesDeleted(List<? extends Attributes> items);

	void logStudiesDeleted(List<? extends Attributes> items);

	void logPermissionModification(String roleName, String modification, String permission);

	void logRoleConfiguration(String action, String... roles);

	void logSecurityConfiguration(String action, String... participants);

	/**
	 * Sets the AE title of this application; needed before any message about a DICOM transfer.
	 */
	void setCallingAET(String callingAET);

	/**
	 * An auditing that sends to another repository.
	 */
	IAuditing createAlternativeAuditing(String appName, String host, int port, Connection.Protocol protocol);
}
