/*
 * Both methods delegate to java.util.Objects, so two nulls are equal and null hashes to zero.
 */
package com.renvorio.pacs.tools;

import java.util.Objects;

/**
 * Null-safe comparisons.
 */
public class CompareUtils {

	public static boolean equals(Object a, Object b) {
		return Objects.equals(a, b);
	}

	public static int hashCode(Object o) {
		return Objects.hashCode(o);
	}
}
