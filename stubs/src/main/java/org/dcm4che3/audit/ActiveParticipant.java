/*
 * Stand-in for dcm4che's org.dcm4che3.audit.ActiveParticipant (dcm4che is not served by a
 * registry): a user, process or node that took part in the audited event.
 */
package org.dcm4che3.audit;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ActiveParticipant {

	/**
	 * These fields can only be set here, unlike dcm4che's ActiveParticipant, which also reads each
	 * of them back through a getter.
	 */
	private String userID;
	private String alternativeUserID;
	private String userName;
	private boolean userIsRequestor;
	private String networkAccessPointID;
	private String networkAccessPointTypeCode;
	private final List<AuditMessages.RoleIDCode> roleIDCode = new ArrayList<>();

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public void setAlternativeUserID(String alternativeUserID) {
		this.alternativeUserID = alternativeUserID;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setUserIsRequestor(boolean userIsRequestor) {
		this.userIsRequestor = userIsRequestor;
	}

	public void setNetworkAccessPointID(String networkAccessPointID) {
		this.networkAccessPointID = networkAccessPointID;
	}

	public void setNetworkAccessPointTypeCode(String networkAccessPointTypeCode) {
		this.networkAccessPointTypeCode = networkAccessPointTypeCode;
	}

	public List<AuditMessages.RoleIDCode> getRoleIDCode() {
		return roleIDCode;
	}

	Element toElement(Document doc) {
		Element element = doc.createElement("ActiveParticipant");
		Code.setAttribute(element, "UserID", userID);
		Code.setAttribute(element, "AlternativeUserID", alternativeUserID);
		Code.setAttribute(element, "UserName", userName);
		Code.setAttribute(element, "UserIsRequestor", userIsRequestor);
		Code.setAttribute(element, "NetworkAccessPointID", networkAccessPointID);
		Code.setAttribute(element, "NetworkAccessPointTypeCode", networkAccessPointTypeCode);
		for (AuditMessages.RoleIDCode code : roleIDCode) {
			element.appendChild(code.toElement(doc, "RoleIDCode"));
		}
		return element;
	}
}
