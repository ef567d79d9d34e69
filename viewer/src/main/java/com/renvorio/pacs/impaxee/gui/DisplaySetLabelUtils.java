package com.renvorio.pacs.impaxee.gui;

import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.base.data.TokenOwner;
import com.dordarex.jvision.main.DisplaySetEvaluable;
import com.dordarex.jvision.overlay.demographics.Mapping;
import com.dordarex.jvision.patinfo.DisplaySetLabel;
import com.dordarex.jvision.patinfo.SeqLabelMapping;
import com.dordarex.util.expressions.IEvaluationContext;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.function.Supplier;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToolTip;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Static helpers for building display set labels, mapping colours and token icons. The private
 * constructor keeps it from being instantiated.
 */
public class DisplaySetLabelUtils {

    public enum DisplaySetIconFlag {
        LAST_MODIFIED, FRAME_COUNT_SHOWN
    }

    private DisplaySetLabelUtils() {
    }

    /**
     * Creates an HTML formatted label for a display set
     */
    public static String getLabel(IDisplaySet ds) {
        // The display set is wrapped so the same mapping rules apply as for any other evaluation
        // context.
        return getLabel(new DisplaySetEvaluable(ds));
    }

    /**
     * Creates an HTML formatted label from a mapping
     */
    public static String getLabel(IEvaluationContext series) {
        StringBuilder label = new StringBuilder();
        label.append("<html>");
        // Rows go on separate lines inside the HTML body. If every row is empty the result is just
        // "<html></html>".
        appendLabel(label, series, "<br>");
        label.append("</html>");
        return label.toString();
    }

    /**
     * Creates a label from a mapping using the specified separator
     */
    public static String getLabel(IEvaluationContext series, String separator) {
        StringBuilder label = new StringBuilder();
        appendLabel(label, series, separator);
        return label.toString();
    }

    /**
     * Empty rows are skipped, so no leading, trailing or doubled separators appear. If all rows
     * are empty, nothing is appended.
     */
    private static void appendLabel(StringBuilder label, IEvaluationContext series, String separator) {
        SeqLabelMapping slm = new SeqLabelMapping(series);
        slm.updateContent(true, true);
        boolean isFirstLine = true;
        // non-empty rows are joined with the separator
        for (String mappingRow : slm.getMappingRowsAsStrings()) {
            if (StringUtils.isNotEmpty(mappingRow)) {
                if (isFirstLine) {
                    isFirstLine = false;
                } else {
                    label.append(separator);
                }
                label.append(mappingRow);
            }
        }
    }

    public static Color getMappingColor(IEvaluationContext series) {
        // check if a custom mapping color is set
        Color color = Mapping.getMappingColor(series);
        if (color == null) {
            // no custom mapping color, use default
            color = getDefaultMappingColor();
        }
        return color;
    }

    static Color getDefaultMappingColor() {
        // The configured value is read as a packed RGB int. new Color(int) ignores the top byte,
        // so the colour is always opaque.
        return new Color(Config.impaxee.jvision.MAPPING.MappingColor.get());
    }

    /**
     * @see #getIcon(IDisplaySet, int, Supplier, DisplaySetIconFlag...)
     */
    public static JComponent getIcon(IDisplaySet ds, DisplaySetIconFlag... flags) {
        // Uses the shared default token size and no description.
        return getIcon(ds, DisplaySetLabel.tokenSize, null, flags);
    }

