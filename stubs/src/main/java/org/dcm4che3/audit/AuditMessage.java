/*
 * Stand-in for dcm4che's org.dcm4che3.audit.AuditMessage (dcm4che is not served by a registry):
 * an audit message, written as XML in the element and attribute shape of the DICOM audit message
 * schema.
 */
package org.dcm4che3.audit;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AuditMessage {

	private EventIdentification eventIdentification;
	private final List<ActiveParticipant> activeParticipant = new ArrayList<>();
	private final List<AuditSourceIdentification> auditSourceIdentification = new ArrayList<>();
	private final List<ParticipantObjectIdentification> participantObjectIdentification = new ArrayList<>();

	public EventIdentification getEventIdentification() {
		return eventIdentification;
	}

	public void setEventIdentification(EventIdentification eventIdentification) {
		this.eventIdentification = eventIdentification;
	}

	public List<ActiveParticipant> getActiveParticipant() {
		return activeParticipant;
	}

	public List<AuditSourceIdentification> getAuditSourceIdentification() {
		return auditSourceIdentification;
	}

	public List<ParticipantObjectIdentification> getParticipantObjectIdentification() {
		return participantObjectIdentification;
	}

	/**
	 * The message as an XML document in UTF-8, indented when asked.
	 */
	public String toXML(boolean indent) {
		// toXML is an addition of this stub; dcm4che's AuditMessage has no such method, and its
		// messages are written through the static AuditMessages.toXML to an output stream.
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			doc.setXmlStandalone(true);
			Element root = doc.createElement("AuditMessage");
			doc.appendChild(root);
			if (eventIdentification != null) root.appendChild(eventIdentification.toElement(doc));
			for (ActiveParticipant participant : activeParticipant) {
				root.appendChild(participant.toElement(doc));
			}
			for (AuditSourceIdentification source : auditSourceIdentification) {
				root.appendChild(source.toElement(doc));
			}
			for (ParticipantObjectIdentification object : participantObjectIdentification) {
				root.appendChild(object.toElement(doc));
			}
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.INDENT, indent ? "yes" : "no");
			StringWriter out = new StringWriter();
			transformer.transform(new DOMSource(doc), new StreamResult(out));
			return out.toString();
		}
		catch (ParserConfigurationException | TransformerException e) {
			throw new IllegalStateException("The XML support of the Java runtime fails", e);
		}
	}
}
