/*
 * Stand-in for dcm4che's org.dcm4che3.audit.AuditMessages (dcm4che is not served by a registry):
 * helpers that build parts of audit messages, and the codes of DICOM PS3.15 / RFC 3881 that the
 * program uses.
 */
package org.dcm4che3.audit;

import java.util.Calendar;

public class AuditMessages {

	/**
	 * An event identification; without a date and time it carries the current one.
	 */
	public static EventIdentification createEventIdentification(org.dcm4che3.audit.EventID eventID,
			String eventActionCode, Calendar eventDateTime, String eventOutcomeIndicator,
			String eventOutcomeDescription) {
		EventIdentification ei = new EventIdentification();
		ei.setEventID(eventID);
		ei.setEventActionCode(eventActionCode);
		ei.setEventDateTime(eventDateTime != null ? eventDateTime : Calendar.getInstance());
		ei.setEventOutcomeIndicator(eventOutcomeIndicator);
		ei.setEventOutcomeDescription(eventOutcomeDescription);
		return ei;
	}

	/**
	 * The alternative user ID of a DICOM node: "AETITLES=" and its AE titles separated by ';'.
	 */
	public static String alternativeUserIDForAETitle(String... aeTitles) {
		return "AETITLES=" + String.join(";", aeTitles);
	}

	/**
	 * Lacks Create ("C"), which dcm4che's class also holds alongside these four action codes.
	 */
	public static class EventActionCode {
		public static final String Read = "R";
		public static final String Update = "U";
		public static final String Delete = "D";
		public static final String Execute = "E";
	}

	/**
	 * Lacks SeriousFailure ("8"), which dcm4che's class holds between MinorFailure and
	 * MajorFailure.
	 */
	public static class EventOutcomeIndicator {
		public static final String Success = "0";
		public static final String MinorFailure = "4";
		public static final String MajorFailure = "12";
	}

	public static class NetworkAccessPointTypeCode {
		public static final String MachineName = "1";
	}

	public static class ParticipantObjectTypeCode {
		public static final String Person = "1";
		public static final String SystemObject = "2";
	}

	public static class ParticipantObjectTypeCodeRole {
		public static final String Patient = "1";
		public static final String Report = "3";
		public static final String Resource = "4";
		public static final String User = "6";
	}

	/**
	 * Holds only a few of the DICOM event IDs; dcm4che's class has more, such as Query.
	 */
	public static class EventID extends org.dcm4che3.audit.EventID {
		public static final EventID ApplicationActivity = new EventID("110100", "Application Activity");
		public static final EventID BeginTransferringDICOMInstances = new EventID("110102",
				"Begin Transferring DICOM Instances");
		public static final EventID DICOMInstancesAccessed = new EventID("110103", "DICOM Instances Accessed");
		public static final EventID DICOMInstancesTransferred = new EventID("110104", "DICOM Instances Transferred");
		public static final EventID DICOMStudyDeleted = new EventID("110105", "DICOM Study Deleted");
		public static final EventID Export = new EventID("110106", "Export");
		public static final EventID Import = new EventID("110107", "Import");
		public static final EventID SecurityAlert = new EventID("110113", "Security Alert");
		public static final EventID UserAuthentication = new EventID("110114", "User Authentication");

		private EventID(String code, String displayName) {
			super(code, "DCM", displayName);
		}
	}

	public static class EventTypeCode extends Code {
		public static final EventTypeCode ApplicationStart = new EventTypeCode("110120", "Application Start");
		public static final EventTypeCode ApplicationStop = new EventTypeCode("110121", "Application Stop");
		public static final EventTypeCode Login = new EventTypeCode("110122", "Login");
		public static final EventTypeCode Logout = new EventTypeCode("110123", "Logout");
		public static final EventTypeCode NodeAuthentication = new EventTypeCode("110126", "Node Authentication");
		public static final EventTypeCode SecurityConfiguration = new EventTypeCode("110129", "Security Configuration");
		public static final EventTypeCode UseOfRestrictedFunction = new EventTypeCode("110132",
				"Use of Restricted Function");
		public static final EventTypeCode SecurityRolesChanged = new EventTypeCode("110136", "Security Roles Changed");
		public static final EventTypeCode UserSecurityAttributesChanged = new EventTypeCode("110137",
				"User Security Attributes Changed");

		private EventTypeCode(String code, String displayName) {
			super(code, "DCM", displayName);
		}
	}

	public static class RoleIDCode extends Code {
		public static final RoleIDCode Application = new RoleIDCode("110150", "Application");
		public static final RoleIDCode Destination = new RoleIDCode("110152", "Destination Role ID");
		public static final RoleIDCode Source = new RoleIDCode("110153", "Source Role ID");
		public static final RoleIDCode DestinationMedia = new RoleIDCode("110154", "Destination Media");
		public static final RoleIDCode SourceMedia = new RoleIDCode("110155", "Source Media");

		private RoleIDCode(String code, String displayName) {
			super(code, "DCM", displayName);
		}
	}

	public static class AuditSourceTypeCode extends Code {
		public static final AuditSourceTypeCode EndUserDisplayDevice = new AuditSourceTypeCode("1",
				"End User Display Device");

		private AuditSourceTypeCode(String code, String displayName) {
			super(code, null, displayName);
		}
	}

	public static class ParticipantObjectIDTypeCode extends Code {
		public static final ParticipantObjectIDTypeCode PatientNumber = new ParticipantObjectIDTypeCode("2",
				"RFC-3881", "Patient Number");
		public static final ParticipantObjectIDTypeCode StudyInstanceUID = new ParticipantObjectIDTypeCode("110180",
				"DCM", "Study Instance UID");

		public ParticipantObjectIDTypeCode(String code, String codeSystemName, String displayName) {
			super(code, codeSystemName, displayName);
		}
	}
}
