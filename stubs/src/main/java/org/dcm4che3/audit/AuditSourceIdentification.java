/*
 * Stand-in for dcm4che's org.dcm4che3.audit.AuditSourceIdentification (dcm4che is not served by a
 * registry): the system that reports the event.
 */
package org.dcm4che3.audit;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AuditSourceIdentification {

	private String auditSourceID;
	private final List<AuditMessages.AuditSourceTypeCode> auditSourceTypeCode = new ArrayList<>();

	public void setAuditSourceID(String auditSourceID) {
		this.auditSourceID = auditSourceID;
	}

	public List<AuditMessages.AuditSourceTypeCode> getAuditSourceTypeCode() {
		return auditSourceTypeCode;
	}

	Element toElement(Document doc) {
		Element element = doc.createElement("AuditSourceIdentification");
		Code.setAttribute(element, "AuditSourceID", auditSourceID);
		for (AuditMessages.AuditSourceTypeCode code : auditSourceTypeCode) {
			element.appendChild(code.toElement(doc, "AuditSourceTypeCode"));
		}
		return element;
	}
}
