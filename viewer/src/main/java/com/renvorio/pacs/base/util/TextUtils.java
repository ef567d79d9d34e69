package com.renvorio.pacs.base.util;

/**
 * Text helpers for messages shown to the user.
 */
public class TextUtils {

	/**
	 * Longest line of a wrapped text.
	 */
	public static final int LINE_LENGTH = 80;

	private TextUtils() {
	}

	/**
	 * Puts each part on a line of its own and breaks lines longer than {@link #LINE_LENGTH} at the
	 * last space before it, so that a message dialog stays narrow. Null and blank parts are left out.
	 */
	public static String concatenateAndWrap(String... parts) {
		StringBuilder text = new StringBuilder();
		for (String part : parts) {
			if (part == null || part.isBlank()) continue;
			for (String line : part.strip().split("\n")) {
				if (text.length() > 0) text.append('\n');
				while (line.length() > LINE_LENGTH) {
					int end = line.lastIndexOf(' ', LINE_LENGTH);
					if (end <= 0) end = LINE_LENGTH;
					text.append(line, 0, end).append('\n');
					line = line.substring(end).stripLeading();
				}
				text.append(line);
			}
		}
		return text.toString();
	}
}
