package com.dordarex.base.data;

/**
 * A named colour and opacity preset of a transfer function.
 */
public interface ITransferFunctionDefinition {

	String getName();
}
