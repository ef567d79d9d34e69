/*
 * Stand-in for the coded values of dcm4che's audit messages (dcm4che is not served by a registry):
 * a code with the name of its code system and its display name, written in the form of the DICOM
 * audit message schema (attributes csd-code, codeSystemName and originalText).
 */
package org.dcm4che3.audit;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

class Code {

	String code;
	String codeSystemName;
	String displayName;

	Code() {
	}

	Code(String code, String codeSystemName, String displayName) {
		this.code = code;
		this.codeSystemName = codeSystemName;
		this.displayName = displayName;
	}

	Element toElement(Document doc, String name) {
		Element element = doc.createElement(name);
		setAttribute(element, "csd-code", code);
		setAttribute(element, "codeSystemName", codeSystemName);
		setAttribute(element, "originalText", displayName);
		return element;
	}

	/**
	 * Sets the attribute unless the value is null.
	 */
	static void setAttribute(Element element, String name, Object value) {
		if (value != null) element.setAttribute(name, value.toString());
	}

	/**
	 * Appends a child element holding the text unless the text is null.
	 */
	static void appendText(Element element, String name, String text) {
		if (text == null) return;
		Element child = element.getOwnerDocument().createElement(name);
		child.setTextContent(text);
		element.appendChild(child);
	}
}
