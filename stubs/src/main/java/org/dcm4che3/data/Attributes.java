/*
 * Stand-in for dcm4che's org.dcm4che3.data.Attributes (dcm4che is not served by a registry): a
 * DICOM data set that maps int tags to values. Text values are kept as String arrays, numbers and
 * dates are parsed from them on reading; sequences are kept as Sequence objects.
 */
package org.dcm4che3.data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

public class Attributes {

	private final TreeMap<Integer, Object> values = new TreeMap<>();

	public Attributes() {
	}

	/**
	 * A deep copy of other.
	 */
	public Attributes(Attributes other) {
		addAll(other);
	}

	public boolean contains(int tag) {
		return values.containsKey(tag);
	}

	public int[] tags() {
		return values.keySet().stream().mapToInt(Integer::intValue).toArray();
	}

	/**
	 * Copies every value of other into this data set, replacing values of the same tags.
	 */
	public void addAll(Attributes other) {
		for (Map.Entry<Integer, Object> entry : other.values.entrySet()) {
			Object value = entry.getValue();
			if (value instanceof Sequence) {
				Sequence copy = newSequence(entry.getKey(), ((Sequence) value).size());
				for (Attributes item : (Sequence) value) {
					copy.add(new Attributes(item));
				}
			} else {
				values.put(entry.getKey(), ((String[]) value).clone());
			}
		}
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

	public int getInt(int tag, int defaultValue) {
		String value = getString(tag);
		return value == null || value.isBlank() ? defaultValue : (int) Double.parseDouble(value.trim());
	}

	public void setInt(int tag, VR vr, int... value) {
		String[] strings = new String[value.length];
		for (int i = 0; i < value.length; i++) {
			strings[i] = Integer.toString(value[i]);
		}
		values.put(tag, strings);
	}

	public double getDouble(int tag, double defaultValue) {
		String value = getString(tag);
		return value == null || value.isBlank() ? defaultValue : Double.parseDouble(value.trim());
	}

	/**
	 * All values of tag as numbers, or null when the tag is absent.
	 */
	public double[] getDoubles(int tag) {
		String[] strings = getStrings(tag);
		if (strings == null) {
			return null;
		}
		double[] result = new double[strings.length];
		for (int i = 0; i < strings.length; i++) {
			result[i] = Double.parseDouble(strings[i].trim());
		}
		return result;
	}

	/**
	 * The value of a DA, TM or DT tag, told apart by its form: 8 digits are a date, up to 6
	 * digits before an optional fraction a time, anything longer a date-time. Null when absent.
	 */
	public Date getDate(int tag) {
		String value = getString(tag);
		if (value == null || value.isBlank()) {
			return null;
		}
		String digits = value.trim();
		int dot = digits.indexOf('.');
		String whole = dot < 0 ? digits : digits.substring(0, dot);
		String fraction = dot < 0 ? "" : (digits.substring(dot + 1) + "000").substring(0, 3);
		String pattern = whole.length() == 8 ? "yyyyMMdd"
			: whole.length() <= 6 ? "HHmmss".substring(0, whole.length()) : "yyyyMMddHHmmss".substring(0, Math.min(14, whole.length()));
		try {
			Date date = new SimpleDateFormat(pattern).parse(whole);
			return fraction.isEmpty() ? date : new Date(date.getTime() + Integer.parseInt(fraction));
		} catch (ParseException | IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * The date of a DA tag joined with the time of a TM tag, both given in one long as
	 * (dateTag << 32 | timeTag). Null when the date is absent; a missing time counts as midnight.
	 */
	public Date getDate(long dateAndTimeTags) {
		Date date = getDate((int) (dateAndTimeTags >>> 32));
		Date time = getDate((int) dateAndTimeTags);
		if (date == null || time == null) {
			return date;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd HHmmss.SSS");
		try {
			return format.parse(new SimpleDateFormat("yyyyMMdd").format(date) + " "
				+ new SimpleDateFormat("HHmmss.SSS").format(time));
		} catch (ParseException e) {
			return date;
		}
	}

	public Sequence getSequence(int tag) {
		Object value = values.get(tag);
		return value instanceof Sequence ? (Sequence) value : null;
	}

	public Sequence newSequence(int tag, int initialCapacity) {
		Sequence sequence = new Sequence(initialCapacity);
		values.put(tag, sequence);
		return sequence;
	}
}
