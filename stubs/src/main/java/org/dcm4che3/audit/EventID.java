/*
 * Stand-in for dcm4che's org.dcm4che3.audit.EventID (dcm4che is not served by a registry): the
 * coded ID of an audited event. AuditMessages.EventID holds the DICOM ones.
 */
package org.dcm4che3.audit;

public class EventID extends Code {

	public EventID() {
	}

	EventID(String code, String codeSystemName, String displayName) {
		super(code, codeSystemName, displayName);
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setCodeSystemName(String codeSystemName) {
		this.codeSystemName = codeSystemName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
}
