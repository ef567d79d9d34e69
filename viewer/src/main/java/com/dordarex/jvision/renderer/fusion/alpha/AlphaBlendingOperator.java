package com.dordarex.jvision.renderer.fusion.alpha;

import com.dordarex.jvision.renderer.fusion.FusionOperator;

import java.util.function.DoubleToIntFunction;

public abstract class AlphaBlendingOperator
        extends FusionOperator
        implements IAlphaBlendingOperator {

    int alpha1;
    int alpha2;

    protected AlphaBlendingOperator(String operatorName, int percentage) {
        super(operatorName);
        setPercentage(percentage);
    }

    public static AlphaBlendingOperator create(int percentage) {
        return new DefaultAlphaBlendingOperator(percentage);
    }

    public static IThresholdAlphaBlendingOperator create(int percentage, double threshold, DoubleToIntFunction displayValueInverter) {
        return new ThresholdAlphaBlendingOperator(percentage, threshold, displayValueInverter);
    }

    @Override
    public AlphaBlendingOperator getInstance() {
        return createCopy();
    }

    protected abstract AlphaBlendingOperator createCopy();

    @Override
    public int getPercentage() {
        return Math.round(alpha1 * 100 / 256f);
    }

    @Override
    public final void setPercentage(int percentage) {
        // Weights are fixed point out of 256 so fuse can divide with >> 8; 0..100 keeps both in
        // [0, 256]. 33 gives alpha1 84, read back rounded as 33, so a copy keeps the weights.
        alpha1 = 256 * percentage / 100;
        alpha2 = 256 - alpha1;
    }
}
