package com.dordarex.util.expressions;

/**
 * Conversions of the values that expressions and renderers resolve.
 */
public final class EvaluableUtils {

	private EvaluableUtils() {
	}

	/**
	 * The value as a number: a Number as it is, anything else by its text.
	 *
	 * @throws NumberFormatException when the text is no number
	 */
	public static double toDouble(Object value) {
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		return Double.parseDouble(String.valueOf(value).trim());
	}
}
