package com.dordarex.util.expressions;

/**
 * The data side of an {@link IEvaluationContext}: what an expression reads from the displayed data.
 */
public interface IEvaluableData {

	/**
	 * The value of the key, or null when the data has none.
	 */
	Object getValue(String key);
}
