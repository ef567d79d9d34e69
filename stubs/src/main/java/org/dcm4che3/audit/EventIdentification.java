/*
 * Stand-in for dcm4che's org.dcm4che3.audit.EventIdentification (dcm4che is not served by a
 * registry): what happened, when, and with which outcome.
 */
package org.dcm4che3.audit;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class EventIdentification {

	private EventID eventID;
	private final List<AuditMessages.EventTypeCode> eventTypeCode = new ArrayList<>();
	private String eventActionCode;
	private Calendar eventDateTime;
	private String eventOutcomeIndicator;
	private String eventOutcomeDescription;

	public void setEventID(EventID eventID) {
		this.eventID = eventID;
	}

	public List<AuditMessages.EventTypeCode> getEventTypeCode() {
		return eventTypeCode;
	}

	public void setEventActionCode(String eventActionCode) {
		this.eventActionCode = eventActionCode;
	}

	public void setEventDateTime(Calendar eventDateTime) {
		this.eventDateTime = eventDateTime;
	}

	public void setEventOutcomeIndicator(String eventOutcomeIndicator) {
		this.eventOutcomeIndicator = eventOutcomeIndicator;
	}

	public void setEventOutcomeDescription(String eventOutcomeDescription) {
		this.eventOutcomeDescription = eventOutcomeDescription;
	}

	Element toElement(Document doc) {
		Element element = doc.createElement("EventIdentification");
		Code.setAttribute(element, "EventActionCode", eventActionCode);
		if (eventDateTime != null) {
			Code.setAttribute(element, "EventDateTime", DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(
					ZonedDateTime.ofInstant(eventDateTime.toInstant(), eventDateTime.getTimeZone().toZoneId())));
		}
		Code.setAttribute(element, "EventOutcomeIndicator", eventOutcomeIndicator);
		if (eventID != null) element.appendChild(eventID.toElement(doc, "EventID"));
		for (AuditMessages.EventTypeCode code : eventTypeCode) {
			element.appendChild(code.toElement(doc, "EventTypeCode"));
		}
		Code.appendText(element, "EventOutcomeDescription", eventOutcomeDescription);
		return element;
	}
}
