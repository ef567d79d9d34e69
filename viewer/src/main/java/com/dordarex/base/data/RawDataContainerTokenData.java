package com.dordarex.base.data;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

/**
 * The token of a frame made from its pixels, shown with the frame's rescale and first window (or,
 * without a window, its full value range). Until {@link RawDataContainerTokenCreator} has made it,
 * it paints a dark grey square.
 */
public class RawDataContainerTokenData implements TokenData {

	private final IFrameObjectData frame;
	private final List<TokenListener> listeners = new CopyOnWriteArrayList<>();
	private volatile BufferedImage token;

	public RawDataContainerTokenData(IFrameObjectData frame) {
		this.frame = frame;
	}

	@Override
	public boolean isFinalToken() {
		return token != null;
	}

	@Override
	public void paintToken(Graphics2D g, int x, int y, int width, int height, TokenListener listener) {
		if (token == null && listener != null) {
			listeners.add(listener);
			if (token != null) {
				// made meanwhile: its notification may have run before the listener was added
				EventQueue.invokeLater(this::notifyListeners);
			}
		}
		BufferedImage picture = token;
		if (picture == null) {
			g.setColor(Color.DARK_GRAY);
			g.fillRect(x, y, width, height);
		} else {
			g.drawImage(picture, x, y, width, height, null);
		}
	}

	/**
	 * Makes the picture from the frame's pixels and tells the listeners on the event dispatch
	 * thread.
	 */
	void create() {
		if (token != null) {
			return;
		}
		RawDataContainer raw = frame.getRawDataContainer();
		Attributes attributes = frame.getDicomObject();
		double slope = attributes.getDouble(Tag.RescaleSlope, 1);
		double intercept = attributes.getDouble(Tag.RescaleIntercept, 0);
		int[] values = raw.getValues();
		double low = Double.MAX_VALUE;
		double high = -Double.MAX_VALUE;
		for (int value : values) {
			low = Math.min(low, value * slope + intercept);
			high = Math.max(high, value * slope + intercept);
		}
		double center = attributes.getDouble(Tag.WindowCenter, (low + high) / 2);
		double width = Math.max(1, attributes.getDouble(Tag.WindowWidth, high - low));
		BufferedImage picture = new BufferedImage(raw.getColumns(), raw.getRows(), BufferedImage.TYPE_BYTE_GRAY);
		for (int i = 0; i < values.length; i++) {
			double grey = ((values[i] * slope + intercept) - (center - width / 2)) / width * 255;
			values[i] = (int) Math.max(0, Math.min(255, grey));
		}
		picture.getRaster().setPixels(0, 0, raw.getColumns(), raw.getRows(), values);
		token = picture;
		EventQueue.invokeLater(this::notifyListeners);
	}

	private void notifyListeners() {
		for (TokenListener listener : listeners) {
			if (listeners.remove(listener)) {
				listener.tokenChanged();
			}
		}
	}
}
