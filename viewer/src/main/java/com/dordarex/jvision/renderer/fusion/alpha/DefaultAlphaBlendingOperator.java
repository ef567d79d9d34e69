/*
 * Mixes two images pixel by pixel with the fixed weights alpha1 and alpha2, whose sum is 256, so
 * each output channel is (c1 * alpha1 + c2 * alpha2) / 256. The int overload blends pixels that
 * are already packed RGB. Each _fuse overload first turns byte or short samples into RGB through
 * its own table, rgb1 for the first image and rgb2 for the second, and then applies the same
 * blend. Every method writes only into d and leaves the top byte of each written pixel zero.
 */
package com.dordarex.jvision.renderer.fusion.alpha;

import com.renvorio.pacs.impaxee.Messages;
import com.dordarex.jvision.info.IImageState;

class DefaultAlphaBlendingOperator
        extends AlphaBlendingOperator {

    /**
     * The display name comes from the Messages resource key, and the base constructor turns the
     * percentage into the two weights.
     */
    DefaultAlphaBlendingOperator(int percentage) {
        super(Messages.getString("AlphaBlendingOperator.Default.Name"), percentage);
    }

    /**
     * Builds the copy from the rounded percentage rather than from alpha1, so setPercentage
     * recomputes the copy's weights.
     */
    @Override
    protected DefaultAlphaBlendingOperator createCopy() {
        return new DefaultAlphaBlendingOperator(getPercentage());
    }

    /**
     * Blends the packed RGB pixels of src1 and src2 into width by height pixels of d, starting at
     * ofs with row stride line.
     */
    @Override
    public void fuse(
            int[] src1,
            int[] src2,
            int[] d,
            int width, int height, int ofs, int line,
            int maxData,
            IImageState ist1,
            IImageState ist2) {
        if (src1.length < d.length) { // src1 is downsized
            for (int y = 0; y < height; y++) {
                int o = ofs + y * line;
                int so = y * width;
                for (int x = 0; x < width; x++) {
                    // Red and blue share one multiply through the 0x00ff00ff mask, since each
                    // weighted sum is at most 255 * 256 = 65280, stays in its own 16 bits and
                    // cannot carry into the other. With both weights at 128, red 200 and red 100
                    // give (25600 + 12800) >> 8 = 150. Green is done alone because its 16-bit sum
                    // would overlap red. The final masks drop the low bits, and also the sign bits
                    // that >> 8 copies down when the red sum reaches bit 31.
                    d[o + x] =
                            ((((src1[so + x] & 0x00ff00ff) * alpha1) +
                                    ((src2[so + x] & 0x00ff00ff) * alpha2)) >> 8) & 0x00ff00ff
                                    |
                                    ((((src1[so + x] & 0x0000ff00) * alpha1) +
                                            ((src2[so + x] & 0x0000ff00) * alpha2)) >> 8) & 0x0000ff00;
                }
            }
        } else {
            // Otherwise the sources have the same layout as d, so the same index o + x reads both
            // inputs and writes the output.
            for (int y = 0; y < height; y++) {
                int o = ofs + y * line;
                for (int x = 0; x < width; x++) {
                    d[o + x] =
                            ((((src1[o + x] & 0x00ff00ff) * alpha1) +
                                    ((src2[o + x] & 0x00ff00ff) * alpha2)) >> 8) & 0x00ff00ff
                                    |
                                    ((((src1[o + x] & 0x0000ff00) * alpha1) +
                                            ((src2[o + x] & 0x0000ff00) * alpha2)) >> 8) & 0x0000ff00;
                }
            }
        }
    }

    /**
     * Each byte sample is turned into RGB through its own table before the blend, so each table
     * must have an entry for every byte value that occurs.
     */
    @Override
    protected void _fuse(
            byte[] src1,
            int[] rgb1,
            int lutOffset1,
            byte[] src2,
            int[] rgb2,
            int lutOffset2,
            int[] d,
            int width, int height, int ofs, int line,
            int maxData,
            IImageState ist1,
            IImageState ist2) {
        if (src1.length < d.length) { // src1 is downsized
            for (int y = 0; y < height; y++) {
                int o = ofs + y * line;
                int so = y * width;
                for (int x = 0; x < width; x++) {
                    // The & 0xff reads the signed byte as 0..255; without it a stored 0x80 would
                    // become index -128.
                    int pix1 = rgb1[src1[so + x] & 0xff];
                    int pix2 = rgb2[src2[so + x] & 0xff];
                    d[o + x] =
                            ((((pix1 & 0x00ff00ff) * alpha1) +
                                    ((pix2 & 0x00ff00ff) * alpha2)) >> 8) & 0x00ff00ff
                                    |
                                    ((((pix1 & 0x0000ff00) * alpha1) +
                                            ((pix2 & 0x0000ff00) * alpha2)) >> 8) & 0x0000ff00;
                }
            }
        } else {
            for (int y = 0; y < height; y++) {
                int o = ofs + y * line;
                for (int x = 0; x < width; x++) {
                    int pix1 = rgb1[src1[o + x] & 0xff];
                    int pix2 = rgb2[src2[o + x] & 0xff];
                    d[o + x] =
                            ((((pix1 & 0x00ff00ff) * alpha1) +
                                    ((pix2 & 0x00ff00ff) * alpha2)) >> 8) & 0x00ff00ff
                                    |
                                    ((((pix1 & 0x0000ff00) * alpha1) +
                                            ((pix2 & 0x0000ff00) * alpha2)) >> 8) & 0x0000ff00;
                }
            }
        }
    }

    /**
     * Short samples are read unsigned through & 0xffff, giving indices 0..65535, so a stored -1
     * looks up entry 65535 of its table.
     */
    @Override
    protected void _fuse(
            short[] src1,
            int[] rgb1,
            int lutOffset1,
            short[] src2,
            int[] rgb2,
            int lutOffset2,
            int[] d,
            int width, int height, int ofs, int line,
            int maxData,
            IImageState ist1,
            IImageState ist2) {
        if (src1.length < d.length) { // src1 is downsized
            for (int y = 0; y < height; y++) {
                int o = ofs + y * line;
                int so = y * width;
                for (int x = 0; x < width; x++) {
                    int pix1 = rgb1[src1[so + x] & 0xffff];
                    int pix2 = rgb2[src2[so + x] & 0xffff];

                    d[o + x] =
                            ((((pix1 & 0x00ff00ff) * alpha1) +
                                    ((pix2 & 0x00ff00ff) * alpha2)) >> 8) & 0x00ff00ff
                                    |
                                    ((((pix1 & 0x0000ff00) * alpha1) +
                                            ((pix2 & 0x0000ff00) * alpha2)) >> 8) & 0x0000ff00;
                }
            }
        } else {
            for (int y = 0; y < height; y++) {
                int o = ofs + y * line;
                for (int x = 0; x < width; x++) {
                    int pix1 = rgb1[src1[o + x] & 0xffff];
                    int pix2 = rgb2[src2[o + x] & 0xffff];
                    d[o + x] =
                            ((((pix1 & 0x00ff00ff) * alpha1) +
                                    ((pix2 & 0x00ff00ff) * alpha2)) >> 8) & 0x00ff00ff
                                    |
                                    ((((pix1 & 0x0000ff00) * alpha1) +
                                            ((pix2 & 0x0000ff00) * alpha2)) >> 8) & 0x0000ff00;
                }
            }
        }
    }

    /**
     * In this mixed case the first image is byte data masked with 0xff and the second is short
     * data masked with 0xffff; the blend itself is unchanged.
     */
    @Override
    protected void _fuse(
            byte[] src1,
            int[] rgb1,
            int lutOffset1,
            short[] src2,
            int[] rgb2,
            int lutOffset2,
            int[] d,
            int width, int height, int ofs, int line,
            int maxData,
            IImageState ist1,
            IImageState ist2) {
        if (src1.length < d.length) { // src1 is downsized
            for (int y = 0; y < height; y++) {
                int o = ofs + y * line;
                int so = y * width;
                for (int x = 0; x < width; x++) {
                    int pix1 = rgb1[src1[so + x] & 0xff];
                    int pix2 = rgb2[src2[so + x] & 0xffff];

                    d[o + x] =
                            ((((pix1 & 0x00ff00ff) * alpha1) +
                                    ((pix2 & 0x00ff00ff) * alpha2)) >> 8) & 0x00ff00ff
                                    |
                                    ((((pix1 & 0x0000ff00) * alpha1) +
                                            ((pix2 & 0x0000ff00) * alpha2)) >> 8) & 0x0000ff00;
                }
            }
        } else {
            for (int y = 0; y < height; y++) {
                int o = ofs + y * line;
                for (int x = 0; x < width; x++) {
                    int pix1 = rgb1[src1[o + x] & 0xff];
                    int pix2 = rgb2[src2[o + x] & 0xffff];
                    d[o + x] =
                            ((((pix1 & 0x00ff00ff) * alpha1) +
                                    ((pix2 & 0x00ff00ff) * alpha2)) >> 8) & 0x00ff00ff
                                    |
                                    ((((pix1 & 0x0000ff00) * alpha1) +
                                            ((pix2 & 0x0000ff00) * alpha2)) >> 8) & 0x0000ff00;
                }
            }
        }
    }

    /**
     * Mirror of the mixed case above, with short data for the first image and byte data for the
     * second.
     */
    @Override
    protected void _fuse(
            short[] src1,
            int[] rgb1,
            int lutOffset1,
            byte[] src2,
            int[] rgb2,
            int lutOffset2,
            int[] d,
            int width, int height, int ofs, int line,
            int maxData,
            IImageState ist1,
            IImageState ist2) {
        if (src1.length < d.length) { // src1 is downsized
            for (int y = 0; y < height; y++) {
                int o = ofs + y * line;
                int so = y * width;
                for (int x = 0; x < width; x++) {
                    int pix1 = rgb1[src1[so + x] & 0xffff];
                    int pix2 = rgb2[src2[so + x] & 0xff];

                    d[o + x] =
                            ((((pix1 & 0x00ff00ff) * alpha1) +
                                    ((pix2 & 0x00ff00ff) * alpha2)) >> 8) & 0x00ff00ff
                                    |
                                    ((((pix1 & 0x0000ff00) * alpha1) +
                                            ((pix2 & 0x0000ff00) * alpha2)) >> 8) & 0x0000ff00;
                }
            }
        } else {
            for (int y = 0; y < height; y++) {
                int o = ofs + y * line;
                for (int x = 0; x < width; x++) {
                    int pix1 = rgb1[src1[o + x] & 0xffff];
                    int pix2 = rgb2[src2[o + x] & 0xff];
                    d[o + x] =
                            ((((pix1 & 0x00ff00ff) * alpha1) +
                                    ((pix2 & 0x00ff00ff) * alpha2)) >> 8) & 0x00ff00ff
                                    |
                                    ((((pix1 & 0x0000ff00) * alpha1) +
                                            ((pix2 & 0x0000ff00) * alpha2)) >> 8) & 0x0000ff00;
                }
            }
        }
    }
}
