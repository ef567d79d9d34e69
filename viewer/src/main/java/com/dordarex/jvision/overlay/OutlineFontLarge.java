/*
 * Turns each glyph of a font into horizontal pixel runs that carry a one-pixel outline, then
 * stamps those runs into an image buffer. createFontMapEntry renders the 256 characters of one
 * high-byte page into a scratch RGB canvas. It marks the background pixels touching each glyph as
 * outline and scans every row into parallel start, row and length arrays kept per low byte.
 * drawBytes picks a drawing routine by buffer layout; each routine looks up the page entry of
 * every character, paints outline pixels at the run ends and fill between them, and steps right by
 * the character width. Int buffers get the caller's color and outlineColor, while byte buffers get
 * 0xff inside and 0 on the outline.
 */
package com.dordarex.jvision.overlay;

import com.renvorio.pacs.impaxee.cache.BufferedImageHolder;
import com.renvorio.pacs.impaxee.cache.RGBBufferedImageHolder;

import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Arrays;

/**
 * Outline font whose glyph outline spans are stored as short arrays.
 */
public class OutlineFontLarge extends OutlineFont {

    /**
     * Glyph data for one page: index [font_lo] of the three arrays belongs to one character, and
     * within a character the three arrays are parallel, so entry k of each describes the same run.
     */
    private class PrivateFontMapEntry extends FontMapEntry {

        /**
         * Start column of each run in canvas coordinates; the drawing code reads it back unsigned
         * with & 0xffff.
         */
        public short[][] outpixx = new short[256][];
        /**
         * Canvas row of each run, also read back unsigned.
         */
        public short[][] outpixy = new short[256][];
        /**
         * Distance from the start column to the closing outline pixel, or -1 for a run that is a
         * single outline pixel.
         */
        public short[][] outlen = new short[256][];
    }

    public OutlineFontLarge(Font font, FontMetrics fm) {
        super(font, fm);
    }

