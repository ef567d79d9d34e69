/*
 * Implements interactive live-wire contour drawing on the most recently modified view. On first
 * use, the view is repainted without ROIs into an RGB image, scaled down for 3D views. A grid of
 * pixel nodes is built, and on a background thread the link costs to each node's eight neighbours
 * are derived from intensity gradients, released to waiting callers through a latch. Each click
 * becomes a seed, and a Dijkstra search from it stores the cheapest predecessor in each reached
 * node. On a mouse move, the predecessor chain from the cursor back to the seed is the live
 * segment that MagneticContour draws. Clicking near the first or the previous point closes the
 * contour, and storeROI writes the points out as a poly-line graphic object.
 */
package com.dordarex.jvision.overlay;

import com.renvorio.pacs.impaxee.cache.BufferedImageHolder;
import com.renvorio.pacs.impaxee.cache.RGBBufferedImageHolder;
import com.renvorio.pacs.listtext.dicomobject.module.ps.GraphicObject;
import com.renvorio.pacs.listtext.dicomobject.type.AnnotationUnits;
import com.renvorio.pacs.listtext.dicomobject.type.GraphicType;
import com.renvorio.pacs.listtext.dicomobject.type.DordarexSubType;
import com.dordarex.base.data.IImageInformation;
import com.dordarex.jvision.event.TEvent;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.overlay.curve.CurveOverlay;
import com.dordarex.jvision.renderer.ILeafRenderer;
import com.dordarex.jvision.renderer.Renderer;
import com.dordarex.jvision.vis.VisData;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.awt.image.WritableRaster;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("serial")
public class MagneticContourOverlay extends CurveOverlay
{
	private static final double ONE_OVER_SQRT_TWO = 1 / Math.sqrt(2);

	public static final String ADD_MAGNETIC_CONTOUR_MARKER_NAME = "ADD_MAGNETIC_CONTOUR_MARKER";
	public static final String SUBTRACT_MAGNETIC_CONTOUR_MARKER_NAME = "SUBTRACT_MAGNETIC_CONTOUR_MARKER";

	public static final java.awt.Color ADD_MAGNETIC_CONTOUR_MARKER_COLOR = Color.GREEN;
	public static final java.awt.Color SUBTRACT_MAGNETIC_CONTOUR_MARKER_COLOR = Color.RED;

	/**
	 * Seconds that init waits for the cost matrix before continuing anyway.
	 */
	private static final int INIT_TIMEOUT = 15;

	// link costs assigned at the raster borders
	private static final int BORDER_COSTS = 60;

	/**
	 * Size of the cost grid, which equals the size of the image returned by
	 * getBufferedImageHolder.
	 */
	private int costWidth, costHeight;
	/**
	 * Image pixels per cost cell: image coordinates are divided by it to reach the grid and
	 * multiplied by it to come back.
	 */
	private double image2Cost;
	/**
	 * Indexed [x][y]; nodes are created synchronously in initImpl, while their link costs are
	 * filled in later by the background thread.
	 */
	private MagneticContourPixelNode[][] costsMatrix;
	/**
	 * Counted down once computeLinkCosts has finished; it is replaced by a fresh latch in
	 * closePath for the next contour.
	 */
	private CountDownLatch isCostsMatrixInitialized = new CountDownLatch(1);
	/**
	 * Seed of the current Dijkstra search, in cost-grid coordinates.
	 */
	private Point seedPoint;
	private Point mouseLocation;
	/**
	 * First seed of the contour, in cost-grid coordinates; getActiveSegment reuses it when the
	 * seed has been cleared.
	 */
	private Point firstPoint;
	private MagneticPath activePath;
	/**
	 * True while link costs or a seed search are being computed; clicks and path edits are ignored
	 * during that time.
	 */
	private volatile boolean isBusy = false;
	private volatile boolean inited = false;
	private MagneticContour magneticContour;

	public MagneticContourOverlay() {
		this(new MagneticContour());
	}

