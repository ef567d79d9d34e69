/*
 * Stand-in for dcm4che's org.dcm4che3.data.Attributes (dcm4che is not served by a registry): a
 * DICOM data set that maps int tags to values. Text values are kept as String arrays.
 */
package org.dcm4che3.data;

import java.util.TreeMap;

public class Attributes {

	private final TreeMap<Integer, Object> values = new TreeMap<>();

	public Attributes() {
	}

	public boolean contains(int tag) {
		return values.containsKey(tag);
	}

	public String getString(int tag) {
		return getString(tag, null);
	}

	public String getString(int tag, String defaultValue) {
		String[] strings = getStrings(tag);
		return strings == null || strings.length == 0 || strings[0] == null ? defaultValue : strings[0];
	}

	public String[] getStrings(int tag) {
		Object value = values.get(tag);
		return value instanceof String[] ? ((String[]) value).clone() : null;
	}

	public void setString(int tag, VR vr, String... value) {
		values.put(tag, value.clone());
	}
}
