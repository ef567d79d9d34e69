package com.dordarex.util.expressions;

/**
 * The data side of an {@link IEvaluationContext}: what an expression reads from the displayed data.
 */
public interface IEvaluableData {
}
