/*
 * Stand-in for dcm4che's org.dcm4che3.audit.ParticipantObjectIdentification (dcm4che is not served
 * by a registry): a study, patient or other object that the audited event concerns.
 */
package org.dcm4che3.audit;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ParticipantObjectIdentification {

	private String participantObjectID;
	private AuditMessages.ParticipantObjectIDTypeCode participantObjectIDTypeCode;
	private String participantObjectTypeCode;
	private String participantObjectTypeCodeRole;
	private String participantObjectName;
	private final List<SOPClass> sopClass = new ArrayList<>();

	public void setParticipantObjectID(String participantObjectID) {
		this.participantObjectID = participantObjectID;
	}

	public void setParticipantObjectIDTypeCode(AuditMessages.ParticipantObjectIDTypeCode participantObjectIDTypeCode) {
		this.participantObjectIDTypeCode = participantObjectIDTypeCode;
	}

	public void setParticipantObjectTypeCode(String participantObjectTypeCode) {
		this.participantObjectTypeCode = participantObjectTypeCode;
	}

	public void setParticipantObjectTypeCodeRole(String participantObjectTypeCodeRole) {
		this.participantObjectTypeCodeRole = participantObjectTypeCodeRole;
	}

	public void setParticipantObjectName(String participantObjectName) {
		this.participantObjectName = participantObjectName;
	}

	/**
	 * The SOP classes, with their instances, of a study object.
	 */
	public List<SOPClass> getSOPClass() {
		return sopClass;
	}

	Element toElement(Document doc) {
		Element element = doc.createElement("ParticipantObjectIdentification");
		Code.setAttribute(element, "ParticipantObjectID", participantObjectID);
		Code.setAttribute(element, "ParticipantObjectTypeCode", participantObjectTypeCode);
		Code.setAttribute(element, "ParticipantObjectTypeCodeRole", participantObjectTypeCodeRole);
		if (participantObjectIDTypeCode != null) {
			element.appendChild(participantObjectIDTypeCode.toElement(doc, "ParticipantObjectIDTypeCode"));
		}
		Code.appendText(element, "ParticipantObjectName", participantObjectName);
		for (SOPClass sop : sopClass) {
			element.appendChild(sop.toElement(doc));
		}
		return element;
	}
}
