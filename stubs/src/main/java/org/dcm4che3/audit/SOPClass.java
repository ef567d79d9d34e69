/*
 * Stand-in for dcm4che's org.dcm4che3.audit.SOPClass (dcm4che is not served by a registry): a SOP
 * class of a study object with the UIDs of its instances.
 */
package org.dcm4che3.audit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SOPClass {

	private final String uid;
	private final List<String> instanceUIDs;

	public SOPClass(String uid, Collection<String> instanceUIDs) {
		this.uid = uid;
		this.instanceUIDs = new ArrayList<>(instanceUIDs);
	}

	Element toElement(Document doc) {
		Element element = doc.createElement("SOPClass");
		Code.setAttribute(element, "UID", uid);
		Code.setAttribute(element, "NumberOfInstances", instanceUIDs.size());
		for (String instanceUID : instanceUIDs) {
			Element instance = doc.createElement("Instance");
			instance.setAttribute("UID", instanceUID);
			element.appendChild(instance);
		}
		return element;
	}
}
