/*
 * Stand-in for dcm4che's org.dcm4che3.data.ElementDictionary (dcm4che is not served by a
 * registry): the keywords of the tags in Tag.
 */
package org.dcm4che3.data;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public class ElementDictionary {

	private static final Map<String, Integer> TAGS = new HashMap<>();
	private static final Map<Integer, String> KEYWORDS = new HashMap<>();

	static {
		for (Field field : Tag.class.getFields()) {
			if (Modifier.isStatic(field.getModifiers()) && field.getType() == int.class) {
				try {
					TAGS.put(field.getName(), field.getInt(null));
					KEYWORDS.put(field.getInt(null), field.getName());
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}

	/**
	 * The tag of the keyword, or -1 for an unknown keyword; private tags are not known.
	 */
	public static int tagForKeyword(String keyword, String privateCreatorID) {
		return TAGS.getOrDefault(keyword, -1);
	}

	/**
	 * The keyword of the tag, or null for an unknown tag.
	 */
	public static String keywordOf(int tag, String privateCreatorID) {
		return KEYWORDS.get(tag);
	}
}
