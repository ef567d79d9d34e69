/*
 * Pre-renders each 256-character page of an AWT font into lists of foreground and outline pixel
 * coordinates, then stamps those lists into int or byte image arrays. createFontMapEntry draws
 * each glyph into a scratch RGB image, turns background pixels next to glyph pixels into outline
 * pixels, and stores both pixel sets per character code. The drawing methods fetch each
 * character's page entry from fontMap and skip whole characters that would cross the image's left
 * or right edge. If a write still leaves the array, they redraw that character with a check on
 * each pixel. drawBytes uses the simpler addressing when the image starts at offset zero and its
 * line stride equals its width.
 */
package com.dordarex.jvision.overlay;

import com.renvorio.pacs.impaxee.cache.BufferedImageHolder;
import com.renvorio.pacs.impaxee.cache.RGBBufferedImageHolder;

import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Arrays;

/**
 * Variant of the OutlineFont class that stores each character as lists of
 * foreground and outline pixel coordinates and draws them into int or byte
 * image arrays.
 */
public class OutlineFontSmall extends OutlineFont {

    public OutlineFontSmall(Font font, FontMetrics fm) {
        super(font, fm);
    }

    /**
     * Extension of the FontMapEntry class, storing for each character of a
     * page the coordinates of its foreground and outline pixels.
     */
    private class PrivateFontMapEntry extends FontMapEntry {
        /**
         * Coordinates are kept as signed bytes and read back with & 0xff, so each can address 0 to
         * 255 inside the glyph cell; entry i of each array is filled by createFontMapEntry and the
         * X and Y arrays of one kind always have equal length.
         */
        private byte[][] charFgX = new byte[256][];  // [char 0-255][x of each foreground pixel]
        private byte[][] charFgY = new byte[256][];  // [char 0-255][y of each foreground pixel]
        private byte[][] charOutX = new byte[256][]; // [char 0-255][x of each outline pixel]
        private byte[][] charOutY = new byte[256][]; // [char 0-255][y of each outline pixel]
    }



    /**
     * Builds the page entry by drawing each of the 256 characters into the shared scratch image,
     * which is overwritten once per character, so the entry depends only on the pixels left after
     * each drawChars call.
     */
    @Override
    protected FontMapEntry createFontMapEntry(

            int page, RGBBufferedImageHolder scratchImage, int color) {
        PrivateFontMapEntry fme = new PrivateFontMapEntry();
        int pix[] = scratchImage.data;
        fme.charFgX = new byte[256][];
        fme.charFgY = new byte[256][];
        fme.charOutX = new byte[256][];
        fme.charOutY = new byte[256][];

        // Shared scratch buffers reused for every character; each character's pixels are copied
        // out to arrays of exact size before the next character overwrites them.
        byte tempFgX[] = new byte[8000];
        byte tempFgY[] = new byte[8000];
        byte tempOutX[] = new byte[8000];
        byte tempOutY[] = new byte[8000];
        char text[] = new char[1];
        // The glyph is drawn at the font's horizontal offset and baseline, so the stored
        // coordinates are relative to the top-left of the scratch image.
        int xOfs = getOffset();
        int yOfs = getBaseline();

        // render every character of the page into the scratch image
        for (int i = 0; i < 256; i++) {
            // The page number supplies the high byte and i the low byte; for example page 1 and i
            // = 65 give character 0x141.
            char cs = (char) (i + (page << 8));

            fme.width[i] = myFM.charWidth(cs);
            // Resets the whole scratch image to the background value fillc so no pixels from the
            // previous character survive.
            Arrays.fill(pix, fillc);
            text[0] = cs;
            scratchImage.graphics.drawChars(text, 0, 1, xOfs, yOfs);

            // Now, let's make the outline: every background pixel with a
            // character pixel in its 3x3 neighbourhood becomes an outline pixel
            final int cT = fillc;
            final int cO = outlineColor;
            // The loop starts at width + 1 and stops width + 1 before the end, so all eight
            // neighbour reads stay inside the array; the first and last rows are never examined.
            for (int y = scratchImage.width + 1, x = pix.length - scratchImage.width - 1; y < x; y++) {
                if (pix[y] == cT)
                {
                    // check the 3x3 square around the pixel
                    if (pix[y - 1 - scratchImage.width] == color || pix[y - scratchImage.width] == color
                            || pix[y + 1 - scratchImage.width] == color || pix[y - 1] == color || pix[y + 1] == color
                            || pix[y - 1 + scratchImage.width] == color || pix[y + scratchImage.width] == color
                            || pix[y + 1 + scratchImage.width] == color) {
                        // Only pixels equal to color count as glyph pixels, so outline pixels set
                        // earlier in this pass do not spread the outline further; the outline
                        // stays one pixel thick.
                        pix[y] = cO;
                    }
                }
            }

            // go through image
            int myCount = 0;
            int myCount2 = 0;
            for (int j = 0; j < scratchImage.height; j++) {
                for (int k = 0; k < scratchImage.width; k++) {
                    // Pixels that are neither color nor outline are treated as background and
                    // recorded nowhere.
                    if (pix[j * scratchImage.width + k] == color) { // write pixel
                        tempFgX[myCount] = (byte) k;
                        tempFgY[myCount++] = (byte) j;
                    } else if (pix[j * scratchImage.width + k] == cO) // outline pixel
                    {
                        tempOutX[myCount2] = (byte) k;
                        tempOutY[myCount2++] = (byte) j;
                    }
                }
            }
            // Copies the counted prefix into arrays of exact size; a character with no drawn
            // pixels, such as a space, gets zero-length arrays, so the draw loops simply write
            // nothing for it.
            fme.charFgX[i] = new byte[myCount];
            System.arraycopy(tempFgX, 0, fme.charFgX[i], 0, myCount);
            fme.charFgY[i] = new byte[myCount];
            System.arraycopy(tempFgY, 0, fme.charFgY[i], 0, myCount);
            fme.charOutX[i] = new byte[myCount2];
            System.arraycopy(tempOutX, 0, fme.charOutX[i], 0, myCount2);
            fme.charOutY[i] = new byte[myCount2];
            System.arraycopy(tempOutY, 0, fme.charOutY[i], 0, myCount2);
        }

        return fme;
    }


