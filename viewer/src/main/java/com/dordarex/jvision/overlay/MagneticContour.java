/*
 * Holds the control points of a magnetic contour and turns them into a drawable polyline.
 * interpolate rebuilds the polyline from the in-progress segment first, then from each segment of
 * the stored path, placing every point at z = 0. If neither gives a point, it falls back to the
 * first control point, so a contour with one click still shows. The overlay sets the path and the
 * segment, and signals mouse moves through this class.
 */
package com.dordarex.jvision.overlay;

import com.dordarex.jvision.overlay.curve.AbstractCurve;
import com.dordarex.jvision.overlay.curve.CurvePolyLine;
import com.dordarex.jvision.overlay.curve.ICurve;

import java.awt.Point;
import java.util.List;

import javax.vecmath.Point3f;

public class MagneticContour extends AbstractCurve {
	private MagneticPath activePath;
	private MagneticPathSegment activeSegment;

	public MagneticContour() {
	}

	/**
	 * Deep-copies the path and the live segment through their own copy constructors; a null field
	 * stays null in the copy.
	 */
	public MagneticContour(MagneticContour toCopy) {
		super(toCopy);
		
		this.activePath = toCopy.activePath == null ? null : new MagneticPath(toCopy.activePath);
		this.activeSegment = toCopy.activeSegment == null ? null : new MagneticPathSegment(toCopy.activeSegment);
	}

	@Override
	public ICurve copy() {
		return new MagneticContour(this);
	}

	@Override
	public void interpolate(CurvePolyLine polyLine, float samplingMetricsX, float samplingMetricsY, float samplingMetricsZ,
							float maxSampleDist) {
		//Clear polyline to rebuild
		polyLine.clear();
		
		// The sampling arguments play no part here, because points come straight from the pixel
		// lists of the segments.
		addSegment(activeSegment, polyLine);
		addPath(activePath, polyLine);
		
		// Without this fallback, a contour with control points but no computed segment yet would
		// produce an empty polyline.
		if (polyLine.getCount() == 0 && getCount() > 0) {
			final Point3f firstControlPoint = getPoint(0);
			polyLine.add(firstControlPoint.x, firstControlPoint.y, firstControlPoint.z);
		}
	}

	private void addPath(MagneticPath path, CurvePolyLine line) {
		if (path != null) {
			List<MagneticPathSegment> pathSegments = path.getSegments();
			for (MagneticPathSegment pathSegment : pathSegments) {
				addSegment(pathSegment, line);
			}
		}
	}

	private void addSegment(MagneticPathSegment segment, CurvePolyLine line) {
		if (segment != null) {
			List<Point> points = segment.getPathPoints();
			for (Point point : points) {
				// Segment points are integer pixel coordinates, so they are widened to float here.
				line.add((float) point.x, (float) point.y, 0);
			}
		}
	}

	public void setActiveSegment(MagneticPathSegment activeSegment) {
		this.activeSegment = activeSegment;
	}

	public void setActivePath(MagneticPath activePath) {
		this.activePath = activePath;
	}

	void clearActiveSegment() {
		this.activeSegment = null;
	}

	/**
	 * Called after the overlay swaps in a new live segment, so the change goes through
	 * onModification.
	 */
	void notifyMouseMoved() {
		onModification();
	}
}
