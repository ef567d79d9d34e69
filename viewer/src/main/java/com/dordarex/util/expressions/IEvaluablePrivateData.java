package com.dordarex.util.expressions;

/**
 * The visual side of an {@link IEvaluationContext}: what an expression reads from the view.
 */
public interface IEvaluablePrivateData {
}
