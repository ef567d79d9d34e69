/*
 * Callers share the one instance, as the constructor is private. It hands each pair to
 * String.CASE_INSENSITIVE_ORDER, so "abc" and "ABC" compare equal.
 */
package com.renvorio.pacs.listtext.swingx.controls;

import java.util.Comparator;

/**
 * Orders texts alphabetically, ignoring case.
 */
public class CaseInsensitiveComparator implements Comparator<String> {

	public static final CaseInsensitiveComparator INSTANCE = new CaseInsensitiveComparator();

	private CaseInsensitiveComparator() {
	}

	@Override
	public int compare(String text1, String text2) {
		return String.CASE_INSENSITIVE_ORDER.compare(text1, text2);
	}
}
