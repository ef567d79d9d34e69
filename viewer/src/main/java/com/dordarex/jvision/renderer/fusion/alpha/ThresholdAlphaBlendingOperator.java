/*
 * Blends two images like the default operator, but only where the second image reaches a
 * threshold; elsewhere the first image is copied. The threshold is set as a display value, and
 * displayValueInverter turns it into a raw pixel threshold that every fuse method compares with
 * the second source. For packed RGB input the comparison uses the RGB value of src2, while each
 * _fuse overload compares the unsigned sample of src2 before its table lookup. Weights, row layout
 * and the downsized case follow the same rules as the default operator.
 */
package com.dordarex.jvision.renderer.fusion.alpha;

import com.renvorio.pacs.impaxee.Messages;
import com.dordarex.jvision.info.IImageState;

import java.util.function.DoubleToIntFunction;

public class ThresholdAlphaBlendingOperator
        extends AlphaBlendingOperator
        implements IThresholdAlphaBlendingOperator {

    /**
     * Maps a display-value threshold to the raw pixel value compared in the loops; copies reuse
     * this same function.
     */
    private final DoubleToIntFunction displayValueInverter;
    /**
     * The threshold as the caller gave it, returned by getThreshold and handed to copies.
     */
    private double displayValueThreshold;
    /**
     * Cached result of the inverter, refreshed only by setThreshold, so the pixel loops never call
     * the function.
     */
    private int pixelThreshold;

    /**
     * The inverter must be stored before setThreshold runs, since setThreshold calls it; in the
     * other order the call would meet a null field.
     */
    protected ThresholdAlphaBlendingOperator(int percentage, double threshold, DoubleToIntFunction displayValueInverter) {
        super(Messages.getString("AlphaBlendingOperator.Threshold.Name"), percentage);
        this.displayValueInverter = displayValueInverter;
        setThreshold(threshold);
    }

    @Override
    public double getThreshold() {
        return displayValueThreshold;
    }

    /**
     * Stores both forms together so they cannot disagree, and because the method is final the call
     * from the constructor cannot reach a subclass override.
     */
    @Override
    public final void setThreshold(double threshold) {
        displayValueThreshold = threshold;
        pixelThreshold = displayValueInverter.applyAsInt(threshold);
    }

    /**
     * The copy gets the display threshold rather than pixelThreshold, so the same inverter
     * recomputes the copy's pixel threshold.
     */
    @Override
    protected ThresholdAlphaBlendingOperator createCopy() {
        return new ThresholdAlphaBlendingOperator(getPercentage(), displayValueThreshold, displayValueInverter);
    }

    /**
     * In this packed RGB overload a pixel is blended only when the RGB value of src2, read as a
     * number, is at least pixelThreshold.
     */
    @Override
    public void fuse(int[] src1, int[] src2, int[] d, int width, int height, int ofs, int line, int maxData,
                     IImageState ist1, IImageState ist2) {
        // The shape check and index layout match the default operator; only the per-pixel test is
        // added.
        if (src1.length < d.length) { // src1 is downsized
            for (int y = 0; y < height; y++) {
                int o = ofs + y * line;
                int so = y * width;
                for (int x = 0; x < width; x++) {
                    // The top byte is masked off and the remaining 24 bits are compared as one
                    // number, so red dominates. With pixelThreshold 0x000100, src2 0xFF0000FF
                    // gives 0x0000FF = 255, which is below the threshold, while 0x00010000 passes.
                    if ((src2[so + x] & 0x00ffffff) >= pixelThreshold) {
                        d[o + x] = ((((src1[so + x] & 0x00ff00ff) * alpha1) + ((src2[so + x] & 0x00ff00ff) * alpha2)) >> 8) & 0x00ff00ff
                                | ((((src1[so + x] & 0x0000ff00) * alpha1) + ((src2[so + x] & 0x0000ff00) * alpha2)) >> 8) & 0x0000ff00;
                    } else {
                        // Below the threshold src1 is copied with its top byte cleared, matching
                        // the zero top byte of blended pixels.
                        d[o + x] = src1[so + x] & 0x00ffffff;
                    }
                }
            }
        } else {
            for (int y = 0; y < height; y++) {
                int o = ofs + y * line;
                for (int x = 0; x < width; x++) {
                    if ((src2[o + x] & 0x00ffffff) >= pixelThreshold) {
                        d[o + x] = ((((src1[o + x] & 0x00ff00ff) * alpha1) + ((src2[o + x] & 0x00ff00ff) * alpha2)) >> 8) & 0x00ff00ff
                                | ((((src1[o + x] & 0x0000ff00) * alpha1) + ((src2[o + x] & 0x0000ff00) * alpha2)) >> 8) & 0x0000ff00;
                    } else {
                        d[o + x] = src1[o + x] & 0x00ffffff;
                    }
                }
            }
        }
    }

    /**
     * In this byte overload the threshold is tested on the raw sample of src2, 0..255, before the
     * table lookup, so a pixelThreshold of 0 or less blends every pixel and one above 255 blends
     * none.
     */
    @Override
    protected void _fuse(byte[] src1, int[] rgb1, int lutOffset1, byte[] src2, int[] rgb2, int lutOffset2, int[] d,
                         int width, int height, int ofs, int line, int maxData, IImageState ist1, IImageState ist2) {
        if (src1.length < d.length) { // src1 is downsized
            for (int y = 0; y < height; y++) {
                int o = ofs + y * line;
                int so = y * width;
                for (int x = 0; x < width; x++) {
                    int pix1 = rgb1[src1[so + x] & 0xff];
                    int pix2 = rgb2[src2[so + x] & 0xff];
                    if ((src2[so + x] & 0xff) >= pixelThreshold) {
                        d[o + x] = ((((pix1 & 0x00ff00ff) * alpha1) + ((pix2 & 0x00ff00ff) * alpha2)) >> 8) & 0x00ff00ff
                                | ((((pix1 & 0x0000ff00) * alpha1) + ((pix2 & 0x0000ff00) * alpha2)) >> 8) & 0x0000ff00;
                    } else {
                        // pix1 is written exactly as the table gives it, so here the top byte is
                        // whatever rgb1 holds, unlike in the packed RGB overload.
                        d[o + x] = pix1;
                    }
                }
            }
        } else {
            for (int y = 0; y < height; y++) {
                int o = ofs + y * line;
                for (int x = 0; x < width; x++) {
                    int pix1 = rgb1[src1[o + x] & 0xff];
                    int pix2 = rgb2[src2[o + x] & 0xff];
                    if ((src2[o + x] & 0xff) >= pixelThreshold) {
                        d[o + x] = ((((pix1 & 0x00ff00ff) * alpha1) + ((pix2 & 0x00ff00ff) * alpha2)) >> 8) & 0x00ff00ff
                                | ((((pix1 & 0x0000ff00) * alpha1) + ((pix2 & 0x0000ff00) * alpha2)) >> 8) & 0x0000ff00;
                    } else {
                        d[o + x] = pix1;
                    }
                }
            }
        }
    }

    /**
     * In this short overload the test uses the sample of src2 read unsigned as 0..65535, so a
     * pixelThreshold above 65535 keeps only the first image.
     */
    @Override
    protected void _fuse(short[] src1, int[] rgb1, int lutOffset1, short[] src2, int[] rgb2, int lutOffset2, int[] d,
                         int width, int height, int ofs, int line, int maxData, IImageState ist1, IImageState ist2) {
        if (src1.length < d.length) { // src1 is downsized
            for (int y = 0; y < height; y++) {
                int o = ofs + y * line;
                int so = y * width;
                for (int x = 0; x < width; x++) {
                    int pix1 = rgb1[src1[so + x] & 0xffff];
                    int pix2 = rgb2[src2[so + x] & 0xffff];

                    if ((src2[so + x] & 0xffff) >= pixelThreshold) {
                        d[o + x] = ((((pix1 & 0x00ff00ff) * alpha1) + ((pix2 & 0x00ff00ff) * alpha2)) >> 8) & 0x00ff00ff
                                | ((((pix1 & 0x0000ff00) * alpha1) + ((pix2 & 0x0000ff00) * alpha2)) >> 8) & 0x0000ff00;
                    } else {
                        d[o + x] = pix1;
                    }
                }
            }
        } else {
            for (int y = 0; y < height; y++) {
                int o = ofs + y * line;
                for (int x = 0; x < width; x++) {
                    int pix1 = rgb1[src1[o + x] & 0xffff];
                    int pix2 = rgb2[src2[o + x] & 0xffff];
                    if ((src2[o + x] & 0xffff) >= pixelThreshold) {
                        d[o + x] = ((((pix1 & 0x00ff00ff) * alpha1) + ((pix2 & 0x00ff00ff) * alpha2)) >> 8) & 0x00ff00ff
                                | ((((pix1 & 0x0000ff00) * alpha1) + ((pix2 & 0x0000ff00) * alpha2)) >> 8) & 0x0000ff00;
                    } else {
                        d[o + x] = pix1;
                    }
                }
            }
        }
    }

    /**
     * The comparison follows the type of src2, here short samples 0..65535, while src1 is byte
     * data.
     */
    @Override
    protected void _fuse(byte[] src1, int[] rgb1, int lutOffset1, short[] src2, int[] rgb2, int lutOffset2, int[] d,
                         int width, int height, int ofs, int line, int maxData, IImageState ist1, IImageState ist2) {
        if (src1.length < d.length) { // src1 is downsized
            for (int y = 0; y < height; y++) {
                int o = ofs + y * line;
                int so = y * width;
                for (int x = 0; x < width; x++) {
                    int pix1 = rgb1[src1[so + x] & 0xff];
                    int pix2 = rgb2[src2[so + x] & 0xffff];

                    if ((src2[so + x] & 0xffff) >= pixelThreshold) {
                        d[o + x] = ((((pix1 & 0x00ff00ff) * alpha1) + ((pix2 & 0x00ff00ff) * alpha2)) >> 8) & 0x00ff00ff
                                | ((((pix1 & 0x0000ff00) * alpha1) + ((pix2 & 0x0000ff00) * alpha2)) >> 8) & 0x0000ff00;
                    } else {
                        d[o + x] = pix1;
                    }
                }
            }
        } else {
            for (int y = 0; y < height; y++) {
                int o = ofs + y * line;
                for (int x = 0; x < width; x++) {
                    int pix1 = rgb1[src1[o + x] & 0xff];
                    int pix2 = rgb2[src2[o + x] & 0xffff];
                    if ((src2[o + x] & 0xffff) >= pixelThreshold) {
                        d[o + x] = ((((pix1 & 0x00ff00ff) * alpha1) + ((pix2 & 0x00ff00ff) * alpha2)) >> 8) & 0x00ff00ff
                                | ((((pix1 & 0x0000ff00) * alpha1) + ((pix2 & 0x0000ff00) * alpha2)) >> 8) & 0x0000ff00;
                    } else {
                        d[o + x] = pix1;
                    }
                }
            }
        }
    }

    /**
     * Here src2 is byte data, so its samples 0..255 are compared, and src1 is short data.
     */
    @Override
    protected void _fuse(short[] src1, int[] rgb1, int lutOffset1, byte[] src2, int[] rgb2, int lutOffset2, int[] d,
                         int width, int height, int ofs, int line, int maxData, IImageState ist1, IImageState ist2) {
        if (src1.length < d.length) { // src1 is downsized
            for (int y = 0; y < height; y++) {
                int o = ofs + y * line;
                int so = y * width;
                for (int x = 0; x < width; x++) {
                    int pix1 = rgb1[src1[so + x] & 0xffff];
                    int pix2 = rgb2[src2[so + x] & 0xff];
                    if ((src2[so + x] & 0xff) >= pixelThreshold) {
                        d[o + x] = ((((pix1 & 0x00ff00ff) * alpha1) + ((pix2 & 0x00ff00ff) * alpha2)) >> 8) & 0x00ff00ff
                                | ((((pix1 & 0x0000ff00) * alpha1) + ((pix2 & 0x0000ff00) * alpha2)) >> 8) & 0x0000ff00;
                    } else {
                        d[o + x] = pix1;
                    }
                }
            }
        } else {
            for (int y = 0; y < height; y++) {
                int o = ofs + y * line;
                for (int x = 0; x < width; x++) {
                    int pix1 = rgb1[src1[o + x] & 0xffff];
                    int pix2 = rgb2[src2[o + x] & 0xff];
                    if ((src2[o + x] & 0xff) >= pixelThreshold) {
                        d[o + x] = ((((pix1 & 0x00ff00ff) * alpha1) + ((pix2 & 0x00ff00ff) * alpha2)) >> 8) & 0x00ff00ff
                                | ((((pix1 & 0x0000ff00) * alpha1) + ((pix2 & 0x0000ff00) * alpha2)) >> 8) & 0x0000ff00;
                    } else {
                        d[o + x] = pix1;
                    }
                }
            }
        }
    }
}
