/*
 * Stand-in for dcm4che's org.dcm4che3.data.PersonName (dcm4che is not served by a registry): a
 * DICOM person name such as "Doe^Jane", split into its components.
 */
package org.dcm4che3.data;

import java.util.Arrays;

public class PersonName {

	public enum Component {
		FamilyName, GivenName, MiddleName, NamePrefix, NameSuffix
	}

	private final String[] components = new String[Component.values().length];

	/**
	 * Parses the alphabetic group of a PN value; empty components stay null.
	 */
	public PersonName(String name) {
		String alphabetic = name == null ? "" : name.split("=", -1)[0];
		String[] parts = alphabetic.split("\\^", -1);
		for (int i = 0; i < parts.length && i < components.length; i++) {
			components[i] = parts[i].trim().isEmpty() ? null : parts[i].trim();
		}
	}

	public String get(Component component) {
		return components[component.ordinal()];
	}

	@Override
	public String toString() {
		String result = String.join("^", Arrays.stream(components).map(c -> c == null ? "" : c).toArray(String[]::new));
		return result.replaceAll("\\^+$", "");
	}
}