    /**
     * Builds the entry for page font_hi, using rgbBufferedImageHolder as a scratch canvas that is
     * overwritten for each character and color as the glyph color on that canvas. The scan reads
     * data after drawing, so it relies on graphics rendering into that same array.
     */
    protected FontMapEntry createFontMapEntry(int font_hi, RGBBufferedImageHolder rgbBufferedImageHolder, int color) {
		PrivateFontMapEntry privateFontMapEntry = new PrivateFontMapEntry();
		int[] data = rgbBufferedImageHolder.data;
	    // Scratch run buffers reused for all 256 characters; one character can yield at most 8000
	    // runs, and only the first xs entries are copied out.
	    short[] tx = new short[8000];
	    short[] ty = new short[8000];
	    short[] tlen = new short[8000];
	    char[] ch = new char[1];
		int offs = getOffset();
		int begs = getBaseline();
		int xs;
		for (int font_lo = 0; font_lo < 256; font_lo++) {
			// Combines the page with the low byte, e.g. font_hi 1 and font_lo 0x41 give char
			// 0x0141.
			char buf = (char) (font_lo + (font_hi << 8));
			// The advance width is what the drawing routines use to step between characters and to
			// test horizontal bounds.
			privateFontMapEntry.width[font_lo] =myFM.charWidth(buf);
			// Clears the canvas so pixels from the previous glyph and its outline don't enter this
			// scan.
			Arrays.fill(data, fillc);
			ch[0] = buf;
			// Drawn at the offset and baseline from getOffset and getBaseline, so run coordinates
			// are canvas coordinates that the drawing code later adds to a glyph box's top-left
			// index.
			rgbBufferedImageHolder.graphics.drawChars(ch, 0, 1, offs, begs);
			// now search for the outline fill-pixel on inner outline-pixel ((in the
			// next run set to BLACK)
			int maxlen = data.length - rgbBufferedImageHolder.width - 1;
			// len is the row stride, so i - len and i + len are the pixels directly above and
			// below i.
			int len = rgbBufferedImageHolder.width;
			// Skips the first row and the last row plus one pixel so all eight neighbour reads
			// stay inside the array. A background pixel with any neighbour in the glyph color
			// becomes outline; because neighbours are compared with color, not outlineColor,
			// marking in place keeps the ring one pixel wide.
			for (int i = rgbBufferedImageHolder.width + 1; i < maxlen; i++)
				if (data[i] == fillc)
					if ((data[i - 1 - len] == color) | (data[i - len] == color) | (data[i + 1 - len] == color)
							| (data[i - 1] == color) | (data[i + 1] == color) | (data[i - 1 + len] == color)
							| (data[i + len] == color) | (data[i + 1 + len] == color))
						data[i] = outlineColor;
			// xs counts the runs found for this character.
			xs = 0;
			for (int y = 0; y < rgbBufferedImageHolder.height; y++) {
				// marked is true while a run is open, and mx then holds its start column.
				boolean marked = false;
				int mx = 0;
				// Worked row: background, outline at x=1, glyph at 2 and 3, outline at 4 opens a
				// run at 1 and closes it at 4, giving start 1 and length 3. Two adjacent outline
				// pixels at 5 and 6 give start 5 and length 1.
				for (int x = 0; x < rgbBufferedImageHolder.width; x++)
					if (data[y * len + x] == outlineColor) { // contour found : inside or outside
						// An outline pixel closes an open run, with the length reaching that
						// closing pixel, or else opens a new run at x.
						if (marked) {
							tx[xs] = (short)mx;
							tlen[xs] = (short)(x - mx);
							ty[xs++] = (short)y; // end of line
						} else
							mx = x; // begin of line
						marked = !marked; // detect end of line or begin of line
					} else {
						// A background pixel inside an open run means the opening outline pixel
						// had nothing after it, as when three outline pixels in a row leave the
						// third one open. That pixel is stored alone with length -1.
						if (marked && (data[y * len + x] == fillc)) { // inside so the line ahs to be finished
							tx[xs] = (short)mx;
							tlen[xs] = (short)-1;
							ty[xs++] = (short)y; // end of line
							marked = !marked; // detect end of line
						}
						else if (!marked && (data[y * len + x] == color)) { // outside
							if (x > 0)
								mx = x - 1;
							else
								mx = 0;
							marked = !marked; // begin of line
						}
					}
			}
			// Copies exactly xs entries so each character keeps arrays of its own run count; a
			// glyph with no outline gets empty arrays.
			privateFontMapEntry.outpixx[font_lo] = new short[xs];
			System.arraycopy(tx, 0, privateFontMapEntry.outpixx[font_lo], 0, xs);
			privateFontMapEntry.outpixy[font_lo] = new short[xs];
			System.arraycopy(ty, 0, privateFontMapEntry.outpixy[font_lo], 0, xs);
			privateFontMapEntry.outlen[font_lo] = new short[xs];
			System.arraycopy(tlen, 0, privateFontMapEntry.outlen[font_lo], 0, xs);
		}
		return privateFontMapEntry;
    }

    /**
     * Uses the variant without the iofs term when the buffer starts at index 0 and its row stride
     * equals its width; for such a buffer both variants compute the same indexes.
     */
    protected void drawBytes(final char[] ba, final int offs, final int len,
            BufferedImageHolder bimh, final int px, final int py, final int color) {
        if ((bimh.iofs == 0) && (bimh.iline == bimh.width)) {
            drawBytes_noOffsets(ba, offs, len, bimh, px, py, color);
        } else {
            drawBytes_Offsets(ba, offs, len, bimh, px, py, color);
        }
    }