    /**
     * Draws j characters from chars starting at index i, with x as the left edge and y as the
     * bottom of the character cell, and picks the addressing that matches the holder's layout.
     */
    @Override
    protected void drawBytes(char[] chars, int i, int j, BufferedImageHolder holder, int x, int y, int color) {
        // When iofs is 0 and iline equals width, pixel (px, py) sits at py * width + px, so the
        // variant that ignores iofs and iline gives the same addresses.
        if (holder.iofs == 0 && holder.iline == holder.width) drawBytes_noOffsets(chars, i, j, holder, x, y, color);
        else
            drawBytes_Offsets(chars, i, j, holder, x, y, color);
    } // end drawBytes



    /**
     * Handles images whose pixels start at iofs and whose rows are iline elements apart; the int[]
     * and byte[] branches differ only in the values written.
     */
    private void drawBytes_Offsets(
            char[] chars, int i, int j, BufferedImageHolder holder, int x, int y, int color) {
        Object imageArray = holder.getImageArray();
        if (imageArray instanceof int[]) {
            int[] pix = (int[]) imageArray;
            // Only the horizontal edges are tested here; vertical overruns are caught only when an
            // index leaves the array.
            int w = holder.width; // this is the clip limit
            final int ofs = holder.iofs;
            final int line = holder.iline;

            char[] text = chars;
            int charHt = height;
            // The cell's top row is height rows above y; with line = 512, ofs = 0, x = 10, y = 20
            // and height = 12, currentY is 8 and currentOffset is 8 * 512 + 10 = 4106.
            int currentY = y - charHt;
            int currentOffset = currentY * line + ofs + x;
            int currentX = x;
            int currentWidth = 0;

            for (int ii = i; ii < (i + j); ii++) {
                char c = text[ii];
                // The low byte indexes within a page, while the full character picks the page
                // entry below.
                int ci = c & 0xff;

                PrivateFontMapEntry priv;

                priv = (PrivateFontMapEntry) fontMap.getFontMapEntry(text[ii]);

                currentWidth = priv.width[ci];

                byte[] thisTextX = priv.charFgX[ci];
                byte[] thisTextY = priv.charFgY[ci];
                byte[] thisOutX = priv.charOutX[ci];
                byte[] thisOutY = priv.charOutY[ci];

                // write char to display window
                currentX += currentWidth;
                // currentX now holds the right edge of this cell, so the test below keeps only
                // characters whose start is at least 0 and whose right edge is left of w; with w =
                // 100, x = 90 and width 8 the first character ends at 98 and is drawn, a second
                // one would end at 106 and be skipped.
                try {
                    if (currentX < w && currentX >= currentWidth) // see if off right boundary or off left boundary
                    {
                        for (int i2 = 0; i2 < thisTextX.length; i2++) {
                            // A stored pixel at (3, 5) lands at 4106 + 5 * 512 + 3 = 6669 in the
                            // example above.
                            pix[currentOffset + (thisTextY[i2] & 0xff) * line + (thisTextX[i2] & 0xff)] = color;
                        }
                        // write outline
                        for (int i2 = 0; i2 < thisOutX.length; i2++) {
                            // Outline pixels are written after the foreground, so where this
                            // character's outline overlaps the previous character's glyph, the
                            // outline wins.
                            pix[currentOffset + (thisOutY[i2] & 0xff) * line + (thisOutX[i2] & 0xff)] = outlineColor;
                        }
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    // protect against writing outside the picture
                    for (int i2 = 0; i2 < thisTextX.length; i2++) {
                        // The pixels written before the exception are simply written again with
                        // the same values; pixels still inside the array are kept even if they
                        // wrap into a neighbouring row.
                        int ix = currentOffset + (thisTextY[i2] & 0xff) * line + (thisTextX[i2] & 0xff);
                        if (ix >= 0 && ix < pix.length) pix[ix] = color;
                    }
                    // write outline
                    for (int i2 = 0; i2 < thisOutX.length; i2++) {
                        int ix = currentOffset + (thisOutY[i2] & 0xff) * line + (thisOutX[i2] & 0xff);
                        if (ix >= 0 && ix < pix.length) pix[ix] = outlineColor;
                    }
                }
                // The offset advances by the character width whether or not the character was
                // drawn, so later characters keep their positions.
                currentOffset += currentWidth;

            } // end for
        } else // data bytes type
        {
            // For byte images the color argument and outlineColor are not used: glyph pixels
            // become 0xff and outline pixels become 0.
            byte[] pix = (byte[]) imageArray;
            int w = holder.width; // this is the clip limit
            final int ofs = holder.iofs;
            final int line = holder.iline;

            char[] text = chars;
            int charHt = height;
            int currentY = y - charHt;
            int currentOffset = currentY * line + ofs + x;
            int currentX = x;
            int currentWidth = 0;

            for (int ii = i; ii < (i + j); ii++) {
                char c = text[ii];
                int ci = c & 0xff;

                PrivateFontMapEntry priv;

                priv = (PrivateFontMapEntry) fontMap.getFontMapEntry(text[ii]);

                currentWidth = priv.width[ci];

                byte[] thisTextX = priv.charFgX[ci];
                byte[] thisTextY = priv.charFgY[ci];
                byte[] thisOutX = priv.charOutX[ci];
                byte[] thisOutY = priv.charOutY[ci];

                // write char to display window
                currentX += currentWidth;
                try {
                    if (currentX < w && currentX >= currentWidth) // see if off right boundary or off left boundary
                    {
                        for (int i2 = 0; i2 < thisTextX.length; i2++) {
                            pix[currentOffset + (thisTextY[i2] & 0xff) * line + (thisTextX[i2] & 0xff)] = (byte) 0xff;
                        }
                        // write outline
                        for (int i2 = 0; i2 < thisOutX.length; i2++) {
                            pix[currentOffset + (thisOutY[i2] & 0xff) * line + (thisOutX[i2] & 0xff)] = (byte) 0;
                        }
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    // protect against writing outside the picture
                    for (int i2 = 0; i2 < thisTextX.length; i2++) {
                        int ix = currentOffset + (thisTextY[i2] & 0xff) * line + (thisTextX[i2] & 0xff);
                        if (ix >= 0 && ix < pix.length) pix[ix] = (byte) 0xff;
                    }
                    // write outline
                    for (int i2 = 0; i2 < thisOutX.length; i2++) {
                        int ix = currentOffset + (thisOutY[i2] & 0xff) * line + (thisOutX[i2] & 0xff);
                        if (ix >= 0 && ix < pix.length) pix[ix] = 0;
                    }
                }
                currentOffset += currentWidth;

            } // end for
        } // end byte[] type
    }




    /**
     * Same logic as drawBytes_Offsets, but with width as the row stride and no start offset;
     * drawBytes calls it only when the holder has that layout.
     */
    private void drawBytes_noOffsets(
            char[] chars, int i, int j, BufferedImageHolder holder, int x, int y, int color) {
        Object imageArray = holder.getImageArray();
        if (imageArray instanceof int[]) {
            int[] pix = (int[]) imageArray;
            int w = holder.width; // this is the clip limit

            char[] text = chars;
            int charHt = height;
            int currentY = y - charHt;
            // With w = 256, x = 4, y = 30 and height = 12 the cell starts at 18 * 256 + 4 = 4612.
            int currentOffset = currentY * w + x;
            int currentX = x;
            int currentWidth = 0;

            for (int ii = i; ii < (i + j); ii++) {
                char c = text[ii];
                int ci = c & 0xff;

                PrivateFontMapEntry priv;

                priv = (PrivateFontMapEntry) fontMap.getFontMapEntry(text[ii]);

                currentWidth = priv.width[ci];

                byte[] thisTextX = priv.charFgX[ci];
                byte[] thisTextY = priv.charFgY[ci];
                byte[] thisOutX = priv.charOutX[ci];
                byte[] thisOutY = priv.charOutY[ci];

                // write char to display window
                currentX += currentWidth;
                try {
                    if (currentX < w && currentX >= currentWidth) // see if off right boundary or off left boundary
                    {
                        for (int i2 = 0; i2 < thisTextX.length; i2++) {
                            pix[currentOffset + (thisTextY[i2] & 0xff) * w + (thisTextX[i2] & 0xff)] = color;
                        }
                        // write outline
                        for (int i2 = 0; i2 < thisOutX.length; i2++) {
                            pix[currentOffset + (thisOutY[i2] & 0xff) * w + (thisOutX[i2] & 0xff)] = outlineColor;
                        }
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    // protect against writing outside the picture
                    for (int i2 = 0; i2 < thisTextX.length; i2++) {
                        int ix = currentOffset + (thisTextY[i2] & 0xff) * w + (thisTextX[i2] & 0xff);
                        if (ix >= 0 && ix < pix.length) pix[ix] = color;
                    }
                    // write outline
                    for (int i2 = 0; i2 < thisOutX.length; i2++) {
                        int ix = currentOffset + (thisOutY[i2] & 0xff) * w + (thisOutX[i2] & 0xff);
                        if (ix >= 0 && ix < pix.length) pix[ix] = outlineColor;
                    }
                }
                currentOffset += currentWidth;

            } // end for
        } else // data bytes type
        {
            // As in the other byte branch, the color argument is ignored and fixed 0xff and 0
            // values are written.
            byte[] pix = (byte[]) imageArray;
            int w = holder.width; // this is the clip limit

            char[] text = chars;
            int charHt = height;
            int currentY = y - charHt;
            int currentOffset = currentY * w + x;
            int currentX = x;
            int currentWidth = 0;

            for (int ii = i; ii < (i + j); ii++) {
                char c = text[ii];
                int ci = c & 0xff;

                PrivateFontMapEntry priv;

                priv = (PrivateFontMapEntry) fontMap.getFontMapEntry(text[ii]);

                currentWidth = priv.width[ci];

                byte[] thisTextX = priv.charFgX[ci];
                byte[] thisTextY = priv.charFgY[ci];
                byte[] thisOutX = priv.charOutX[ci];
                byte[] thisOutY = priv.charOutY[ci];

                // write char to display window
                currentX += currentWidth;
                try {
                    if (currentX < w && currentX >= currentWidth) // see if off right boundary or off left boundary
                    {
                        for (int i2 = 0; i2 < thisTextX.length; i2++) {
                            pix[currentOffset + (thisTextY[i2] & 0xff) * w + (thisTextX[i2] & 0xff)] = (byte) 0xff;
                        }
                        // write outline
                        for (int i2 = 0; i2 < thisOutX.length; i2++) {
                            pix[currentOffset + (thisOutY[i2] & 0xff) * w + (thisOutX[i2] & 0xff)] = (byte) 0;
                        }
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    // protect against writing outside the picture
                    for (int i2 = 0; i2 < thisTextX.length; i2++) {
                        int ix = currentOffset + (thisTextY[i2] & 0xff) * w + (thisTextX[i2] & 0xff);
                        if (ix >= 0 && ix < pix.length) pix[ix] = (byte) 0xff;
                    }
                    // write outline
                    for (int i2 = 0; i2 < thisOutX.length; i2++) {
                        int ix = currentOffset + (thisOutY[i2] & 0xff) * w + (thisOutX[i2] & 0xff);
                        if (ix >= 0 && ix < pix.length) pix[ix] = 0;
                    }
                }
                // Advancing by the width keeps characters side by side on the same row, with no
                // check that the text stays inside the array until a write fails.
                currentOffset += currentWidth;

            } // end for
        } // end byte[] type
    }




}