	public MagneticContourOverlay(double[] xCoords, double[] yCoords, AnnotationUnits spacingType, boolean solid,
								  boolean shutterMode) {
		// magneticContour stays null with this constructor, and the one taking a Color;
		// makeHandles then builds no handles.
		super(xCoords, yCoords, spacingType, solid, shutterMode);
		this.closed = true;
	}

	public MagneticContourOverlay(MagneticContour magneticContour) {
		super(magneticContour);
		setState(PresentationObject.OverlayState.ShowHandles, true);
		this.magneticContour = magneticContour;
	}

	private void init() {
		try {
			// Builds the matrix only once per contour; closePath resets inited so the next contour
			// builds it again.
			if (!inited) {
				initImpl();
			}
			
			// wait for the cost matrix; on timeout we simply go on
			isCostsMatrixInitialized.await(INIT_TIMEOUT, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			// interruption is ignored
		}
	}
	
	private void initImpl() {
		inited = true;

		BufferedImage image = getBufferedImageHolder();

		if (image != null) {
			final WritableRaster raster = image.getRaster();

			costWidth = image.getWidth();
			costHeight = image.getHeight();

			// Nodes exist before the costs are computed, so other code can index the matrix while
			// the latch is still closed.
			costsMatrix = new MagneticContourPixelNode[costWidth][costHeight];

			for (int y = 0; y < costHeight; y++) {
				for (int x = 0; x < costWidth; x++) {
					costsMatrix[x][y] = new MagneticContourPixelNode(x, y);
				}
			}

			new Thread(new Runnable() {
				@Override
				public void run() {
					// The cast assumes an int-packed raster, as RGBBufferedImageHolder provides.
					computeLinkCosts(((DataBufferInt) raster.getDataBuffer()).getData());
				}

			}, "Init Costmatrix").start();
		}
	}

	public MagneticContourOverlay(Color addMagneticContourPolygonColor) {
		setColor(addMagneticContourPolygonColor);
	}

	protected BufferedImage getBufferedImageHolder() {
		VisData visData = VisData.getLastModified();
		if (visData == null) {
			return null;
		}

		View view = visData.getView();
		Renderer clonedRenderer = view.getRenderer().clone();
		IImageInformation imageInfo = view.getImageInformation();

		if (imageInfo.is3D()) {
			final int imageWidth = imageInfo.getColumns();

			// For 3D views the canvas is usually larger than the image. For example, a 1024-wide
			// canvas over 512 columns gives a factor of 2, and the costs are computed on a
			// 512-wide downscaled copy. Rounding can yield 0, which is clamped to 1.
			image2Cost = Math.round((double) (view.getcwidth()) / imageWidth);
			if (image2Cost < 1.0) {
				image2Cost = 1.0;
			}

			final int scaledWidth = (int) (view.getcwidth() / image2Cost);
			final int scaledHeight = (int) (view.getcheight() / image2Cost);

			RGBBufferedImageHolder bih = new RGBBufferedImageHolder(view.getcwidth(),
				view.getcheight());

			// Paint without the ROIs
			if (clonedRenderer instanceof ILeafRenderer) {
				((ILeafRenderer) clonedRenderer).removeAllROIs();
			}

			// The cloned renderer has its ROIs removed, so existing overlays do not add false
			// edges to the gradients.
			clonedRenderer.paint(bih, bih.getWidth(), bih.getHeight(), bih.iofs, bih.iline, false);

			if (image2Cost == 1.0) {
				return bih.getImage();
			}

			RGBBufferedImageHolder bihScaled = new RGBBufferedImageHolder(scaledWidth, scaledHeight);
			Graphics2D graphicsScaled = bihScaled.getGraphics();
			graphicsScaled.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
				RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			graphicsScaled.drawImage(bih.getImage(), 0, 0, scaledWidth, scaledHeight, null);
			graphicsScaled.dispose();
			return bihScaled.getImage();
		}
		else {
			// 2D images are painted at their native size, so image and cost coordinates coincide.
			image2Cost = 1.0;
			RGBBufferedImageHolder bih = new RGBBufferedImageHolder(imageInfo.getColumns(),
				imageInfo.getRows());
			clonedRenderer.handleTEvent(new TEvent(138), null, 0, null);
			clonedRenderer.paint(bih, bih.getWidth(), bih.getHeight(), bih.iofs, bih.iline, false);
			return bih.getImage();
		}
	}

	protected void finishROICreation() {
		// Nothing to do here.
	}

	@Override
	public List<GraphicObject> storeROI() {
		List<GraphicObject> retList = new ArrayList<>(1);

		final float[] xCoords = samImg.getImgPointsRef().getXPoints();
		final float[] yCoords = samImg.getImgPointsRef().getYPoints();

		final int pointCount = samImg.getImgPointsRef().getCount();
		int pts = pointCount;
		if (closed) {
			pts++;
		}
		// Points are stored as interleaved x,y floats; a closed contour repeats the first point at
		// the end. For example, 3 points give 4 points, which is 8 floats.
		final float[] values = new float[pts * 2];
		for (int i = 0; i < pointCount; i++) {
			values[(i * 2)] = xCoords[i];
			values[i * 2 + 1] = yCoords[i];
		}

		if (closed) {
			values[(pointCount * 2)] = xCoords[0];
			values[pointCount * 2 + 1] = yCoords[0];
		}

		GraphicObject go = createGraphicObject();
		go.setDordarexSubType(DordarexSubType.MagneticContour);
		go.setGraphicType(GraphicType.PolyLine);
		go.setNumberOfGraphicPoints(pts);
		go.setGraphicData(values);

		retList.add(go);

		return retList;
	}

	@Override
	public int getSnapHandleSize() {
		return SMALL_SNAP_HANDLE_SIZE;
	}

	@Override
	protected boolean isSnapHandleAtStart() {
		return false;
	}

	@Override
	protected void makeHandles() {
		// While creation is in progress, the first handle is hidden and the others are drawn
		// unfilled.
		makeHandles(!isCompleted());
	}
	
	private void makeHandles(boolean isCreationInProgress) {
		if (magneticContour != null) {
			int count = magneticContour.getCount();
		
			if (count == 0) {
				handles = new PresentationHandle[] { new InvisiblePresentationHandle(0, 0) };
				return;
			}
		
			// Fill the array with the handles
			handles = new PresentationHandle[count + 1]; // The +1 occurs because the last
														 // handle is reserved for the
														 // center handle
		
			scrCenterX = 0;
			scrCenterY = 0;
		
			for (int i = 0; i < count; i++) {
				// The first handle is invisible while creation is in progress
				handles[i] = isCreationInProgress && i == 0 ? 
						new InvisiblePresentationHandle(scrPointX[i], scrPointY[i]) :
						new MagneticContourPresentationHandle(scrPointX[i], scrPointY[i], isCreationInProgress);
					
				scrCenterX += scrPointX[i];
				scrCenterY += scrPointY[i];
			}
		
			// Integer division; for example, x values of 10, 11 and 12 give a centre of 11.
			scrCenterX = scrCenterX / count;
			scrCenterY = scrCenterY / count;
			
			PresentationHandle translationHandle = new InvisiblePresentationHandle(scrCenterX, scrCenterY);
			
			handles[count] = translationHandle;
		}
	}

	/**
	 * Synchronized with setSeedPoint, so the predecessor chain is never read while a search is
	 * rewriting it.
	 */
	private synchronized MagneticPathSegment getActiveSegment() {
		if (firstPoint == null) {
			return null;
		}

		if (seedPoint == null) {
			// After closePath has cleared the seed, the search is rerun from the first point.
			setSeedPoint(firstPoint);
		}

		if (seedPoint != null && mouseLocation != null && costsMatrix != null) {
			Point costPoint = image2Point(mouseLocation);
			if (costPoint == null) {
				return null;
			}

			int x = costPoint.x;
			int y = costPoint.y;
			// image2Point has already bounds-checked this point against the grid.
			MagneticContourPixelNode node = costsMatrix[x][y];

			List<Point> pathPoints = new ArrayList<>();
			Point imagePoint = cost2Image(node);
			pathPoints.add(imagePoint);
			// If the cursor maps onto the seed, the segment holds just that single point.
			if(imagePoint.getX() ==	cost2Image(seedPoint).getX() && imagePoint.getY() == cost2Image(seedPoint).getY()){
				return new MagneticPathSegment(cost2Image(seedPoint), pathPoints);
			}
			// Walks the predecessors back to the seed, whose predecessor is null, so the list runs
			// from the cursor to the seed.
			while (node.getPreviousNode() != null) {
				node = node.getPreviousNode();
				pathPoints.add(cost2Image(node));
			}

			return new MagneticPathSegment(cost2Image(seedPoint), pathPoints);
		}

		return null;
	}

	private Point cost2Image(MagneticContourPixelNode node) {
		return new Point((int) Math.round(node.getX() * image2Cost), (int) Math.round(node.getY() * image2Cost));
	}

	private Point cost2Image(Point node) {
		return new Point((int) Math.round(node.getX() * image2Cost), (int) Math.round(node.getY() * image2Cost));
	}

	private Point image2Point(Point p) {
		if (p == null) {
			return null;
		}

		// Rounds to the nearest cell. For example, with a factor of 2, x = 301 becomes
		// round(150.5) = 151, and cost2Image maps it back to 302. Points that fall off the grid
		// yield null.
		Point result = new Point((int) Math.round(p.x / image2Cost), (int) Math.round(p.y / image2Cost));

		if (result.x < 0 || result.y < 0 || result.x >= costWidth || result.y >= costHeight) {
			return null;
		}

		return result;
	}

	private void setMouseLocation(double x, double y) {
		mouseLocation = new Point((int) x, (int) y);
	}

	// Combine the contours end point to the starting point
	private void closePath() {
		// Needs at least two segments. The last segment routes from the current seed back to the
		// path start; the cost matrix and latch are then dropped, and init builds them again for
		// the next contour.
		if (!isBusy && activePath != null && activePath.getSegments().size() > 1) {
			Point seed = activePath.getSeedPoint();
			// Moving the cursor onto the path start makes getActiveSegment route from the last
			// seed back to the start.
			setMouseLocation(seed.getX(), seed.getY());
			activePath.addSegment(getActiveSegment());
			cancelPath();

			costsMatrix = null;
			isCostsMatrixInitialized = new CountDownLatch(1);
			inited = false;
			firstPoint = null;
			
		}
	}

	/**
	 * Removes a segment and reroutes the preceding segment from its own start to the start of the
	 * following segment, replacing its points. If there is no following segment, the current mouse
	 * location is used as the target.
	 */
	void removeSegmentFromPath(MagneticPath path, MagneticPathSegment segment) {
		if (!isBusy && path != null && segment != null) {
			MagneticPathSegment previousSegment = path.removeSegment(segment);

			if (previousSegment != null) {
				MagneticPathSegment nextSegment = path.getNextSegment(previousSegment);

				activePath = path;
				// The start point is in image coordinates, so it is converted to grid coordinates
				// before seeding.
				setSeedPoint(image2Point(previousSegment.getStartPoint()));// computes the path
																		   // costs from this seed
				if (nextSegment != null) {
					setMouseLocation(nextSegment.getStartPoint().getX(), nextSegment.getStartPoint().getY());
				}

				MagneticPathSegment activeSegment = getActiveSegment();
				if (activeSegment != null) {
					previousSegment.setPathPoints(activeSegment.getPathPoints());
				}

				// The path is only being edited here, so the seed and the path reference are
				// cleared again afterwards.
				cancelPath();
			}
		}
	}

	/**
	 * Runs on the background thread started by initImpl. Only interior nodes are visited; each
	 * link is written at both ends, with the far node using index d + 4 mod 8, so four directions
	 * per node cover all eight.
	 */
	private void computeLinkCosts(int[] raster) {
		isBusy = true;

		double maximumGradient = 0;

		for (int y = 1; y < costHeight - 1; y++) {
			for (int x = 1; x < costWidth - 1; x++) {
				// compute all link gradients first
				double gradient = computeLinkGradient(raster, x, y, 0);
				costsMatrix[x][y].setLinkCosts(0, gradient);
				costsMatrix[x][y - 1].setLinkCosts(4, gradient);
				maximumGradient = Math.max(gradient, maximumGradient);

				gradient = computeLinkGradient(raster, x, y, 6);
				costsMatrix[x][y].setLinkCosts(6, gradient);
				costsMatrix[x - 1][y].setLinkCosts(2, gradient);
				maximumGradient = Math.max(gradient, maximumGradient);

				gradient = computeLinkGradient(raster, x, y, 7);
				costsMatrix[x][y].setLinkCosts(7, gradient);
				costsMatrix[x - 1][y - 1].setLinkCosts(3, gradient);
				maximumGradient = Math.max(gradient, maximumGradient);

				gradient = computeLinkGradient(raster, x, y, 1);
				costsMatrix[x][y].setLinkCosts(1, gradient);
				costsMatrix[x + 1][y - 1].setLinkCosts(5, gradient);
				maximumGradient = Math.max(gradient, maximumGradient);
			}
		}
		
		for(int y = 0; y < costHeight; y++){
			for(int x = 0; x < costWidth; x++){
				for(int directionIndex = 0; directionIndex < 8; directionIndex++){
					// Inverts the gradients so that strong edges become cheap. For example, with a
					// maximum of 100 and a gradient of 80, the cost is 20, and an even direction
					// then costs 20 / √2 ≈ 14.14.
					double costs = maximumGradient - costsMatrix[x][y].getLinkCosts(directionIndex);
					// horizontal and vertical links are scaled by 1/sqrt(2)
					if(directionIndex % 2 == 0){
						costs *= ONE_OVER_SQRT_TWO;
					}
					costsMatrix[x][y].setLinkCosts(directionIndex, costs);
				}
			}
		}

		// Finally we artifically close the raster by adding links with high
		// costs at the borders
		for (int x = 0; x < costWidth; x++) {
			costsMatrix[x][0].setLinkCosts(2, BORDER_COSTS);
			costsMatrix[x][0].setLinkCosts(6, BORDER_COSTS);

			costsMatrix[x][costHeight - 1].setLinkCosts(2, BORDER_COSTS);
			costsMatrix[x][costHeight - 1].setLinkCosts(6, BORDER_COSTS);
		}

		for (int y = 0; y < costHeight; y++) {
			costsMatrix[0][y].setLinkCosts(4, BORDER_COSTS);
			costsMatrix[0][y].setLinkCosts(0, BORDER_COSTS);

			costsMatrix[costWidth - 1][y].setLinkCosts(4, BORDER_COSTS);
			costsMatrix[costWidth - 1][y].setLinkCosts(0, BORDER_COSTS);
		}

		// Released before isBusy is cleared, so a waiter can wake up while isBusy still reads
		// true.
		isCostsMatrixInitialized.countDown();
		isBusy = false;
	}

	private double computeLinkGradient(int[] raster, int x, int y, int direction) {
		double gradient;

		MagneticContourPixelNode node = costsMatrix[x][y];

		// Compares the two neighbours on one side of the link with the two on the other side.
		// getSample returns int, so the division truncates before abs. For example, (30 + 30 − 10
		// − 10) / 4 = 10.
		if (direction % 2 == 0) {// direction belongs to a horizontal or vertical link

			MagneticContourPixelNode p1 = node.getNeighbor((direction + 7) % 8, costsMatrix);
			MagneticContourPixelNode p2 = node.getNeighbor((direction + 6) % 8, costsMatrix);
			MagneticContourPixelNode q1 = node.getNeighbor((direction + 1) % 8, costsMatrix);
			MagneticContourPixelNode q2 = node.getNeighbor((direction + 2) % 8, costsMatrix);

			gradient = Math.abs((getSample(raster, q1) + getSample(raster, q2) -
								getSample(raster, p1) - getSample(raster, p2)) / 4);
		}
		else {// direction belongs to a diagonal link
			MagneticContourPixelNode p = node.getNeighbor(direction - 1, costsMatrix);
			MagneticContourPixelNode q = node.getNeighbor((direction + 1) % 8, costsMatrix);
			gradient = Math.abs((getSample(raster, q) - getSample(raster, p)) / 2);
		}

		return gradient;
	}

	private int getSample(int[] raster, MagneticContourPixelNode node) {
		// Only the lowest 8 bits of each packed pixel are used as the sample.
		return (raster[node.getX() + node.getY() * costWidth] & 0xFF);
	}

	@Override
	public boolean isTransformable() {
		return false;
	}

	@Override
	public void select(boolean isSelected) {
		super.select(isSelected);

		if (!isCompleted()) {
			setState(PresentationObject.OverlayState.ShowHandles, true);
		}
	}

	@Override
	protected void handleInteraction(int hind, double[] coords) {
		if (isCompleted()) {
			return;
		}

		// Blocks until the cost matrix is ready, or the timeout passes.
		init();

		int count = magneticContour.getCount();
		
		handles[count] = new InvisiblePresentationHandle(0, 0);

		// The last control point follows the cursor until the next click fixes it.
		magneticContour.setPoint(count - 1, (float) coords[0], (float) coords[1], 0);
		setMouseLocation((int) coords[0], (int) coords[1]);
		magneticContour.setActiveSegment(getActiveSegment());

		magneticContour.notifyMouseMoved();

		toScreen();

		setSaved(false);
	}

	@Override
	public void initPlacement(int x, int y, AnnotationUnits spacing, boolean isSolid, boolean inverted) {
		init();
		super.initPlacement(x, y, spacing, isSolid, inverted);
	}

	@Override
	protected int setPoint(int step, double[] coords) {
		double[] screen = toScreen(coords);
		double xScreen = screen[0];
		double yScreen = screen[1];

		int count = magneticContour.getCount();

		int halfSnapAreaSize = getSnapHandleSize() / 2;
		
		// Check if the snap handle was clicked
		if (count > 2) {
			// Only checked once there are more than two points; a click within half the snap size
			// of the first point closes the contour.
			closed = Math.abs(scrPointX[0] - xScreen) < halfSnapAreaSize
					&& Math.abs(scrPointY[0] - yScreen) < halfSnapAreaSize;
		}

		// Clicking again on the previously fixed point, at count − 2 because the last point
		// follows the mouse, also finishes the contour.
		if (count > 2 &&
			(closed || Math.abs(scrPointX[count - 2] - xScreen) < halfSnapAreaSize &&
						Math.abs(scrPointY[count - 2] - yScreen) < halfSnapAreaSize)) {
			closePath();
			magneticContour.clearActiveSegment();
			closed = true;
			// Drops the floating point that followed the mouse, so only clicked points remain.
			magneticContour.removeLastPoint();
			magneticContour.setClosed(true);

			makeHandles(false);
			afterInteractiveGeneration();
			finishROICreation();

			// −1 tells the caller that placement is finished.
			return -1;
		}

		// Add new handle
		int x = (int) coords[0];
		int y = (int) coords[1];

		// Adds a placeholder handle that will be modified when the mouse moves
		handles = Arrays.copyOf(handles, handles.length + 1);

		// Add new <x, y, z> created in by clicking
		magneticContour.addPoint(x, y, 0);
		
		// Threaded, so the click returns at once while the search runs; further clicks are ignored
		// while isBusy is set.
		addSeedPoint(x, y, true);

		magneticContour.clearActiveSegment();
		magneticContour.setActivePath(activePath);

		// Change the handle of the point that has been created by clicking
		count = magneticContour.getCount();
		

		if (!isBusy && count > 2) {
			// Make the newly created handle visible
			PresentationHandle old = handles[count-2];
			// The point just fixed becomes a visible, filled handle, except while a search is
			// running.
			handles[count-2] = new MagneticContourPresentationHandle(old.getX(), old.getY(), true);
		}
		
		// The last handle is invisible
		handles[count] = new InvisiblePresentationHandle(0, 0);

		toScreen();

		// The new last point becomes the one dragged by handleInteraction.
		activeHandleIndex = count - 1;
		
		return step + 1;
	}

	private synchronized void setSeedPoint(Point point) {
		// Calls init so the cost matrix is ready before it is written to.
		init();

		if (firstPoint == null) {
			firstPoint = point;
		}

		isBusy = true;

		seedPoint = point;

		Point costPoint = seedPoint;

		for (int ly = 0; ly < costHeight; ly++) {
			for (int lx = 0; lx < costWidth; lx++) {
				// Resets all nodes so that the state of the previous search does not carry over.
				costsMatrix[lx][ly].setState(MagneticContourPixelNode.State.INITIALIZED);
			}
		}

		MagneticContourPixelNode seedNode = costsMatrix[costPoint.x][costPoint.y];

		seedNode.setTotalCosts(0);
		seedNode.setPreviousNode(null);

		Queue<MagneticContourPixelNode> queue = new PriorityQueue<>();

		queue.add(seedNode);

		while (!queue.isEmpty()) {
			MagneticContourPixelNode first = queue.poll();
			first.setState(MagneticContourPixelNode.State.EXPANDED);
			for (int neighborIndex = 0; neighborIndex < 8; neighborIndex++) {
				MagneticContourPixelNode neighbor = first.getNeighbor(neighborIndex,
					costsMatrix);

				if (neighbor != null) {
					// A node that has not been visited yet gets its first cost and predecessor and
					// joins the queue.
					if (MagneticContourPixelNode.State.INITIALIZED == neighbor.getState()) {
						neighbor.setPreviousNode(first);
						neighbor.setTotalCosts(first.getTotalCosts() + first.getLinkCosts(neighborIndex));
						neighbor.setState(MagneticContourPixelNode.State.ACTIVE);
						queue.add(neighbor);

					}
					else if (MagneticContourPixelNode.State.ACTIVE == neighbor.getState() &&
								first.getTotalCosts() +
								first.getLinkCosts(neighborIndex) < neighbor.getTotalCosts()) {
						// Taken out and put back, so the queue orders it by its lowered total.
						queue.remove(neighbor);
						neighbor.setPreviousNode(first);
						neighbor.setTotalCosts(first.getTotalCosts() + first.getLinkCosts(neighborIndex));
						queue.add(neighbor);
					}
				}
			}
		}

		isBusy = false;
	}

	/**
	 * On the first click it starts a new path; later clicks append the segment routed from the
	 * previous seed before moving the seed here.
	 */
	void addSeedPoint(int x, int y, boolean threaded) {
		if (isBusy) {
			return;
		}

		init();

		// x,y coords are in image scale
		setMouseLocation(x, y);

		if (mouseLocation != null) {
			if (seedPoint == null) {
				activePath = new MagneticPath(mouseLocation);
			}
			else {
				activePath.addSegment(getActiveSegment());
			}

			final Point p = image2Point(mouseLocation);
			if (p == null) {
				// A click outside the cost grid leaves the seed unchanged.
				return;
			}

			if (threaded) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						setSeedPoint(p);
					}

				}, "Set seed point").start();
			}
			else {
				setSeedPoint(p);
			}
		}
	}

	private void cancelPath() {
		activePath = null;
		seedPoint = null;
	}

	@Override
	protected void paintHandles(BufferedImageHolder bi) {
		if (bi != null && showHandles() && handles != null) {
			for (PresentationHandle ph : handles) {
				// Only a user-chosen colour overrides the handle's own colour.
				if (isColorUserDefined()) {
					bi.graphics.setColor(objCol);
				}
				ph.paint(bi.graphics);
			}
		}
	}

	private static class MagneticContourPresentationHandle extends PresentationHandle {
		private final boolean isFilled;

		MagneticContourPresentationHandle(int x, int y, boolean isFilled) {
			super(x, y);
			this.isFilled = isFilled;
		}

		@Override
		public void paint(Graphics g) {
			// Filled handles mark fixed points; the fill comes from the constructor flag.
			super.paintHandle(g, isFilled);
		}
	}
}