    /**
     * Draws len characters of ba starting at offs, with px as the left edge and the glyph box's
     * top row at py - height. A pixel's index is column + row * iline + iofs.
     */
    public void drawBytes_Offsets(final char[] ba, final int offs, final int len,
            BufferedImageHolder bimh, final int px, final int py, final int color) {
        Object dt = bimh.getImageArray();
        // An int[] backing receives the caller's colors; any other backing is cast to byte[].
        if (dt instanceof int[]) {
            int[] data = (int[]) dt;
            final int wi = bimh.width;
            final int offsets = bimh.iofs;
            final int scanline = bimh.iline;
            int x = px;
            final char[] tba = ba;
            // idx is the buffer index of the current glyph box's top-left corner; e.g. px 10, py
            // 30, height 12, iline 512 and iofs 0 give 10 + 18 * 512 = 9226.
            int idx = (px) + ((py - height) * scanline) + offsets;
            int font_lo;
            for (int i = offs; i < (offs + len); i++) {
                // Only the low byte selects the glyph inside the page entry that getFontMapEntry
                // returns for the full char.
                font_lo = (int) tba[i] & 0xff;
                PrivateFontMapEntry currentFontMapEntry = (PrivateFontMapEntry) fontMap.getFontMapEntry(tba[i]);
                int width = currentFontMapEntry.width[font_lo];
                short[] outpixx = currentFontMapEntry.outpixx[font_lo];
                short[] outpixy = currentFontMapEntry.outpixy[font_lo];
                short[] outlen = currentFontMapEntry.outlen[font_lo];
                // x becomes the glyph's right edge, and the test draws only when the left edge x -
                // width is not negative and the right edge lies left of wi. Rows are not tested
                // here.
                x += width;
                if ((x < wi) && (x >= width)){
                    // This loop writes without bounds checks. A glyph reaching past the top or
                    // bottom of the buffer throws, and the catch block then redraws every run with
                    // per-pixel checks, writing the already drawn pixels again with the same
                    // values.
                    try {
                        for (int y = 0; y < outpixx.length; y++) {
                            // Each run gets outline at its start column, fill strictly between
                            // start and start + length, and outline at start + length. For
                            // example, start 3 and length 4 give outline at 3 and 7 and color at
                            // 4, 5 and 6, while a length of -1 fails the signed test below and
                            // leaves only the start pixel.
                            int mx = (int) outpixx[y] & 0xffff;
                            data[idx + (((int)outpixy[y] & 0xffff) * scanline) + mx] = outlineColor;
                            if (outlen[y] >= 0) {
                                int ml = ((int)outpixx[y] & 0xffff) + ((int) outlen[y] & 0xffff);
                                mx++;
                                while (mx < ml)
                                          data[idx + (((int)outpixy[y] & 0xffff) * scanline) + mx++] = color;
                                // outside so the line ahs to be finished
                                data[idx + (((int)outpixy[y] & 0xffff) * scanline) + mx] = outlineColor;
                            }
                        }
                    } catch (ArrayIndexOutOfBoundsException e) {
                        //try until and index fails -> only fill the valid indexes
                        for (int y = 0; y < outpixx.length; y++) {
                            // Same run layout as above, but each index is compared with the array
                            // bounds first, so only pixels inside the buffer change.
                            int mx = (int) outpixx[y] & 0xffff;
                            int ii = idx + (((int)outpixy[y] & 0xffff) * scanline) + mx;
                            if ((ii>=0)&&(ii<data.length))
                                data[ii] = outlineColor;
                            if (outlen[y] >= 0) {
                                int ml = ((int)outpixx[y] & 0xffff) + ((int) outlen[y] & 0xffff);
                                mx++;
                                while (mx < ml) {
                                    ii = idx + (((int)outpixy[y] & 0xffff) * scanline) + mx++;
                                    if ((ii>=0)&&(ii<data.length))
                                        data[ii] = color;
                                }
                                // outside so the line ahs to be finished
                                ii = idx + (((int)outpixy[y] & 0xffff) * scanline) + mx;
                                if ((ii>=0)&&(ii<data.length))
                                    data[ii] = outlineColor;
                            }
                        }
                        
                    }
                }
                // Advances by the width even when the glyph was skipped, so later characters keep
                // their positions.
                idx += width;
            } // char
           } else {
            // Byte buffers ignore color and outlineColor: runs are filled with 0xff and their end
            // pixels set to 0.
            byte[] data = (byte[]) dt;
            final int offsets = bimh.iofs;
            final int wi = bimh.width;
            final int scanline = bimh.iline;
            int x = px;
            final char[] tba = ba;
            // Same top-left index as in the int branch.
            int idx = (px) + ((py - height) * scanline) + offsets;
            int font_lo;
            for (int i = offs; i < (offs + len); i++) {
                font_lo = (int) tba[i] & 0xff;
                PrivateFontMapEntry currentFontMapEntry = (PrivateFontMapEntry) fontMap.getFontMapEntry(tba[i]);
                int width = currentFontMapEntry.width[font_lo];
                short[] outpixx = currentFontMapEntry.outpixx[font_lo];
                short[] outpixy = currentFontMapEntry.outpixy[font_lo];
                short[] outlen = currentFontMapEntry.outlen[font_lo];
                x += width;
                // Same horizontal bounds test as for int buffers; vertical overflow again falls to
                // the checked redraw in the catch block.
                if ((x < wi) && (x >= width)){
                    try {
                        for (int y = 0; y < outpixx.length; y++) {
                            int mx = (int) outpixx[y] & 0xffff;
                            data[idx + (((int)outpixy[y] & 0xffff) * scanline) + mx] = 0;
                            if (outlen[y] >= 0) {
                                int ml = ((int)outpixx[y] & 0xffff) + ((int) outlen[y] & 0xffff);
                                mx++;
                                while (mx < ml)
                                          data[idx + (((int)outpixy[y] & 0xffff) * scanline) + mx++] = (byte) 0xff;
                                // outside so the line ahs to be finished
                                data[idx + (((int)outpixy[y] & 0xffff) * scanline) + mx] = 0;
                            }
                        }
                    } catch (ArrayIndexOutOfBoundsException e) {
                        //try until and index fails -> only fill the valid indexes
                        for (int y = 0; y < outpixx.length; y++) {
                            // Checked redraw of every run with the byte values 0 and 0xff.
                            int mx = (int) outpixx[y] & 0xffff;
                            int ii = idx + (((int)outpixy[y] & 0xffff) * scanline) + mx;
                            if ((ii>=0)&&(ii<data.length))
                                data[ii] = 0;
                            if (outlen[y] >= 0) {
                                int ml = ((int)outpixx[y] & 0xffff) + ((int) outlen[y] & 0xffff);
                                mx++;
                                while (mx < ml) {
                                    ii = idx + (((int)outpixy[y] & 0xffff) * scanline) + mx++;
                                    if ((ii>=0)&&(ii<data.length))
                                        data[ii] = (byte) 0xff;
                                }
                                // outside so the line ahs to be finished
                                ii = idx + (((int)outpixy[y] & 0xffff) * scanline) + mx;
                                if ((ii>=0)&&(ii<data.length))
                                    data[ii] = 0;
                            }
                        }
                    }
                }
                // Moves to the next glyph's start column whether or not this one was drawn.
                idx += width;
            } // char
           }
        }
    
