package com.dordarex.jvision.image;

/**
 * A colour and opacity transfer function of a renderer.
 */
public class TransferFunction {
}
