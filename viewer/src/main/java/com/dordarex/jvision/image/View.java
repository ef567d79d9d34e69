package com.dordarex.jvision.image;

import com.renvorio.pacs.data.shared.valuemapping.IValueMappingFactory;
import com.renvorio.pacs.impaxee.cache.RGBBufferedImageHolder;
import com.renvorio.pacs.impaxee.hanging.DisplaySetUtils;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.base.data.IImageInformation;
import com.dordarex.jvision.event.TEvent;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.overlay.IOverlayOwner;
import com.dordarex.jvision.overlay.OutlineFont;
import com.dordarex.jvision.overlay.Overlay;
import com.dordarex.jvision.overlay.PresentationObject;
import com.dordarex.jvision.renderer.IWindowableRenderer;
import com.dordarex.jvision.renderer.ImageRenderer;
import com.dordarex.jvision.renderer.Renderer;
import com.dordarex.jvision.vis.Vis2;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.jvision.vis.VisDisplay2;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

/**
 * What a cell of a display shows: an image drawn by the view's renderer, with the view's label
 * written on it in outlined letters.
 */
public abstract class View implements IOverlayOwner {

	private static final Font LABEL_FONT = new Font(Font.SANS_SERIF, Font.BOLD, 13);

	private static final int LABEL_MARGIN = 4;

	private VisData vis;

	private final List<Overlay> overlays = new ArrayList<Overlay>();

	private boolean removedPO;

	private Point mousePosition;

	public abstract IFrameObjectData getFrameData();

	public abstract IImageInformation getImageInformation();

	/**
	 * The lines written at the top left of the image.
	 */
	protected abstract String[] getLabel();

	public Renderer getLeafRenderer() {
		return getRenderer().getLeaf();
	}

	/**
	 * The renderer whose values a value mapping of the type changes, or null.
	 */
	public IWindowableRenderer getValueMappingRenderer(IValueMappingFactory.ValueMappingFactoryType type) {
		Renderer leaf = getLeafRenderer();
		return leaf instanceof IWindowableRenderer ? (IWindowableRenderer) leaf : null;
	}

	/**
	 * The point of the cell under the mouse, or null; the value there is written at the bottom
	 * left.
	 */
	public void setMousePosition(Point mousePosition) {
		this.mousePosition = mousePosition;
	}

	public VisData getVis() {
		return vis;
	}

	public void setVis(VisData vis) {
		this.vis = vis;
	}

	private Vis2 getVisual() {
		return vis == null ? null : vis.getVisual();
	}

	public void addOverlay(Overlay overlay) {
		overlay.setOwner(this);
		overlays.add(overlay);
		getRenderer().addOverlay(overlay);
	}

	/**
	 * The overlays added to the view, in the order they are drawn.
	 */
	public List<Overlay> getOverlays() {
		return Collections.unmodifiableList(new ArrayList<Overlay>(overlays));
	}

	/**
	 * The presentation objects among the overlays.
	 */
	public List<Overlay> getPresentationObjects() {
		List<Overlay> objects = new ArrayList<Overlay>();
		for (Overlay overlay : overlays) {
			if (overlay instanceof PresentationObject) {
				objects.add(overlay);
			}
		}
		return objects;
	}

	/**
	 * Whether a presentation object was removed since the view's presentation objects were last
	 * stored or taken from a stored presentation state.
	 */
	public boolean hasRemovedPO() {
		return removedPO;
	}

	/**
	 * Removes the presentation object from the view.
	 */
	public void removePO(PresentationObject object) {
		if (overlays.remove(object)) {
			getRenderer().removeOverlay(object);
			removedPO = true;
			repaint();
		}
	}

	/**
	 * Shows the given presentation objects instead of the current ones.
	 *
	 * @param changed whether they differ from those stored in the archive
	 */
	public void setPresentationObjects(List<? extends PresentationObject> objects, boolean changed) {
		for (Overlay overlay : getPresentationObjects()) {
			overlays.remove(overlay);
			getRenderer().removeOverlay(overlay);
		}
		for (PresentationObject object : objects) {
			addOverlay(object);
		}
		removedPO = changed;
		repaint();
	}

	/**
	 * Takes the view's presentation objects as stored.
	 */
	public void setPOsSaved() {
		removedPO = false;
	}

