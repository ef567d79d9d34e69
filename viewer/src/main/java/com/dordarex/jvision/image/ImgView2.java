package com.dordarex.jvision.image;

import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.cache.RGBBufferedImageHolder;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.IFrameListener;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.base.data.IImageInformation;
import com.dordarex.base.data.RawDataContainer;
import com.dordarex.jvision.renderer.ImageRenderer;
import com.dordarex.jvision.renderer.Renderer;

import java.text.MessageFormat;
import java.util.Arrays;

/**
 * The view of one frame of a display set. Its pixels are loaded in the background the first time
 * it is drawn; until then it shows only its label.
 */
public class ImgView2 extends View implements ImgViewCCI, IFrameListener {

	private static final ALogger log = ALogger.getLogger(ImgView2.class);

	private final IFrameObjectData frame;

	private final IDisplaySet displaySet;

	private final ImageRenderer renderer;

	private boolean loading;

	private boolean presentationStateChanged;

	public ImgView2(IFrameObjectData frame, IDisplaySet displaySet) {
		this.frame = frame;
		this.displaySet = displaySet;
		this.renderer = new ImageRenderer(frame);
	}

	@Override
	public IFrameObjectData getFrameData() {
		return frame;
	}

	@Override
	public IImageInformation getImageInformation() {
		return frame.getImageInformation();
	}

	@Override
	public Renderer getRenderer() {
		return renderer;
	}

	/**
	 * Whether other displays' images can be located on this one: its display set has positions.
	 */
	public boolean canHaveLocalizer() {
		return displaySet.hasLocationInformation();
	}

	@Override
	public WindowHandlerBase getWindowHandler() {
		return renderer.getWindowHandler();
	}

	/**
	 * Whether the view's presentation (its window) was changed since it was shown or stored.
	 */
	public boolean isPresentationStateChanged() {
		return presentationStateChanged;
	}

	/**
	 * Shows the image with the window centre and width, keeping the image's rescale, and marks the
	 * presentation as changed or not.
	 */
	public void setWindow(double center, double width, boolean changed) {
		WindowValue rescale = getWindowHandler().getWindow();
		double intercept = rescale.applyMapping(0);
		getWindowHandler().setWindow(new WindowValue(center, width, rescale.applyMapping(1) - intercept, intercept));
		presentationStateChanged = changed;
		applyLUT();
	}

	public void setPresentationStateChanged(boolean changed) {
		presentationStateChanged = changed;
	}

	@Override
	public RawDataContainer getRawDataContainer() {
		return frame.getRawDataContainer();
	}

	/**
	 * Draws the image anew with its current window.
	 */
	@Override
	public void applyLUT() {
		renderer.invalidate();
		repaint();
	}

	/**
	 * Starts loading the pixels unless they are loaded or loading.
	 */
	@Override
	public synchronized void loadFinal() {
		if (!loading && !renderer.hasPixels()) {
			loading = true;
			frame.addListener(this);
		}
	}

	@Override
	public boolean frameAvailable(IFrameObjectData frameObjectData, String additionalInfo) {
		renderer.setRawDataContainer(frame.getRawDataContainer());
		repaint();
		return true;
	}

	@Override
	public void notifyHasError(String reason) {
		log.error("Loading the frame of {} failed: {}", displaySet, reason);
	}

	@Override
	public void paint(RGBBufferedImageHolder holder) {
		loadFinal();
		super.paint(holder);
	}

	@Override
	protected String[] getLabel() {
		int index = Arrays.asList(displaySet.getObjects()).indexOf(frame);
		return new String[] { displaySet.toString(), MessageFormat.format(Messages.getString("ImgView2.ImageNumber"), index + 1, displaySet.getTotalFrameCount()) };
	}
}