    /**
     * Creates the icon (a {@link JComponent} containing the token image of the
     * display set) for a display set. The flag argument determines the
     * appearance of the icon. The following flags are available:
     * <dl>
     * <dt>LAST_MODIFIED</dt>
     * <dd>Show the icon with a border to indicate it was last modified</dd>
     * <dt>FRAME_COUNT_SHOWN</dt>
     * <dd>Show the number of frames on the icon</dd>
     * </dl>
     *
     * @param ds the display set
     * @param tokenSize size of the token
     * @param description supplier to get description to display on the token.
     * Can be <code>null</code>
     * @param flags flags changing the appearance of the icon
     * @return the icon representing the display set
     */
    public static JComponent getIcon(IDisplaySet ds,
                                     int tokenSize,
                                     Supplier<String> description,
                                     DisplaySetIconFlag... flags) {
        IFrameObjectData fod = getTokenOwner(ds);
        return new ImagePanel(fod,
                ds.getTotalFrameCount(),
                ds.isDisplayedInImageArea(),
                Mapping.getMappingColor(new DisplaySetEvaluable(ds)), tokenSize, description, flags);
    }

    /**
     * Gets the token owner of a display set.
     * <p>
     * If config option {@code Config.impaxee.jvision.SEQLABEL.UseFirstImagesForTokens}
     * is set to <code>true</code> the first frame of the display set will be returned,
     * else the frame in the middle of the display set.
     *
     * @param ds the display set
     * @return the {@link IFrameObjectData} that owns the token of the display set
     */
    public static IFrameObjectData getTokenOwner(IDisplaySet ds) {
        // The display set must hold at least one object. An empty array throws
        // ArrayIndexOutOfBoundsException on either branch.
        IFrameObjectData[] frames = ds.getObjects();
        IFrameObjectData fod;
        if (Config.impaxee.jvision.SEQLABEL.UseFirstImagesForTokens.get()) {
            fod = frames[0];
        } else {
            // For an odd count this is the true middle (5 frames give index 2). For an even count
            // it is the upper of the two middle frames (4 frames give index 2).
            fod = frames[frames.length / 2];
        }
        return fod;
    }

    /**
     * Gets the icon of the provided token owner
     *
     * @see #getIcon(IDisplaySet, int, Supplier, DisplaySetIconFlag...)
     */
    public static JComponent getIcon(TokenOwner token, Integer frameCount, DisplaySetIconFlag... flags) {
        // Passing a null colour makes the panel fall back to the default mapping colour. The
        // currently-displayed border is never drawn here.
        return new ImagePanel(token, frameCount, false, null, DisplaySetLabel.tokenSize, null, flags);
    }

    /**
     * Paints the token image, then optional overlays on top of it: the last-modified border, the
     * frame count box and the description strip.
     */
    private static class ImagePanel extends JPanel {

        private final boolean isLastModified;
        private final boolean isDisplayedInImageArea;
        private final Integer frameCount;
        private static final String FOUR_DIGITS = "0000";
        private static final int PADDING = GUI.getScaledDiagnosticInt(4);

        private final Color foregroundColor;
        private final DisplaySetToken token;
        private final Supplier<String> description;

        public ImagePanel(TokenOwner fod,
                          Integer frameCount,
                          boolean isDisplayedInImageArea,
                          Color foreground,
                          int tokenSize,
                          Supplier<String> description,
                          DisplaySetIconFlag... flags) {
            this.isLastModified = ArrayUtils.contains(flags, DisplaySetIconFlag.LAST_MODIFIED);
            // A null frame count switches the count overlay off, so the count is only kept when
            // FRAME_COUNT_SHOWN is set.
            this.frameCount = ArrayUtils.contains(flags, DisplaySetIconFlag.FRAME_COUNT_SHOWN) ? frameCount : null;
            this.isDisplayedInImageArea = isDisplayedInImageArea;
            this.foregroundColor = (foreground == null) ? getDefaultMappingColor() : foreground;
            // Panel repaint is handed to the token, so a later token update redraws this icon.
            this.token = new DisplaySetToken(fod, tokenSize, this::repaint);
            this.description = description;
        }

