package com.renvorio.pacs.auditing;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dcm4che3.audit.AuditMessage;
import org.dcm4che3.audit.AuditMessages;
import org.dcm4che3.audit.ParticipantObjectIdentification;
import org.dcm4che3.audit.SOPClass;
import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

/**
 * The studies and patients that DICOM instances belong to, as participant objects of an audit
 * message: one per study, with its SOP classes and instances, and one per patient.
 */
public class ReferencedData {

	/** Study Instance UID to SOP Class UID to SOP Instance UIDs */
	private final Map<String, Map<String, Set<String>>> studies = new LinkedHashMap<>();
	/** Patient ID to patient name */
	private final Map<String, String> patients = new LinkedHashMap<>();

	/**
	 * Adds the studies and patients of the given instances.
	 */
	public void addData(List<? extends Attributes> items) {
		for (Attributes item : items) {
			String studyUID = item.getString(Tag.StudyInstanceUID);
			if (studyUID != null) {
				Map<String, Set<String>> sopClasses = studies.computeIfAbsent(studyUID, uid -> new LinkedHashMap<>());
				String sopClassUID = item.getString(Tag.SOPClassUID);
				String sopInstanceUID = item.getString(Tag.SOPInstanceUID);
				if (sopClassUID != null && sopInstanceUID != null) {
					sopClasses.computeIfAbsent(sopClassUID, uid -> new LinkedHashSet<>()).add(sopInstanceUID);
				}
			}
			String patientID = item.getString(Tag.PatientID);
			if (patientID != null) {
				patients.putIfAbsent(patientID, item.getString(Tag.PatientName));
			}
		}
	}

	/**
	 * Adds one participant object per study and per patient to the message.
	 */
	public void addToMessage(AuditMessage msg) {
		for (Map.Entry<String, Map<String, Set<String>>> study : studies.entrySet()) {
			ParticipantObjectIdentification poi = new ParticipantObjectIdentification();
			poi.setParticipantObjectID(study.getKey());
			poi.setParticipantObjectIDTypeCode(AuditMessages.ParticipantObjectIDTypeCode.StudyInstanceUID);
			poi.setParticipantObjectTypeCode(AuditMessages.ParticipantObjectTypeCode.SystemObject);
			poi.setParticipantObjectTypeCodeRole(AuditMessages.ParticipantObjectTypeCodeRole.Report);
			for (Map.Entry<String, Set<String>> sopClass : study.getValue().entrySet()) {
				poi.getSOPClass().add(new SOPClass(sopClass.getKey(), sopClass.getValue()));
			}
			msg.getParticipantObjectIdentification().add(poi);
		}
		for (Map.Entry<String, String> patient : patients.entrySet()) {
			ParticipantObjectIdentification poi = new ParticipantObjectIdentification();
			poi.setParticipantObjectID(patient.getKey());
			poi.setParticipantObjectIDTypeCode(AuditMessages.ParticipantObjectIDTypeCode.PatientNumber);
			poi.setParticipantObjectTypeCode(AuditMessages.ParticipantObjectTypeCode.Person);
			poi.setParticipantObjectTypeCodeRole(AuditMessages.ParticipantObjectTypeCodeRole.Patient);
			poi.setParticipantObjectName(patient.getValue());
			msg.getParticipantObjectIdentification().add(poi);
		}
	}
}