	/**
	 * The mouse handler of the cell showing the view, or null while it is not shown.
	 */
	public Vis2.MouseHandler getMouseHandler() {
		Vis2 visual = getVisual();
		return visual == null ? null : visual.getMouseHandler();
	}

	/**
	 * The image is to be drawn anew.
	 */
	public void invalidate() {
		getRenderer().invalidate();
	}

	public void repaint() {
		Vis2 visual = getVisual();
		if (visual != null) {
			visual.repaint();
		}
	}

	public boolean handleTEvent(TEvent event, Object data, int dumpLevel) {
		return getRenderer().handleTEvent(event, data, dumpLevel, this);
	}

	/**
	 * Draws the image, the label and the value under the mouse into the whole holder.
	 */
	public void paint(RGBBufferedImageHolder holder) {
		getRenderer().paint(holder, holder.width, holder.height, 0, holder.width, false);
		FontMetrics metrics = holder.graphics.getFontMetrics(LABEL_FONT);
		OutlineFont font = OutlineFont.getInstance(LABEL_FONT, metrics);
		int y = LABEL_MARGIN;
		for (String line : getLabel()) {
			y += metrics.getHeight();
			if (y > holder.height) {
				break;
			}
			font.drawBytes(line.toCharArray(), holder, LABEL_MARGIN, y);
		}
		Renderer leaf = getLeafRenderer();
		if (mousePosition != null && leaf instanceof ImageRenderer) {
			PickingResult pixel = leaf.pick(mousePosition.x, mousePosition.y);
			String value = ((ImageRenderer) leaf).getValueText((int) Math.floor(pixel.imageX), (int) Math.floor(pixel.imageY));
			if (value != null) {
				font.drawBytes(value.toCharArray(), holder, LABEL_MARGIN, holder.height - LABEL_MARGIN - metrics.getDescent());
			}
		}
	}

	/**
	 * Sends the point of the view, in patient coordinates, to the other displays of the main window:
	 * each one whose images share this image's frame of reference shows its image nearest the point.
	 */
	public void sendLiveSyncEvent(Point point) {
		Attributes attributes = getFrameData().getDicomObject();
		PickingResult pixel = getRenderer().pick(point.x, point.y);
		double[] target = toPatient(attributes, pixel.imageX - 0.5, pixel.imageY - 0.5);
		String frameOfReference = attributes.getString(Tag.FrameOfReferenceUID);
		if (target == null || frameOfReference == null || vis == null) {
			return;
		}
		for (VisDisplay2 display : JVision2.getMainFrame().getDisplays()) {
			if (display == vis.getParent().getVisDisplay()) {
				continue;
			}
			List<VisData> images = display.getVis();
			int nearest = -1;
			double nearestDistance = Double.MAX_VALUE;
			for (int i = 0; i < images.size(); i++) {
				Attributes other = images.get(i).getFrameData().getDicomObject();
				double[] origin = toPatient(other, 0, 0);
				double[] normal = DisplaySetUtils.getNormal(other);
				if (origin != null && normal != null && frameOfReference.equals(other.getString(Tag.FrameOfReferenceUID))) {
					double distance = Math.abs((target[0] - origin[0]) * normal[0] + (target[1] - origin[1]) * normal[1] + (target[2] - origin[2]) * normal[2]);
					if (distance < nearestDistance) {
						nearestDistance = distance;
						nearest = i;
					}
				}
			}
			if (nearest >= 0) {
				display.setNavigationPosition(nearest);
			}
		}
	}

	/**
	 * The patient position of the image pixel (column, row) from the image's position, orientation
	 * and pixel spacing, or null without them.
	 */
	private static double[] toPatient(Attributes image, double column, double row) {
		double[] position = image.getDoubles(Tag.ImagePositionPatient);
		double[] orientation = image.getDoubles(Tag.ImageOrientationPatient);
		double[] spacing = image.getDoubles(Tag.PixelSpacing);
		if (position == null || position.length < 3 || orientation == null || orientation.length < 6 || spacing == null || spacing.length < 2) {
			return null;
		}
		double[] patient = new double[3];
		for (int i = 0; i < 3; i++) {
			patient[i] = position[i] + orientation[i] * spacing[1] * column + orientation[3 + i] * spacing[0] * row;
		}
		return patient;
	}
}
