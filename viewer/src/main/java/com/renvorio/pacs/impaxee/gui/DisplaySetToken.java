/*
 * Renders a token owner's token into a square image of tokenSize pixels and renders it again
 * whenever tokenChanged is called. The constructor paints at once. Each paint first tries to
 * upgrade a non-final token: if the owner is IFrameObjectData, it switches to the raw data
 * container token and queues that token for creation. The image and isFinalToken fields are
 * replaced together after each paint, and the optional repaint callback then lets a component
 * redraw from getImage().
 */
package com.renvorio.pacs.impaxee.gui;

import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.base.data.RawDataContainerTokenCreator;
import com.dordarex.base.data.RawDataContainerTokenData;
import com.dordarex.base.data.TokenData;
import com.dordarex.base.data.TokenListener;
import com.dordarex.base.data.TokenOwner;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

public class DisplaySetToken implements TokenListener {

    private static final ALogger LOGGER = ALogger.getLogger(DisplaySetToken.class);

    private BufferedImage image;
    private final int tokenSize;
    private final TokenOwner tokenOwner;
    private final Runnable repaintMethod;
    private boolean isFinalToken;

    public DisplaySetToken(TokenOwner fod, int tokenSize) {
        this(fod, tokenSize, null);
    }

    public DisplaySetToken(TokenOwner fod, int tokenSize, Runnable repaintMethod) {
        this.tokenOwner = fod;
        this.tokenSize = tokenSize;
        this.repaintMethod = repaintMethod;
        // The first paint hands this object to the token data as its listener; repaints started
        // from tokenChanged pass null instead.
        paintToken(this);
    }

    public BufferedImage getImage() {
        return image;
    }

    public boolean isFinalToken() {
        return isFinalToken;
    }

    @Override
    public void tokenChanged() {
        paintToken(null);
        if (repaintMethod != null) {
            // The callback runs only after paintToken has stored the new image, so a repaint
            // triggered here draws the updated token.
            repaintMethod.run();
        }
    }

    private void paintToken(TokenListener listener) {
        TokenData tokenData = tokenOwner.getTokenData();
        if (!tokenData.isFinalToken() && tokenOwner instanceof IFrameObjectData) {
            // if we do not have the final token yet, try to get it
            ((IFrameObjectData) tokenOwner).setRawDataContainerToken();
            // The token data is read again because setRawDataContainerToken may change what the
            // owner returns; creation is queued only when the new data is
            // RawDataContainerTokenData.
            tokenData = tokenOwner.getTokenData();
            if (tokenData instanceof RawDataContainerTokenData) {
                // trigger creation of the token
                RawDataContainerTokenData rcTokenData = (RawDataContainerTokenData) tokenData;
                RawDataContainerTokenCreator.getInstance().addTokenData(rcTokenData);
            }
        }
        // Finality is taken from the same token data that is painted next, so isFinalToken matches
        // the stored image.
        boolean isFinal = tokenData.isFinalToken();
        BufferedImage tmpImage = paintToken(tokenData, tokenSize, listener);
        this.image = tmpImage;
        this.isFinalToken = isFinal;
    }

    private static BufferedImage paintToken(TokenData tokenData, int tokenSize, TokenListener listener) {
        // TYPE_INT_RGB has no alpha channel. If painting throws, the error is logged and the
        // partly drawn image is still returned.
        BufferedImage image = new BufferedImage(tokenSize, tokenSize, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        try {
            tokenData.paintToken(g, 0, 0, image.getWidth(), image.getHeight(), listener);
        } catch (Exception e) {
            LOGGER.error("Paiting display set icon failed", e);
        }
        g.dispose();
        return image;
    }

}
