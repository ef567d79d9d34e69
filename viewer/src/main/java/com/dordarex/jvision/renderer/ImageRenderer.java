/*
 * The plain stand-in renderer: the viewer's own image renderer is not rebuilt. It draws one
 * frame in grey: stored value -> rescale (slope, intercept), or the current value mapping (e.g.
 * SUV) -> window centre/width -> grey level,
 * optionally inverted, fitted to the view (or at true size or one image pixel per screen pixel),
 * optionally mirrored, with nearest-neighbour sampling and a black background.
 */
package com.dordarex.jvision.renderer;

import com.renvorio.pacs.data.shared.valuemapping.IValueMapping;
import com.renvorio.pacs.data.shared.valuemapping.IValueMappingFactory;
import com.renvorio.pacs.impaxee.cache.RGBBufferedImageHolder;
import com.renvorio.pacs.impaxee.hanging.model.enums.ZoomMode;
import com.renvorio.pacs.impaxee.valuemapping.ValueMappingProperties;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.base.data.IImageInformation;
import com.dordarex.base.data.RawDataContainer;
import com.dordarex.jvision.event.TEvent;
import com.dordarex.jvision.image.PickingResult;
import com.dordarex.jvision.image.SnapOutputGeometry;
import com.dordarex.jvision.image.TransferFunction;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.image.ViewSnapshot;
import com.dordarex.jvision.image.WindowHandlerBase;
import com.dordarex.jvision.image.WindowValue;
import com.dordarex.jvision.info.IMutableImageState;
import com.dordarex.jvision.overlay.Overlay;
import com.dordarex.jvision.vis.ImageHRSet;
import com.dordarex.jvision.vis.Vis2;
import com.dordarex.jvision.vis.VisHRSet;
import com.dordarex.jvision.vis.VisHRTags;
import com.dordarex.util.expressions.IEvaluationContext;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

public class ImageRenderer extends Renderer implements IWindowableRenderer, IMutableImageState {

	private static final int BACKGROUND = 0xFF000000;

	private final IFrameObjectData frame;

	private final double slope;

	private final double intercept;

	private final WindowHandlerBase windowHandler;

	/** Whether the window is still to be fitted to the pixels' values, as the attributes hold none. */
	private boolean windowOfPixels;

	private IValueMapping valueMapping;

	private final List<Overlay> overlays = new ArrayList<Overlay>();

	private int columns;

	private int rows;

	/** The stored values, 8-bit (byte[]) or 16-bit (short[]); null until the pixels are there. */
	private Object raw;

	private int maxStored;

	private int[] lut;

	private WindowValue lutWindow;

	private int[] rgb;

	private boolean inverted;

	private boolean flippedHorizontally;

	private ZoomMode zoomMode = ZoomMode.NORMAL;

	private double zoomFactor = 1;

	/** Where the image went in the last painted view: top left corner and view pixels per image pixel. */
	private double imageX;

	private double imageY;

	private double scale = 1;

	public ImageRenderer(IFrameObjectData frame) {
		this.frame = frame;
		Attributes attributes = frame.getDicomObject();
		slope = attributes.getDouble(Tag.RescaleSlope, 1);
		intercept = attributes.getDouble(Tag.RescaleIntercept, 0);
		columns = attributes.getInt(Tag.Columns, 0);
		rows = attributes.getInt(Tag.Rows, 0);
		String center = attributes.getString(Tag.WindowCenter);
		String width = attributes.getString(Tag.WindowWidth);
		windowOfPixels = center == null || width == null;
		windowHandler = new WindowHandlerBase(new WindowValue(attributes.getDouble(Tag.WindowCenter, 0), attributes.getDouble(Tag.WindowWidth, 1),
			slope, intercept));
	}

