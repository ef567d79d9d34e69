/*
 * Blends a foreground image over a background into packed pixels, using an 8-bit opacity read from
 * the foreground's top byte. Packed int inputs are blended directly, while byte and short inputs
 * are first mapped through one lookup table per layer, with the foreground table's top byte giving
 * the opacity. The four overloads that get no table or a single shared table only log a warning
 * and leave dst unwritten. Each blending method picks one of two index layouts by comparing
 * bg.length with dst.length and then runs the same per-pixel arithmetic, which always leaves the
 * top byte of every written pixel zero.
 */
package com.dordarex.jvision.renderer.fusion;

import com.renvorio.pacs.impaxee.Messages;
import com.dordarex.jvision.info.IImageState;

public class FusionOperatorTFABlend extends FusionOperator {
    /**
     * Shared instance; the private constructor keeps callers from creating others.
     */
    public static final FusionOperatorTFABlend INSTANCE = new FusionOperatorTFABlend();

    private FusionOperatorTFABlend() {
        super(Messages.getString("FUSION_OPERATOR_TFABLEND"), //$NON-NLS-1$
            null, Messages.getString("FUSION_OPERATOR_TFABLEND_TOOLTIP")); //$NON-NLS-1$
    }

    @Override
    public boolean postLutPreferred() {
        return false;
    }

    @Override
    public void fuse(short[] bg, short[] fg, short[] dst, int w, int h, int y0, int dstScanLineStride,
            int dstSrcScanLinesDelta, IImageState bgState, IImageState fgState) {
        // Nothing is written into dst, and callers get no error, only this log line.
        log.warn("blend fusion without transfer function not possible!"); //$NON-NLS-1$
    }

    @Override
    public void fuse(short[] bg, short[] fg, int[] dst, int[] tfTable, int rescale, int w, int h,
            int y0, int dstScanLineStride, int dstSrcScanLinesDelta, IImageState bgState, IImageState fgState) {
        // This overload only logs a warning.
        log.warn("blend fusion with single transfer function not possible!"); //$NON-NLS-1$
    }

    @Override
    public void fuse(byte[] bg, byte[] fg, byte[] dst, int w, int h, int y0, int dstScanLineStride,
            int dstSrcScanLinesDelta, IImageState bgState, IImageState fgState) {
        // As with the short overload, dst is left untouched and no exception is thrown.
        log.warn("blend fusion without transfer function not possible!"); //$NON-NLS-1$
    }

    @Override
    public void fuse(byte[] bg, byte[] fg, int[] dst, int[] tfTable, int rescale, int w, int h,
            int y0, int dstScanLineStride, int dstSrcScanLinesDelta, IImageState bgState, IImageState fgState) {
        log.warn("blend fusion with single transfer function not possible!"); //$NON-NLS-1$
    }

    @Override
    public void fuse(int[] bg, int[] fg, int[] dst, int w, int h, int y0, int dstScanLineStride,
            int dstSrcScanLinesDelta, IImageState bgState, IImageState fgState) {
        // A bg shorter than dst means the sources are tightly packed, w pixels per row from index
        // 0, while dst rows start at y0 and step by dstScanLineStride. Otherwise bg, fg and dst
        // share dst's indexing. Example: w=4, y0=10, stride=8; row 1 reads source indices 4..7 and
        // writes dst 18..21.
        if (bg.length < dst.length) {
            for (int y = 0; y < h; ++y) {
                int di = y0 + y * dstScanLineStride;
                int si = y * w;
                for (int x = 0; x < w; ++x) {
                    // Opacity comes only from fg's top byte, and bg's top byte is ignored. With
                    // a=0 the result is bg's colour and with a=255 it is fg's, each channel c
                    // scaled by 255/256, so 255 becomes 254.
                    int a = (fg[si + x] >> 24) & 0xFF;
                    int na = 255 - a;

                    // Red and blue are weighted together as one packed word, each term shifted
                    // right 8, which divides by 256, while green's two terms are summed before the
                    // shift. The masks keep only the red, green and blue bytes, so the top byte of
                    // the result is always 0. Red example: bg 200, fg 100, a=128 gives
                    // (200*127>>8)+(100*128>>8) = 99+50 = 149.
                    dst[di + x] = ((((bg[si + x] & 0x00FF00FF) * na) >> 8) + (((fg[si + x] & 0x00FF00FF) * a) >> 8))
                        & 0x00FF00FF
                            | ((((bg[si + x] & 0x0000FF00) * na) + ((fg[si + x] & 0x0000FF00) * a)) >> 8) & 0x0000FF00;
                }
            }
            // Returning here keeps the shared-index loop below from writing the same pixels again
            // with the other offsets.
            return;
        }
        // Shared indexing: one index addresses bg, fg and dst, so fg must be at least as long as
        // every dst index reached.
        for (int y = 0; y < h; ++y) {
            int i = y0 + y * dstScanLineStride;
            for (int x = 0; x < w; ++x) {
                int a = (fg[i + x] >> 24) & 0xFF;
                int na = 255 - a;

                dst[i + x] = ((((bg[i + x] & 0x00FF00FF) * na) >> 8) + (((fg[i + x] & 0x00FF00FF) * a) >> 8))
                    & 0x00FF00FF
                        | ((((bg[i + x] & 0x0000FF00) * na) + ((fg[i + x] & 0x0000FF00) * a)) >> 8) & 0x0000FF00;
            }
        }
    }