    /**
     * Draws like drawBytes_Offsets for a buffer whose rows are packed back to back from index 0,
     * so the stride is the width and no offset is added.
     */
    public void drawBytes_noOffsets(final char[] ba, final int offs, final int len,
            BufferedImageHolder bimh, final int px, final int py, final int color) {
        Object dt = bimh.getImageArray();
        if (dt instanceof int[]) {
            int[] data = (int[]) dt;
            final int wi = bimh.width;
            final int scanline = bimh.width;
            int x = px;
            final char[] tba = ba;
            // Without an offset, the top-left index is px + (py - height) * width.
            int idx = (px) + ((py - height) * scanline);
            int font_lo;
            for (int i = offs; i < (offs + len); i++) {
                font_lo = (int) tba[i] & 0xff;
                PrivateFontMapEntry currentFontMapEntry = (PrivateFontMapEntry) fontMap.getFontMapEntry(tba[i]);
                int width = currentFontMapEntry.width[font_lo];
                short[] outpixx = currentFontMapEntry.outpixx[font_lo];
                short[] outpixy = currentFontMapEntry.outpixy[font_lo];
                short[] outlen = currentFontMapEntry.outlen[font_lo];
                x += width;
                // Left edge must be non-negative and right edge left of the width, as in the
                // offset variant.
                if ((x < wi) && (x >= width)){
                    try {
                        for (int y = 0; y < outpixx.length; y++) {
                            int mx = (int) outpixx[y] & 0xffff;
                            data[idx + (((int)outpixy[y] & 0xffff) * scanline) + mx] = outlineColor;
                            if (outlen[y] >= 0) {
                                int ml = ((int)outpixx[y] & 0xffff) + ((int) outlen[y] & 0xffff);
                                mx++;
                                while (mx < ml)
                                          data[idx + (((int)outpixy[y] & 0xffff) * scanline) + mx++] = color;
                                // outside so the line ahs to be finished
                                data[idx + (((int)outpixy[y] & 0xffff) * scanline) + mx] = outlineColor;
                            }
                        }
                    } catch (ArrayIndexOutOfBoundsException e) {
                        //try until and index fails -> only fill the valid indexes
                        for (int y = 0; y < outpixx.length; y++) {
                            // Checked redraw after a write fell outside the array; runs keep the
                            // outline, fill, outline layout.
                            int mx = (int) outpixx[y] & 0xffff;
                            int ii = idx + (((int)outpixy[y] & 0xffff) * scanline) + mx;
                            if ((ii>=0)&&(ii<data.length))
                                data[ii] = outlineColor;
                            if (outlen[y] >= 0) {
                                int ml = ((int)outpixx[y] & 0xffff) + ((int) outlen[y] & 0xffff);
                                mx++;
                                while (mx < ml) {
                                    ii = idx + (((int)outpixy[y] & 0xffff) * scanline) + mx++;
                                    if ((ii>=0)&&(ii<data.length))
                                        data[ii] = color;
                                }
                                // outside so the line ahs to be finished
                                ii = idx + (((int)outpixy[y] & 0xffff) * scanline) + mx;
                                if ((ii>=0)&&(ii<data.length))
                                    data[ii] = outlineColor;
                            }
                        }
                    }
                }
                // Advances past the glyph regardless of drawing.
                idx += width;
            } // char
           } else {
            // Byte branch: 0xff inside the runs and 0 on their end pixels, independent of the
            // color argument.
            byte[] data = (byte[]) dt;
            final int wi = bimh.width;
            final int scanline = bimh.width;
            int x = px;
            final char[] tba = ba;
            int idx = (px) + ((py - height) * scanline);
            int font_lo;
            for (int i = offs; i < (offs + len); i++) {
                font_lo = (int) tba[i] & 0xff;
                PrivateFontMapEntry currentFontMapEntry = (PrivateFontMapEntry) fontMap.getFontMapEntry(tba[i]);
                int width = currentFontMapEntry.width[font_lo];
                short[] outpixx = currentFontMapEntry.outpixx[font_lo];
                short[] outpixy = currentFontMapEntry.outpixy[font_lo];
                short[] outlen = currentFontMapEntry.outlen[font_lo];
                x += width;
                // Horizontal bounds test; rows outside the buffer are handled by the catch block
                // below.
                if ((x < wi) && (x >= width)){
                    try {
                        for (int y = 0; y < outpixx.length; y++) {
                            int mx = (int) outpixx[y] & 0xffff;
                            data[idx + (((int)outpixy[y] & 0xffff) * scanline) + mx] = 0;
                            if (outlen[y] >= 0) {
                                int ml = ((int)outpixx[y] & 0xffff) + ((int) outlen[y] & 0xffff);
                                mx++;
                                while (mx < ml)
                                          data[idx + (((int)outpixy[y] & 0xffff) * scanline) + mx++] = (byte) 0xff;
                                // outside so the line ahs to be finished
                                data[idx + (((int)outpixy[y] & 0xffff) * scanline) + mx] = 0;
                            }
                        }
                    } catch (ArrayIndexOutOfBoundsException e) {
                        //try until and index fails -> only fill the valid indexes
                        for (int y = 0; y < outpixx.length; y++) {
                            // Only indexes inside the array are written during this checked pass.
                            int mx = (int) outpixx[y] & 0xffff;
                            int ii = idx + (((int)outpixy[y] & 0xffff) * scanline) + mx;
                            if ((ii>=0)&&(ii<data.length))
                                data[ii] = 0;
                            if (outlen[y] >= 0) {
                                int ml = ((int)outpixx[y] & 0xffff) + ((int) outlen[y] & 0xffff);
                                mx++;
                                while (mx < ml) {
                                    ii = idx + (((int)outpixy[y] & 0xffff) * scanline) + mx++;
                                    if ((ii>=0)&&(ii<data.length))
                                        data[ii] = (byte) 0xff;
                                }
                                // outside so the line ahs to be finished
                                ii = idx + (((int)outpixy[y] & 0xffff) * scanline) + mx;
                                if ((ii>=0)&&(ii<data.length))
                                    data[ii] = 0;
                            }
                        }
                        
                    }        
                }
                // Moves to the next glyph's start column even for skipped glyphs.
                idx += width;
            } // char
           }    
    }

}