	/**
	 * Takes the frame's pixels; without a window in the attributes the window spans their values.
	 */
	public synchronized void setRawDataContainer(RawDataContainer container) {
		columns = container.getColumns();
		rows = container.getRows();
		int[] values = container.getValues();
		boolean wide = frame.getDicomObject().getInt(Tag.BitsAllocated, 16) > 8;
		int min = Integer.MAX_VALUE;
		maxStored = 0;
		short[] shorts = wide ? new short[values.length] : null;
		byte[] bytes = wide ? null : new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			if (wide) {
				shorts[i] = (short) values[i];
			} else {
				bytes[i] = (byte) values[i];
			}
			min = Math.min(min, values[i]);
			maxStored = Math.max(maxStored, values[i]);
		}
		raw = wide ? shorts : bytes;
		if (windowOfPixels) {
			windowOfPixels = false;
			double low = toValue(min);
			double high = toValue(maxStored);
			windowHandler.setWindow(new WindowValue((low + high) / 2, Math.abs(high - low) + 1, slope, intercept));
		}
		invalidate();
	}

	public synchronized boolean hasPixels() {
		return raw != null;
	}

	/**
	 * The value shown of a stored value: rescaled, or mapped by the current value mapping.
	 */
	protected double toValue(int stored) {
		return valueMapping != null ? valueMapping.applyMapping(stored) : stored * slope + intercept;
	}

	@Override
	public synchronized IValueMapping getCurrentValueMapping() {
		return valueMapping;
	}

	/**
	 * Shows the values of the mapping (null: the rescaled values). The window moves to the same
	 * stored values in the new units, so the image looks as before.
	 */
	@Override
	public synchronized void setCurrentValueMapping(IValueMapping mapping) {
		WindowValue window = windowHandler.getWindow();
		double oldZero = toValue(0);
		double oldStep = toValue(1) - oldZero;
		valueMapping = mapping;
		double zero = toValue(0);
		double step = toValue(1) - zero;
		// the window's bounds (DICOM linear function) in stored values, then in the new units
		double low = (window.getCenter() - 0.5 - (window.getWidth() - 1) / 2 - oldZero) / oldStep * step + zero;
		double high = (window.getCenter() - 0.5 + (window.getWidth() - 1) / 2 - oldZero) / oldStep * step + zero;
		windowHandler.setWindow(new WindowValue((low + high) / 2 + 0.5, Math.abs(high - low) + 1, slope, intercept));
		invalidate();
	}

	/**
	 * The value shown at the image pixel with its unit (the mapping's, else the Units attribute's),
	 * or null outside the image or before the pixels are there.
	 */
	public synchronized String getValueText(int x, int y) {
		if (raw == null || x < 0 || y < 0 || x >= columns || y >= rows) {
			return null;
		}
		int index = y * columns + x;
		int stored = raw instanceof short[] ? ((short[]) raw)[index] & 0xFFFF : ((byte[]) raw)[index] & 0xFF;
		String unit = valueMapping != null ? valueMapping.getUnit() : frame.getDicomObject().getString(Tag.Units);
		return new DecimalFormat("0.###").format(toValue(stored)) + (unit == null ? "" : " " + unit); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Event 120 brings a value mapping factory: its mapping for this image becomes the current one.
	 */
	@Override
	public boolean handleTEvent(TEvent e, Object eData, int dumpLevel, View view) {
		if (e.id == 120 && eData instanceof IValueMappingFactory) {
			setCurrentValueMapping(((IValueMappingFactory) eData).createValueMapping(new ValueMappingProperties(this)));
			view.repaint();
			return true;
		}
		return super.handleTEvent(e, eData, dumpLevel, view);
	}

	/**
	 * The grey level (0..255) of a value in the window, by the DICOM linear window function.
	 */
	public static int toGrey(double value, WindowValue window) {
		double center = window.getCenter() - 0.5;
		double width = Math.max(window.getWidth(), 1) - 1;
		if (value <= center - width / 2) {
			return 0;
		} else if (value > center + width / 2) {
			return 255;
		}
		return (int) Math.round(((value - center) / width + 0.5) * 255);
	}

	public synchronized boolean isInverted() {
		return inverted;
	}

	public synchronized void setInverted(boolean inverted) {
		this.inverted = inverted;
		invalidate();
	}

	public synchronized boolean isFlippedHorizontally() {
		return flippedHorizontally;
	}

	public synchronized void setFlippedHorizontally(boolean flipped) {
		this.flippedHorizontally = flipped;
	}

	/**
	 * Shows the image fitted to the view (NORMAL), at its size in millimetres on the monitor
	 * (TRUESIZE) or one image pixel per screen pixel (PIXELIDENTITY), enlarged by the factor.
	 */
	public synchronized void setZoom(ZoomMode zoomMode, double factor) {
		this.zoomMode = zoomMode;
		this.zoomFactor = factor;
	}

	@Override
	public WindowHandlerBase getWindowHandler() {
		return windowHandler;
	}

	@Override
	public IFrameObjectData getFrameObjectData() {
		return frame;
	}

	@Override
	public IImageInformation getImageInformation() {
		return frame.getImageInformation();
	}

	/**
	 * Builds the grey table of the current window and the image in grey, when the window or the
	 * inversion changed.
	 */
	private void ensureImage() {
		WindowValue window = windowHandler.getWindow();
		if (lut == null || invalid || window != lutWindow) {
			lutWindow = window;
			lut = new int[maxStored + 1];
			for (int stored = 0; stored <= maxStored; stored++) {
				int grey = toGrey(toValue(stored), window);
				if (inverted) {
					grey = 255 - grey;
				}
				lut[stored] = 0xFF000000 | grey << 16 | grey << 8 | grey;
			}
			rgb = new int[columns * rows];
			if (raw instanceof short[]) {
				raw16ToRGB((short[]) raw, columns, rows, 0, columns, lut, rgb, 0, columns);
			} else {
				raw8ToRGB((byte[]) raw, columns, rows, 0, columns, lut, rgb, 0, columns);
			}
			setValid();
		}
	}

	private double getScale(int width, int height) {
		switch (zoomMode) {
		case TRUESIZE:
			double[] spacing = frame.getDicomObject().getDoubles(Tag.PixelSpacing);
			double millimetresPerScreenPixel = 25.4 / (GraphicsEnvironment.isHeadless() ? 96 : Toolkit.getDefaultToolkit().getScreenResolution());
			return (spacing == null ? 1 : spacing[1] / millimetresPerScreenPixel) * zoomFactor;
		case PIXELIDENTITY:
			return zoomFactor;
		default:
			return Math.min((double) width / columns, (double) height / rows) * zoomFactor;
		}
	}

	@Override
	public void paint(RGBBufferedImageHolder dest, int width, int height, int offset, int lineWidth, boolean preview) {
		paintImage(dest, width, height, offset, lineWidth);
		paintOverlays(dest, overlays, false);
	}

	private synchronized void paintImage(RGBBufferedImageHolder dest, int width, int height, int offset, int lineWidth) {
		int[] data = dest.data;
		if (raw == null || columns == 0 || rows == 0) {
			doFillBackground(data, 0, 0, 0, lineWidth, BACKGROUND);
			return;
		}
		ensureImage();
		scale = getScale(width, height);
		imageX = (width - columns * scale) / 2;
		imageY = (height - rows * scale) / 2;
		for (int y = 0; y < height; y++) {
			int sourceY = (int) Math.floor((y - imageY) / scale);
			int line = offset + y * lineWidth;
			for (int x = 0; x < width; x++) {
				int sourceX = (int) Math.floor((x - imageX) / scale);
				if (sourceY < 0 || sourceY >= rows || sourceX < 0 || sourceX >= columns) {
					data[line + x] = BACKGROUND;
				} else {
					data[line + x] = rgb[sourceY * columns + (flippedHorizontally ? columns - 1 - sourceX : sourceX)];
				}
			}
		}
		setCacheGeometry(false, width, height, offset, lineWidth, data.length);
	}

	@Override
	public Object getRaw(int x, int y, int width, int height, int offset, int lineWidth, boolean preview) {
		return null;
	}

	@Override
	public int getRawContentType() {
		return raw instanceof byte[] ? CONTENT_8 : CONTENT_16;
	}

	@Override
	public int getMaxRawValue() {
		return maxStored;
	}

	@Override
	public synchronized void cleanUp() {
		lut = null;
		rgb = null;
	}

	/**
	 * The hot regions of an image view (ImageHRSet); the cell keeps the set it has.
	 */
	@Override
	public VisHRSet getHRSet(VisHRSet hrSet, Vis2 vis, View view) {
		return hrSet != null ? hrSet : new ImageHRSet(vis);
	}

	/**
	 * Reset shows the image fitted and unflipped; flip mirrors it; delete-ROI removes the active
	 * presentation object.
	 */
	@Override
	public boolean handleHotRegionPressed(String hotRegionName, Rectangle debugRect, MouseEvent e, View view) {
		switch (hotRegionName) {
		case VisHRTags.RESET:
			setZoom(ZoomMode.NORMAL, 1);
			setFlippedHorizontally(false);
			return true;
		case VisHRTags.FLIP_HOR:
			setFlippedHorizontally(!isFlippedHorizontally());
			return true;
		case VisHRTags.DELETE_ROI:
			if (view.getMouseHandler() != null) {
				view.getMouseHandler().removeActivePO();
			}
			return true;
		default:
			return false;
		}
	}

	@Override
	public IMutableImageState getImageState() {
		return this;
	}

	@Override
	public void updateImageState() {
		invalidate();
	}

	@Override
	public void addOverlay(Overlay o) {
		overlays.add(o);
	}

	@Override
	public void removeOverlay(Overlay o) {
		overlays.remove(o);
	}

	@Override
	public void paintOverlays(RGBBufferedImageHolder destImage, Collection<Overlay> v, boolean filterRenderers) {
		for (Overlay overlay : v) {
			overlay.paint(destImage);
		}
	}

	@Override
	public void getOptimumOutputSize(SnapOutputGeometry out) {
	}

	@Override
	public void storeToSnapshot(ViewSnapshot snap, SnapOutputGeometry data) {
	}

	@Override
	public void storeOverlaysToSnapshot(ViewSnapshot snap, SnapOutputGeometry data) {
	}

	/**
	 * The image pixel under the point of the last painted view.
	 */
	@Override
	public synchronized PickingResult pick(double x, double y) {
		double pixelX = (x - imageX) / scale;
		return new PickingResult(flippedHorizontally ? columns - pixelX : pixelX, (y - imageY) / scale);
	}

	/**
	 * Grey images have no colour transfer function.
	 */
	@Override
	public TransferFunction getTransferFunction() {
		return null;
	}

	@Override
	public void synchronizeWith(Renderer ren) {
	}

	@Override
	public Color getBackgroundColor() {
		return new Color(BACKGROUND);
	}

	/**
	 * The window centre or width (keys of IEvaluationContext).
	 */
	@Override
	public Object resolveString(String arg) {
		WindowValue window = windowHandler.getWindow();
		if (window != null && IEvaluationContext.WINDOW_CENTER.equals(arg)) {
			return window.getCenter();
		} else if (window != null && IEvaluationContext.WINDOW_WIDTH.equals(arg)) {
			return window.getWidth();
		}
		return super.resolveString(arg);
	}
}