    @Override
    protected void _fuse(byte[] bg, int[] bgTfTable, int bgRescale, byte[] fg, int[] fgTfTable, int fgRescale,
            int[] dst, int w, int h, int y0, int dstScanLineStride, int dstSrcScanLinesDelta, IImageState bgState,
            IImageState fgState) {
        // Same layout choice as the packed-int overload, applied here to the two layers after
        // their table lookups.
        if (bg.length < dst.length) {
            for (int y = 0; y < h; ++y) {
                int di = y0 + y * dstScanLineStride;
                int si = y * w;
                for (int x = 0; x < w; ++x) {
                    // Adding the rescale offset to the signed byte and masking with 0xFF keeps the
                    // index in 0..255. For example, byte -1 with rescale 0 reads entry 255, and
                    // byte 100 with rescale 200 reads 300 & 0xFF = 44.
                    int nbg = bgTfTable[(bg[si + x] + bgRescale) & 0x000000FF];
                    int nfg = fgTfTable[(fg[si + x] + fgRescale) & 0x000000FF];

                    // The top byte of the fg table's entry decides how much foreground shows,
                    // while the bg entry's top byte plays no part.
                    int a = (nfg >> 24) & 0xFF;
                    int na = 255 - a;
                    // Same divide-by-256 blend as the packed-int overload, applied to the
                    // looked-up colours.
                    dst[di + x] = ((((nbg & 0x00FF00FF) * na) >> 8) + (((nfg & 0x00FF00FF) * a) >> 8)) & 0x00FF00FF
                        | ((((nbg & 0x0000FF00) * na) + ((nfg & 0x0000FF00) * a)) >> 8) & 0x0000FF00;
                }
            }
            return;
        }

        // Shared indexing for all three arrays, as in the packed-int overload.
        for (int y = 0; y < h; ++y) {
            int i = y0 + y * dstScanLineStride;
            for (int x = 0; x < w; ++x) {
                int nbg = bgTfTable[(bg[i + x] + bgRescale) & 0x000000FF];
                int nfg = fgTfTable[(fg[i + x] + fgRescale) & 0x000000FF];

                int a = (nfg >> 24) & 0xFF;
                int na = 255 - a;
                dst[i + x] = ((((nbg & 0x00FF00FF) * na) >> 8) + (((nfg & 0x00FF00FF) * a) >> 8)) & 0x00FF00FF
                    | ((((nbg & 0x0000FF00) * na) + ((nfg & 0x0000FF00) * a)) >> 8) & 0x0000FF00;
            }
        }
    }

    @Override
    protected void _fuse(short[] bg, int[] bgTfTable, int bgRescale, short[] fg, int[] fgTfTable, int fgRescale,
            int[] dst, int w, int h, int y0, int dstScanLineStride, int dstSrcScanLinesDelta, IImageState bgState,
            IImageState fgState) {
        if (bg.length < dst.length) {
            for (int y = 0; y < h; ++y) {
                int di = y0 + y * dstScanLineStride;
                int si = y * w;
                for (int x = 0; x < w; ++x) {
                    // Masking with 0xFFFF puts the index in 0..65535. A short -1 with rescale 0
                    // reads entry 65535, and with rescale 1 it reads entry 0, so each table must
                    // cover every index reached.
                    int nbg = bgTfTable[(bg[si + x] + bgRescale) & 0x0000FFFF];
                    int nfg = fgTfTable[(fg[si + x] + fgRescale) & 0x0000FFFF];

                    int a = (nfg >> 24) & 0xFF;
                    int na = 255 - a;
                    dst[di + x] = ((((nbg & 0x00FF00FF) * na) >> 8) + (((nfg & 0x00FF00FF) * a) >> 8)) & 0x00FF00FF
                        | ((((nbg & 0x0000FF00) * na) + ((nfg & 0x0000FF00) * a)) >> 8) & 0x0000FF00;
                }
            }
            return;
        }
        // Shared-index path; the lookups and blend match the tightly packed path above.
        for (int y = 0; y < h; ++y) {
            int i = y0 + y * dstScanLineStride;
            for (int x = 0; x < w; ++x) {
                int nbg = bgTfTable[(bg[i + x] + bgRescale) & 0x0000FFFF];
                int nfg = fgTfTable[(fg[i + x] + fgRescale) & 0x0000FFFF];

                int a = (nfg >> 24) & 0xFF;
                int na = 255 - a;
                dst[i + x] = ((((nbg & 0x00FF00FF) * na) >> 8) + (((nfg & 0x00FF00FF) * a) >> 8)) & 0x00FF00FF
                    | ((((nbg & 0x0000FF00) * na) + ((nfg & 0x0000FF00) * a)) >> 8) & 0x0000FF00;
            }
        }
    }

