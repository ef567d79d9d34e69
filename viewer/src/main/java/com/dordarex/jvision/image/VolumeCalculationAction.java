/*
 * Estimates a volume from the active statistics ROI on the last modified image. It multiplies that
 * ROI's mm² area by the slice distance, then adds the same product for matching ROIs on
 * neighbouring images in both directions. addVolume walks one direction recursively. On each image
 * it takes the first statistics overlay whose bounding box covers more than 15% of the previous
 * ROI's box, and it stops when none matches or the list ends. The sum, divided by 1000, is shown
 * in a dialog as cm³. The action is offered only when Product.isReleasedVersion() is false.
 */
package com.dordarex.jvision.image;

import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.jvision.overlay.IOverlayInformation;
import com.dordarex.jvision.overlay.Overlay;
import com.dordarex.jvision.overlay.OverlayInformationID;
import com.dordarex.jvision.overlay.PresentationObject;
import com.dordarex.jvision.overlay.StatisticsPresentationObject;
import com.dordarex.jvision.vis.VisData;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.text.NumberFormat;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

public class VolumeCalculationAction extends AbstractPAction {
	private static final String ID = "VOLUME_CALCULATION";
	private final static ALogger LOG = ALogger
			.getLogger(VolumeCalculationAction.class);

	// a relative error for ROIs overlap of this and its parent
	private static final double MIN_ROI_OVERLAP = 0.15; // 15% overlap

	@Override
	public String getID() {
		return ID;
	}

	@Override
	public String getGroupName() {
		return PAction.MARKUPS_GROUP;
	}

	@Override
	public String getCaption() {
		return "Calculate volume";
	}

	@Override
	public String getToolTipText() {
		return null;
	}

	@Override
	public boolean isAvailable() {
		if (Product.isReleasedVersion()) {
			return false;
		}
		return true;
	}

	/**
	 * Returns the first AREA entry's value; a missing AREA throws, which perform catches and
	 * reports as a failed calculation.
	 */
	private double getAreaOfPO(List<IOverlayInformation> l) {
		for (Iterator<IOverlayInformation> iterator = l.iterator(); iterator.hasNext();) {
			IOverlayInformation a = iterator.next();

			if (a.getID() == OverlayInformationID.AREA) {
				return a.getFirstValue();
			}
		}
		throw new RuntimeException("No area available");
	}

	/**
	 * Only the first AREA entry's unit decides; a list without AREA yields false, so perform stops
	 * before any calculation.
	 */
	private boolean areaIsInMM(List<IOverlayInformation> l) {
		for (Iterator<IOverlayInformation> iterator = l.iterator(); iterator.hasNext();) {
			IOverlayInformation a = iterator.next();

			if (a.getID() == OverlayInformationID.AREA) {
				return a.getFirstUnit().equalsIgnoreCase(StatisticsPresentationObject.UNIT_MM2);
			}
		}
		return false;
	}

	private double getArea(Rectangle2D r) {
		return r.getWidth() * r.getHeight();
	}

	/**
	 * Returns the share of p's box area covered by n, none when n is empty (the intersection of
	 * boxes that do not overlap).
	 */
	private double errorMargin(Rectangle2D p, Rectangle2D n) {
		return n.isEmpty() ? 0.0 : getArea(n) / getArea(p);
	}

	// recursive function for adding up all sub volumes
	private double addVolume(List<VisData> list, int i, int dir, Rectangle prevR,
			Rectangle dim) {
		// Running past either end of the image list is what ends the recursion in each direction.
		if ((i < 0) || (i >= list.size())) {
			return 0.0;
		}

		StatisticsPresentationObject stat = null;

		// Every visited layer's renderer gets the starting image's visual bounds before its
		// statistics legends are updated.
		list.get(i).getView().getRenderer()
		.setGeometry(dim.width, dim.height, 0, dim.width);

		// get stats of layer
		for (Overlay po : list.get(i).getView().getPresentationObjects()) {
			if (po instanceof StatisticsPresentationObject) {
				StatisticsPresentationObject el = (StatisticsPresentationObject) po;
				el.updateLegend();
				// check if the overlap exceeds the minimum overlap
				if (errorMargin(prevR, prevR.createIntersection(el.getBoundingBox())) > MIN_ROI_OVERLAP) {
					stat = el;
					break;
				}
			}
		}

		double add = 0.0;

		if (stat != null) {
			add = getAreaOfPO(stat.getOverlayInformation()) * getSliceDistance(list, i);
			// The next layer is matched against this layer's box, not the starting ROI's, so the
			// chain can follow an ROI that shifts gradually.
			add += addVolume(list, i + dir, dir, stat.getBoundingBox(), dim);
		}

		return add;
	}

	/**
	 * The display set always comes from the first list entry's parent, and the index i selects the
	 * distance for that image.
	 */
	private double getSliceDistance(List<VisData> list, int i) {
		// retrieve slice distance;
		IDisplaySet ds = list.get(0).getParent().getDisplaySet();

		if (!ds.hasLocationInformation()) {
			throw new RuntimeException("Slide distance not computable");
		}
		return ds.getSliceDistance(i);
	}

	@Override
	public boolean perform(Component uiComponent) {
		notifyActionPerformed();

		VisData visData = VisData.getLastModified();
		if (visData == null) {
			return false;
		}

		Rectangle dim = visData.getVisual().getBounds();
		PresentationObject act = visData.getView().getMouseHandler().getActivePO();
		if (act == null) {
			return false;
		}

		if (!(act instanceof StatisticsPresentationObject)) {
			return false;
		}

		StatisticsPresentationObject statistics = (StatisticsPresentationObject) act;

		List<VisData> list = visData.getParent().getVis();

		// Index of the clicked image in its parent's list; the walks start one step above and one
		// step below it.
		int i = list.indexOf(visData);
		double volume = 0.0;

		// check if we have area information and are in mm2
		if (!areaIsInMM(statistics.getOverlayInformation())) {
			LOG.error("Area not in mm2");
			return false;
		}

		double a;
		try {
			// get current area
			a = getAreaOfPO(statistics.getOverlayInformation())
					* getSliceDistance(list, i);

			// compute volume;
			volume += a;
			volume += addVolume(list, i + 1, 1, statistics.getBoundingBox(), dim);
			volume += addVolume(list, i - 1, -1, statistics.getBoundingBox(), dim);
		} catch (Exception e1) {
			LOG.warn("Could not compute volume", e1);
			return false;
		}

		// Equality holds when neither direction added anything, i.e. no neighbouring layer had an
		// overlapping ROI.
		if (volume == a) {
			LOG.error("just single roi found");
			return false;
		}

		// Areas are in mm² and distances multiply them into mm³, so dividing by 1000 gives cm³,
		// e.g. 2500 mm³ is shown as 2.5.
		NumberFormat nf = NumberFormat.getNumberInstance();
		JOptionPane.showMessageDialog(uiComponent, "Calculated volume:"
				+ nf.format(volume / 1000.0d) + "cm3");
		return true;
	}
}
