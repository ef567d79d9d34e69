/*
 * Declares the percentage contract of alpha blending operators and gives defaults for the
 * overloads that blending cannot serve. Calls where both inputs share one transfer function, or
 * where the output is not int RGB, are only logged as a warning, and d is left as it was.
 */
package com.dordarex.jvision.renderer.fusion.alpha;

import com.renvorio.pacs.logging.ALogger;
import com.dordarex.jvision.info.IImageState;
import com.dordarex.jvision.renderer.Renderer;
import com.dordarex.jvision.renderer.fusion.IFusionOperator;

public interface IAlphaBlendingOperator extends IFusionOperator {

    /**
     * One logger, shared by every implementation, for those warnings.
     */
    ALogger LOGGER = ALogger.getLogger(IAlphaBlendingOperator.class);

    int getPercentage();

    void setPercentage(int percentage);

    @Override
    IAlphaBlendingOperator getInstance();

    @Override
    default boolean postLutPreferred() {
        return false;
    }

    @Override
    default void fuse(short[] src1, short[] src2, short[] d, int width, int height, int ofs, int line, int maxData,
                      IImageState ist1, IImageState ist2) {
        LOGGER.warn("Blending requires a separate transfer function for each input image.");
    }

    @Override
    default void fuse(short[] src1, short[] src2, int[] d, int[] rgb, int lutOffset, int width, int height, int ofs,
                      int line, int maxData, IImageState ist1, IImageState ist2) {
        LOGGER.warn("Blending requires a separate transfer function for each input image.");
    }

    @Override
    default void fuse(byte[] src1, byte[] src2, byte[] d, int width, int height, int ofs, int line, int maxData,
                      IImageState ist1, IImageState ist2) {
        LOGGER.warn("Blending requires a separate transfer function for each input image.");
    }

    @Override
    default void fuse(byte[] src1, byte[] src2, int[] d, int[] rgb, int lutOffset, int width, int height, int ofs,
                      int line, int maxData, IImageState ist1, IImageState ist2) {
        LOGGER.warn("Blending requires a separate transfer function for each input image.");
    }

    /**
     * Joins both texts with " / " when at least one of them is non-empty. A null side is appended
     * as the text "null", so "A" and null give "A / null", and two empty or null inputs give "".
     */
    default String fuseInfoAt(String info1, String info2) {
        StringBuilder info = new StringBuilder();
        if ((info1 != null && !info1.isEmpty()) || (info2 != null && !info2.isEmpty())) {
            info.append(info1);
            info.append(" / ");
            info.append(info2);
        }
        return info.toString();
    }

    /**
     * Always returns the first renderer; the second is ignored.
     */
    default Renderer getLeafRenderer(Renderer renderer1, Renderer renderer2) {
        return renderer1;
    }
}