    /**
     * Mixed widths: bg indices are masked to 0..255 and fg indices to 0..65535, so the two tables
     * may need different sizes.
     */
    @Override
    protected void _fuse(byte[] bg, int[] bgTfTable, int bgRescale, short[] fg, int[] fgTfTable, int fgRescale,
            int[] dst, int w, int h, int y0, int dstScanLineStride, int dstSrcScanLinesDelta, IImageState bgState,
            IImageState fgState) {
        if (bg.length < dst.length) {
            for (int y = 0; y < h; ++y) {
                int di = y0 + y * dstScanLineStride;
                int si = y * w;
                for (int x = 0; x < w; ++x) {
                    int nbg = bgTfTable[(bg[si + x] + bgRescale) & 0x000000FF];
                    int nfg = fgTfTable[(fg[si + x] + fgRescale) & 0x0000FFFF];

                    int a = (nfg >> 24) & 0xFF;
                    int na = 255 - a;
                    dst[di + x] = ((((nbg & 0x00FF00FF) * na) >> 8) + (((nfg & 0x00FF00FF) * a) >> 8)) & 0x00FF00FF
                        | ((((nbg & 0x0000FF00) * na) + ((nfg & 0x0000FF00) * a)) >> 8) & 0x0000FF00;
                }
            }
            return;
        }
        for (int y = 0; y < h; ++y) {
            int i = y0 + y * dstScanLineStride;
            for (int x = 0; x < w; ++x) {
                // The byte background wraps with 0xFF while the short foreground wraps with
                // 0xFFFF.
                int nbg = bgTfTable[(bg[i + x] + bgRescale) & 0x000000FF];
                int nfg = fgTfTable[(fg[i + x] + fgRescale) & 0x0000FFFF];

                int a = (nfg >> 24) & 0xFF;
                int na = 255 - a;
                dst[i + x] = ((((nbg & 0x00FF00FF) * na) >> 8) + (((nfg & 0x00FF00FF) * a) >> 8)) & 0x00FF00FF
                    | ((((nbg & 0x0000FF00) * na) + ((nfg & 0x0000FF00) * a)) >> 8) & 0x0000FF00;
            }
        }
    }

    /**
     * Mirror of the previous overload: the short bg is masked to 0..65535 and the byte fg to
     * 0..255.
     */
    @Override
    protected void _fuse(short[] bg, int[] bgTfTable, int bgRescale, byte[] fg, int[] fgTfTable, int fgRescale,
            int[] dst, int w, int h, int y0, int dstScanLineStride, int dstSrcScanLinesDelta, IImageState bgState,
            IImageState fgState) {
        if (bg.length < dst.length) {
            for (int y = 0; y < h; ++y) {
                int di = y0 + y * dstScanLineStride;
                int si = y * w;
                for (int x = 0; x < w; ++x) {
                    int nbg = bgTfTable[(bg[si + x] + bgRescale) & 0x0000FFFF];
                    int nfg = fgTfTable[(fg[si + x] + fgRescale) & 0x000000FF];

                    int a = (nfg >> 24) & 0xFF;
                    int na = 255 - a;
                    dst[di + x] = ((((nbg & 0x00FF00FF) * na) >> 8) + (((nfg & 0x00FF00FF) * a) >> 8)) & 0x00FF00FF
                        | ((((nbg & 0x0000FF00) * na) + ((nfg & 0x0000FF00) * a)) >> 8) & 0x0000FF00;
                }
            }
            return;
        }
        for (int y = 0; y < h; ++y) {
            int i = y0 + y * dstScanLineStride;
            for (int x = 0; x < w; ++x) {
                // The short background wraps with 0xFFFF while the byte foreground wraps with
                // 0xFF.
                int nbg = bgTfTable[(bg[i + x] + bgRescale) & 0x0000FFFF];
                int nfg = fgTfTable[(fg[i + x] + fgRescale) & 0x000000FF];

                int a = (nfg >> 24) & 0xFF;
                int na = 255 - a;
                dst[i + x] = ((((nbg & 0x00FF00FF) * na) >> 8) + (((nfg & 0x00FF00FF) * a) >> 8)) & 0x00FF00FF
                    | ((((nbg & 0x0000FF00) * na) + ((nfg & 0x0000FF00) * a)) >> 8) & 0x0000FF00;
            }
        }
    }
}
