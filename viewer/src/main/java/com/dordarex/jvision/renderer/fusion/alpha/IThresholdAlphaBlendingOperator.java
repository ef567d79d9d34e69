/*
 * An alpha blending operator whose threshold can be read and set.
 */
package com.dordarex.jvision.renderer.fusion.alpha;

public interface IThresholdAlphaBlendingOperator
        extends IAlphaBlendingOperator {

    double getThreshold();

    void setThreshold(double threshold);
}
