package com.dordarex.jvision.overlay;

import com.renvorio.pacs.impaxee.cache.BufferedImageHolder;
import com.dordarex.jvision.image.PickingResult;
import com.dordarex.jvision.renderer.Renderer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Path2D;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A region of interest bounded by a closed polyline, with a legend of its statistics: its area,
 * in mm² when the image has a pixel spacing, else in image pixels.
 */
public class StatisticsPresentationObject extends PresentationObject {

	public static final String UNIT_MM2 = "mm2";

	public static final String UNIT_PIXELS = "pixel2";

	private static final Color COLOR = new Color(0xFFD000);

	private static final Color SELECTED_COLOR = new Color(0xFF4040);

	private final double[] points;

	private final double[] pixelSpacing;

	private List<IOverlayInformation> overlayInformation = Collections.emptyList();

	/**
	 * @param points the corners x0, y0, x1, y1, ... in image pixels
	 * @param pixelSpacing the distance of rows and of columns in mm, or null
	 */
	public StatisticsPresentationObject(double[] points, double[] pixelSpacing) {
		this.points = points.clone();
		this.pixelSpacing = pixelSpacing == null || pixelSpacing.length < 2 ? null : pixelSpacing.clone();
		updateLegend();
	}

	/**
	 * The corners x0, y0, x1, y1, ... in image pixels.
	 */
	public double[] getPoints() {
		return points.clone();
	}

	/**
	 * The smallest rectangle of image pixels that holds the region.
	 */
	public Rectangle getBoundingBox() {
		return toPath(points).getBounds();
	}

	public List<IOverlayInformation> getOverlayInformation() {
		return overlayInformation;
	}

	/**
	 * Computes the statistics that the legend shows.
	 */
	public void updateLegend() {
		double area = 0;
		int n = points.length / 2;
		for (int i = 0; i < n; i++) {
			int j = (i + 1) % n;
			area += points[2 * i] * points[2 * j + 1] - points[2 * j] * points[2 * i + 1];
		}
		area = Math.abs(area) / 2;
		List<IOverlayInformation> information = new ArrayList<>();
		if (pixelSpacing != null) {
			information.add(new OverlayInformation(OverlayInformationID.AREA, area * pixelSpacing[0] * pixelSpacing[1], UNIT_MM2));
		} else {
			information.add(new OverlayInformation(OverlayInformationID.AREA, area, UNIT_PIXELS));
		}
		overlayInformation = information;
	}

	@Override
	public boolean contains(double x, double y) {
		return toPath(points).contains(x, y);
	}

	/**
	 * Draws the outline in the view of its owner, where the owner's renderer last placed the image
	 * (the inverse of its picking), with the legend beside it.
	 */
	@Override
	protected void paintShape(BufferedImageHolder holder, boolean solid) {
		if (getOwner() == null || holder.graphics == null) {
			return;
		}
		Renderer renderer = getOwner().getRenderer();
		PickingResult origin = renderer.pick(0, 0);
		PickingResult unit = renderer.pick(1, 1);
		double[] view = new double[points.length];
		for (int i = 0; i < points.length; i += 2) {
			view[i] = (points[i] - origin.imageX) / (unit.imageX - origin.imageX);
			view[i + 1] = (points[i + 1] - origin.imageY) / (unit.imageY - origin.imageY);
		}
		Path2D shape = toPath(view);
		Graphics2D g = (Graphics2D) holder.graphics.create();
		try {
			g.setColor(isSelected() ? SELECTED_COLOR : COLOR);
			g.setStroke(new BasicStroke(isSelected() ? 2 : 1));
			if (solid) {
				g.fill(shape);
			} else {
				g.draw(shape);
			}
			Rectangle box = shape.getBounds();
			IOverlayInformation area = overlayInformation.get(0);
			g.drawString(MessageFormat.format("{0,number,0.0} {1}", area.getFirstValue(), UNIT_MM2.equals(area.getFirstUnit()) ? "mm\u00B2" : "px\u00B2"),
				box.x + box.width + 4, box.y + g.getFontMetrics().getAscent());
		} finally {
			g.dispose();
		}
	}

	private static Path2D toPath(double[] coordinates) {
		Path2D.Double path = new Path2D.Double();
		for (int i = 0; i + 1 < coordinates.length; i += 2) {
			if (i == 0) {
				path.moveTo(coordinates[i], coordinates[i + 1]);
			} else {
				path.lineTo(coordinates[i], coordinates[i + 1]);
			}
		}
		path.closePath();
		return path;
	}
}