        @Override
        public void paintComponent(Graphics graphics) {
            Graphics2D g = (Graphics2D) graphics;
            BufferedImage image = token.getImage();

            g.drawImage(image, 0, 0, this);

            if (isLastModified) {
                DisplaySetLabel.paintLastModBorder(g, new Rectangle(image.getWidth(), image.getHeight()), 0);
            }

            // write the number of frames on the thumbnail
            Color originalColor = g.getColor();
            Font originalFont = g.getFont();
            g.setFont(originalFont.deriveFont((float) GUI.getScaledDiagnosticInt(12)));
            // maximum size of the frame count is 4 characters
            Rectangle2D maxBounds = g.getFontMetrics().getStringBounds(FOUR_DIGITS, g);
            int maxHeight = (int) maxBounds.getHeight() + PADDING;
            int maxWidth = (int) maxBounds.getWidth() + PADDING * 2;
            // don't draw number of frames if the object doesn't have any
            // frames
            if (frameCount != null && frameCount > 0) {
                String numberOfFrames = frameCount.toString();
                Rectangle2D currentTextBounds = g.getFontMetrics().getStringBounds(numberOfFrames, g);
                int currentTextWidth = (int) currentTextBounds.getWidth();
                int currentTextHeight = (int) currentTextBounds.getHeight();
                int widthDelta = maxWidth - currentTextWidth;
                // Example: maxWidth 40 and text width 25 give 15, rounded up to 16, so the text
                // starts 8 px past the box edge.
                if (widthDelta < 2) {
                    widthDelta = 4;
                    // also gives us padding of 2 on the rectangle border on
                    // each side
                }
                if ((widthDelta % 2) != 0) {
                    // must be an equal number to centre the text into
                    // maxWidth
                    widthDelta += 1;
                }
                // transparent background at max width and height
                g.setColor(new Color(0, 0, 0, 120));
                g.fillRect(2, 2, maxWidth, maxHeight);
                // border
                g.setColor(this.foregroundColor);
                g.drawRect(2, 2, maxWidth, maxHeight);

                if (isDisplayedInImageArea) {
                    // draw second border for state 'currently displayed'
                    g.drawRect(4, 4, maxWidth - 4, maxHeight - 4);
                }
                // and draw the text centred by using the difference in the
                // width
                // of the strings
                int paddingToCentre = widthDelta / 2;
                // The baseline sits one text height plus PADDING below the box top. It is lifted
                // by the descent and one scaled pixel so descenders stay inside.
                g.drawString(numberOfFrames,
                        2 + paddingToCentre,
                        2 + currentTextHeight + PADDING - g.getFontMetrics().getDescent()
                                - GUI.getScaledDiagnosticInt(1));
            }

            if (description != null) {
                String desc = description.get();
                if (desc != null) {
                    // draw only if a description is set

                    maxBounds = g.getFontMetrics().getStringBounds(desc, g);
                    maxHeight = (int) maxBounds.getHeight();
                    maxWidth = (int) maxBounds.getWidth() + PADDING;
                    // draw a transparent background with a height of the font
                    // from the bottom, across the width of the text
                    g.setColor(new Color(0, 0, 0, 150));
                    // The description baseline is 3 px above the bottom edge of the image.
                    int y = image.getHeight() - 3;
                    g.fillRect(0, y - maxHeight + PADDING, maxWidth, y);
                    g.setColor(this.foregroundColor);
                    g.drawString(desc, 2, y);
                }
            }

            // The font and colour changed above are put back, so later painting on the same
            // Graphics is unaffected.
            g.setFont(originalFont);
            g.setColor(originalColor);
        }

        @Override
        public Dimension getPreferredSize() {
            BufferedImage image = token.getImage();
            // The panel is exactly the size of the token image, which is tokenSize by tokenSize.
            return new Dimension(image.getWidth(), image.getHeight());
        }

        @Override
        public JToolTip createToolTip() {
            JToolTip tip = super.createToolTip();
            // The tooltip font is scaled by the diagnostic factor. A factor of 1.5 on a 12 pt font
            // gives 18 pt.
            tip.setFont(tip.getFont().deriveFont((float) (GUI.getScaleDiagnosticFactor() * tip.getFont().getSize())));
            return tip;
        }
    }
}
