/*
 * Draws outlined text using per-character width tables that subclasses build lazily in an
 * offscreen RGB buffer. Each table covers one 256-character panel. getInstance keeps a 20-slot
 * ring cache keyed by Font equality. It creates the small variant when the metrics height is under
 * 20 and the large one otherwise. Once all slots are full, the oldest slot is overwritten.
 * bytesWidth sums the widths through FontMap, and the drawBytes overloads fall back to the mapping
 * colour when no colour is given.
 */
package com.dordarex.jvision.overlay;

import com.renvorio.pacs.impaxee.cache.BufferedImageHolder;
import com.renvorio.pacs.impaxee.cache.RGBBufferedImageHolder;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;

public abstract class OutlineFont
{
    private static OutlineFont[] fontCache = new OutlineFont[20];
    /**
     * Next slot to write; wraps modulo the cache length, so the cache works as a ring.
     */
    private static int cacheIndex = 0;
    protected static final int outlineColor = 0xff000000;
    private static final int foregroundColor = OverlayConfig.mappingColor.getRGB();

    protected int height;
    
    /**
     * Arithmetic mean of the two packed ARGB ints, taken on the whole int values.
     */
    protected int fillc = (foregroundColor + outlineColor) / 2;

    protected FontMetrics myFM;
    protected FontMap     fontMap;

    protected OutlineFont(Font font, FontMetrics fontMetrics)
    {
        this.myFM = fontMetrics;
        height = fontMetrics.getHeight();
        fontMap = new FontMap(font, fontMetrics);
    }

    public static OutlineFont getInstance(Font aFont, FontMetrics metrics)
    {
        OutlineFont font = null;

        // On a cache hit the metrics argument is ignored; the cached instance keeps the metrics it
        // was created with.
        for(int i=0; i<fontCache.length; i++)
            if (fontCache[i] != null && fontCache[i].getFontMetrics().getFont().equals(aFont))
                return fontCache[i];

        if (metrics.getHeight() < 20)
        {
            font = new OutlineFontSmall(aFont, metrics);
        }
        else
        {
            font = new OutlineFontLarge(aFont, metrics);
        }

        fontCache[cacheIndex] = font;
        cacheIndex = (cacheIndex + 1) % fontCache.length;

        return font;
    }
    
    public FontMetrics getFontMetrics()
    {
    	return myFM;
    }

    protected int getBaseline()
    {
        // Distance from the top to the baseline: the font height minus its maximum descent, plus 2
        // pixels of padding.
        return height - myFM.getMaxDescent() + 2;
    }

    protected int getOffset()
    {
        // Example: size 18 gives 11/18 ≈ 0.611 + 18/23 ≈ 0.783 = 1.394, ceiling 2; size 40 gives
        // 0.611 + 1.739 ≈ 2.35, ceiling 3.
        return (int)java.lang.Math.ceil(11. / 18. + myFM.getFont().getSize() / 23.);
    }

    protected abstract FontMapEntry createFontMapEntry(int pannel, RGBBufferedImageHolder buffer, int fillColor);

    protected class FontMapEntry
    {
        /**
         * Indexed by the low byte of the character within its panel.
         */
        public int[] width    = new int[256]; // pixel width of the char

        public FontMapEntry()
        {

        }
    }

    protected class FontMap
    {
        private FontMapEntry[] entries = new FontMapEntry[256];
        private Font           font;

        public FontMap()
        {
            entries = new FontMapEntry[256];

            for(int i=0; i<256; i++)
                entries[i] = null;
        }

        public FontMap(Font font, FontMetrics metrics)
        {
            this();
            this.font = font;
        }

        public FontMapEntry getFontMapEntry(char c)
        {
            // entries are created lazily, one per 256-char panel (high byte of the char)
            int pannel = (((int)c >> 8) & 0xFF);

            if (entries[pannel] == null)
            {
                // Scratch buffer three heights wide and eight pixels taller than the font; it is
                // released once the subclass has built the entry.
                RGBBufferedImageHolder buffer
                    = new RGBBufferedImageHolder(height * 3, height + 8);

                buffer.graphics.setFont(font);
                buffer.graphics.setColor(OverlayConfig.mappingColor);

                entries[pannel] = createFontMapEntry(pannel, buffer, foregroundColor);
                buffer.release();
            }
            
            return entries[pannel]; 
        }
    }

    public int bytesWidth(final char[] chars, int start, int length)
    {
        int width = 0;

        for (int i = start; i < start + length; i++)
            width += fontMap.getFontMapEntry(chars[i]).width[chars[i] & 0xFF];

        return width;
    }

    public void drawBytes(final char[] chars, BufferedImageHolder bih, int x, int y)
    {
        drawBytes(chars, 0, chars.length, bih, x, y, foregroundColor);
    }

    public void drawBytes(final char[] chars, Color c, int start, int length, BufferedImageHolder bih, int x, int y)
    {
        drawBytes(chars, start, length, bih, x, y, c != null ? c.getRGB() : foregroundColor);
    }

    protected abstract void drawBytes(final char[] chars, int start, int length, BufferedImageHolder bih, int x, int y, int fillColor);
    
    public void drawBytes(final char[] chars, Color c, BufferedImageHolder bih, int x, int y)
    {   /* => c ARGB (A=Alpha) */

        // A null colour falls back to the configured mapping colour, as in the other overloads.
        int fillColor = c != null ? c.getRGB() : foregroundColor;

        drawBytes(chars, 0, chars.length, bih, x, y, fillColor);
    }
    
}
