/*
 * Synchronizes image displays by picking, in each other display, the slice whose centre lies
 * nearest to the plane of a source slice. makeSyncGroup marks one display as the source and calls
 * searchAppropriateSyncPoint once per other display, first for displays with a study linkage
 * offset and then for displays reachable through a frame of reference. getCompatibleDisplaySets
 * applies the same slice search and then filters the matches by the checks that a
 * CompatibilityMode enables. searchForCompatibleSeries is a lighter check on display sets that
 * compares only frame of reference, modality and plane direction.
 */
package com.dordarex.jvision.vis;

import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.frameofreference.FrameOfReferenceManager;
import com.renvorio.pacs.impaxee.frameofreference.IWorldToWorldTransform;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.math.GeomUtil;
import com.renvorio.pacs.tools.CompareUtils;
import com.renvorio.pacs.tools.DoubleEquals;
import com.renvorio.pacs.tools.Pattern;
import com.dordarex.base.data.IImageInformation;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.main.MainFrame2;
import com.dordarex.jvision.overlay.OverlaySynchronizationMode;
import com.dordarex.jvision.overlay.localizer.DisplayLocalizerInfo;
import com.dordarex.jvision.toptoolbar.StudyLinkageInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

public class SyncUtils
  {
    private static final double EPSILON = 1e-4;
    private static final ALogger log = ALogger.getLogger(SyncUtils.class);
    /**
     * Built once at class initialization by splitting the configured value at slashes; later
     * changes to that setting are not seen here.
     */
    private static final Set<String> autoSyncOnModality = new HashSet<>(
          Arrays.asList(Pattern.SLASH.split(Config.impaxee.jvision.SYNCHRONIZE.AutoSyncOnModality.get())));

    private SyncUtils()
      {
        // prevent instantiation
      }

    /**
     * Returns false without changing anything when the first image's modality is not in the
     * auto-sync set or the display does not use the default plugin. Otherwise it returns true,
     * even if no other display ends up synchronized.
     */
    public static boolean makeSyncGroup(VisDisplay2 display)
      {
        String dsModality = display.getFirstVis().getImageInformation().getModality();
        if (!autoSyncOnModality.contains(dsModality))
            return false;

        if (!display.getData().getPlugin().isDefaultPlugin())
            return false;

        log.info("Performing auto sync"); //$NON-NLS-1$
        boolean useWorldPosition = containSpaceInformation(display.getData());
        if (useWorldPosition)
          {
            // get middle slice
            final int mid = display.getData().getVisCount() / 2;
            display.setSynchronized(true, display.getData().getVis(mid), false);
          }
        else
          {
            display.setSynchronized(true, display.getData().getFirstVis(), false);
          }
        // Read only after the source display has been marked synchronized above, so the searches
        // below start from that slice.
        VisData source = display.getData().getSyncPointData();

        MainFrame2 mainFrame = JVision2.getMainFrame();
        List<VisDisplay2> displays = new ArrayList<>(16);
        for (VisDisplay2 targetDisplay : mainFrame.getDisplays())
          {
            if (targetDisplay == display || !targetDisplay.hasData())
                continue;
            // Each other display with data is unsynchronized first, so any display that no pass
            // below matches stays unsynchronized.
            targetDisplay.getData().setSynchronized(false);
            displays.add(targetDisplay);
          }

        StudyLinkageInfo studyLinkage = display.getData().getPatientRepresentation()
              .getLinkage(display.getData().getDisplaySet());
        if (null != studyLinkage)
          {
            // An explicit iterator allows removing each display that is synchronized through the
            // linkage, so the frame-of-reference pass below skips it.
            for (Iterator<VisDisplay2> iterator = displays.iterator(); iterator.hasNext();)
              {
                VisDisplay2 targetDisplay = iterator.next();
                // The linkage vector is passed to the search as a correction that is added to
                // every target slice centre.
                Vector3d linked = studyLinkage.getLinked(targetDisplay.getData().getDisplaySet());
                if (null == linked)
                    continue;
                if (!targetDisplay.getData().isSyncableWithData(display.getData(), SyncType.IGNORE_FRAME_OF_REFERENCE))
                    continue;

                VisData syncPoint = SyncUtils.searchAppropriateSyncPoint(source, targetDisplay, linked, false);
                if (syncPoint == null)
                    continue;

                targetDisplay.setSynchronized(true, syncPoint, true);
                targetDisplay.repaint();
                iterator.remove();
              }
          }

        // Every remaining display is repainted, whether or not it was synchronized. Without world
        // positions, the first slice is used instead of a nearest-slice search.
        for (VisDisplay2 targetDisplay : displays)
          {
            if (targetDisplay.getData()
                  .isSyncableWithData(display.getData(), SyncType.FRAME_OF_REFERENCE_TRANSFORM_AVAILABLE))
              {
                VisData targetSyncPoint = targetDisplay.getFirstVis();
                String dimensionReason = null;

                if (useWorldPosition)
                  {
                    VisData syncPoint = SyncUtils.searchAppropriateSyncPoint(source, targetDisplay, null, true);
                    if (syncPoint != null)
                      {
                        targetDisplay.setSynchronized(true, syncPoint, false);
                      }
                  }
                else
                  {
                    targetDisplay.setSynchronized(true, targetSyncPoint, false);
                  }
              }
            targetDisplay.repaint();
          }
        return true;
      }

    /**
     * True only when the display has data and its first image has both a frame of reference UID
     * and an origin point.
     */
    private static boolean containSpaceInformation(VisDisplayData displayData)
      {
        if (!displayData.hasData())
            return false;
        IImageInformation firstImageInformation = displayData.getFirstVis().getImageInformation();
        if ((firstImageInformation.getFrameOfReferenceUID() == null)
            || (firstImageInformation.getPointOrigin() == null))
            return false;
        return true;
      }

    private static Point3d getSliceMiddleLocation(IImageInformation imageInfo)
      {
        return getSliceMiddleLocation(imageInfo, null);
      }

    /**
     * Adds half of each scaled edge vector to the origin. For example, origin (0,0,0), u (256,0,0)
     * and v (0,256,0) give (128,128,0), to which the correction is then added. Returns null if the
     * origin or either vector is missing.
     */
    private static Point3d getSliceMiddleLocation(IImageInformation imageInfo, Vector3d correction)
      {
        Point3d imPos = imageInfo.getPointOrigin();
        Vector3d u = imageInfo.getScaledSizedVectorU();
        Vector3d v = imageInfo.getScaledSizedVectorV();

        if (imPos == null || u == null || v == null)
            return null;

        // The vectors are copied before scaling so that the image information's own vectors stay
        // unchanged.
        u = new Vector3d(u);
        u.scale(0.5);
        v = new Vector3d(v);
        v.scale(0.5);
        Point3d middle = new Point3d(imPos);
        middle.add(u);
        middle.add(v);
        if (correction != null)
          {
            middle.add(correction);
          }
        return middle;
      }

    /**
     * Checks only the target's first slice for a centre, then walks every target slice and keeps
     * the one with the smallest distance to the source image plane. The comparison is strict, so
     * among slices at equal distance the first one wins. A slice that throws is logged and
     * skipped, so one bad slice does not end the search.
     */
    public static VisData searchAppropriateSyncPoint(VisData source, VisDisplay2 targetDisplay, Vector3d correction,
          boolean forVoxelPoints)
      {
        VisData target = targetDisplay.getFirstVis();
        Point3d imPosSrc = getSliceMiddleLocation(source.getImageInformation());
        Point3d imPosTar = getSliceMiddleLocation(target.getImageInformation());
        if (imPosSrc == null || imPosTar == null)
          {
            log.debug("Auto Sync point not found because Image position not available"); //$NON-NLS-1$
            return null;
          }
        VisData best = null;
        double dist = Double.MAX_VALUE;

        Vector3d normalSource = source.getImageInformation().getPlaneNormalUV();
        String sourceFoR = source.getImageInformation().getFrameOfReferenceUID();
        double[] imageSourcePosition = source.getImageInformation().getImagePosition();
        double[] imageSourceOrientation = source.getImageInformation().getImageOrientation();
        for (VisData dataTarget : targetDisplay.getData().getVis())
          {
            try
              {
                Point3d targetMiddle = SyncUtils.getSliceMiddleLocation(dataTarget.getImageInformation(), correction);
                if (targetMiddle == null)
                    continue;
                if (forVoxelPoints)
                  {
                    String targetFoR = dataTarget.getImageInformation().getFrameOfReferenceUID();
                    // Only when forVoxelPoints is set and the frame of reference UIDs differ is
                    // the target centre moved into the source frame. A slice with no available
                    // transform is skipped.
                    if (!CompareUtils.equals(sourceFoR, targetFoR))
                      {
                        IWorldToWorldTransform transform = FrameOfReferenceManager.getWorldToWorldTransform(targetFoR,
                              sourceFoR);
                        if (transform == null)
                            continue;
                        // The return value is not used; the distance below reads targetMiddle
                        // itself afterwards.
                        transform.transform(targetMiddle);
                      }
                  }

                double distCurrent = GeomUtil.getDistanceFromPlane(targetMiddle, imageSourcePosition, imageSourceOrientation);

                if (distCurrent < dist)
                  {
                    dist = distCurrent;
                    best = dataTarget;
                  }
              }
            catch (Exception e)
              {
                log.error("Error on synchronisation", e); //$NON-NLS-1$
              }
          }

        log.debug("Best auto sync point has distance:" + dist); //$NON-NLS-1$
        // Starts at 0.0, so when no slice was found only the source thickness counts.
        Double max = 0.0;
        if (best != null)
          {
            max = best.getImageInformation().getSliceThickness();
          }
        max = CompareUtils.max(max, source.getImageInformation().getSliceThickness());
        // A match is rejected if it lies farther than three times the larger of the two slice
        // thicknesses. For example, thicknesses of 1.5 and 2.0 give a limit of 6.0, so a distance
        // of 7.0 returns null.
        if (max != null && max * 3 < dist)
          {
            log.info("Nearest point to far to synchronize:" + dist); //$NON-NLS-1$
            return null;
          }

        if (best != null)
          {
            // The index is used only in the log message.
            final int pos = targetDisplay.getData().indexOf(best);
            log.info("Best linked is at position:" + pos + " with distance " + dist); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
          }

        return best;
      }

    /**
     * Creates a list of VisData of compatible display sets related to a given
     * VisData.
     * 
     * @param visData
     *          the searched VisData
     * @param searchList
     *          The list in which the visData is searched
     * @return a list of compatible VisData of a searched display set
     */
    public static List<VisData> getCompatibleDisplaySets(VisData visData, List<VisDisplay2> searchList,
          CompatibilityMode mode)
      {
        List<VisData> compatible = new ArrayList<>();
        IImageInformation info = visData.getImageInformation();
        int rows = info.getRows();
        int columns = info.getColumns();
        double[] pixelSpacing = info.getPixelSpacing();
        Vector3d normalSource = info.getPlaneNormalUV();
        Point3d srcPos = info.getPointOrigin();
        String modality = info.getModality();

        // A source without pixel spacing, plane normal, origin or modality, or with non-square
        // pixels, yields an empty list.
        if (pixelSpacing == null || normalSource == null || srcPos == null || modality == null || !DoubleEquals
              .equals(pixelSpacing[0], pixelSpacing[1], SyncUtils.EPSILON))
            return compatible;

        for (VisDisplay2 visDisplay2 : searchList)
          {
            // The source's own display and empty displays are never candidates.
            if (visDisplay2 == visData.getParent().getVisDisplay() || !visDisplay2.hasData())
              {
                continue;
              }
            if (visDisplay2.getData().isSyncableWithData(visData.getParent(), mode.getSynchronizationType()))
              {
                // Only the slice nearest to the source plane is considered in each display. Frame
                // of reference transforms are used only in the transform-available mode.
                VisData displaySetVisData = searchAppropriateSyncPoint(visData, visDisplay2, null,
                      mode.isWorldToWorldTransformEnabled());

                if (displaySetVisData == null)
                    continue;
                IImageInformation dstInfo = displaySetVisData.getImageInformation();
                double[] pixelSpacing2 = dstInfo.getPixelSpacing();
                if (pixelSpacing2 == null)
                    continue;

                // compare number of rows and columns
                if (mode.isDimensionCheckEnabled())
                  {
                    // Dimension checks run only in SAME_DIMENSION, the only mode that is not in
                    // world coordinates.
                    if (rows != dstInfo.getRows() || columns != dstInfo.getColumns())
                        continue;
                  }

                // check pixel size
                if (mode.isDimensionCheckEnabled())
                  {
                    if (!DoubleEquals.equals(pixelSpacing[0], pixelSpacing2[0], SyncUtils.EPSILON)
                        || !DoubleEquals.equals(pixelSpacing[1], pixelSpacing2[1], SyncUtils.EPSILON))
                        continue;
                  }

                // check if slice direction is parallel
                if (!DisplayLocalizerInfo.isParallel(normalSource, dstInfo.getPlaneNormalUV()))
                    continue;

                // check if target display set has square pixels
                if (!DoubleEquals.equals(pixelSpacing2[0], pixelSpacing2[1], SyncUtils.EPSILON))
                    continue;

                // check if the source and target have similar middle lines
                Point3d targetPos = dstInfo.getPointOrigin();
                if (mode.isDimensionCheckEnabled())
                  {
                    // The origins may differ by at most half a pixel in x and y; z is not
                    // compared. For example, with a spacing of 0.8 the tolerance is 0.4.
                    if (!DoubleEquals.equals(srcPos.x, targetPos.x, pixelSpacing[1] / 2)
                        || !DoubleEquals.equals(srcPos.y, targetPos.y, pixelSpacing[0] / 2))
                        continue;
                  }
                compatible.add(displaySetVisData);
              }
          }

        return compatible;
      }

    /**
     * Each mode pairs an overlay coordinate mode with the sync type that decides whether two
     * displays can be synchronized.
     */
    public enum CompatibilityMode
      {
        SAME_DIMENSION(OverlaySynchronizationMode.IMAGE_COORDINATES, SyncType.SAME_FRAME_OF_REFERENCE),
        SAME_FRAME_OF_REFERENCE(OverlaySynchronizationMode.WORLD_COORDINATES, SyncType.SAME_FRAME_OF_REFERENCE),
        FRAME_OF_REFERENCE_TRANSFORM_AVAILABLE(OverlaySynchronizationMode.WORLD_COORDINATES,
              SyncType.FRAME_OF_REFERENCE_TRANSFORM_AVAILABLE);

        private final OverlaySynchronizationMode syncMode;
        private final SyncType syncType;

        private CompatibilityMode(OverlaySynchronizationMode syncMode, SyncType syncType)
          {
            this.syncMode = syncMode;
            this.syncType = syncType;
          }

        public OverlaySynchronizationMode getOverlaySynchronizationMode()
          {
            return syncMode;
          }

        SyncType getSynchronizationType()
          {
            return syncType;
          }

        /**
         * True only for SAME_DIMENSION. It turns on the row, column, pixel spacing and origin
         * comparisons.
         */
        boolean isDimensionCheckEnabled()
          {
            return OverlaySynchronizationMode.WORLD_COORDINATES != syncMode;
          }

        /**
         * True only for FRAME_OF_REFERENCE_TRANSFORM_AVAILABLE. It makes the slice search
         * transform target points between frames of reference.
         */
        boolean isWorldToWorldTransformEnabled()
          {
            return SyncType.FRAME_OF_REFERENCE_TRANSFORM_AVAILABLE == syncType;
          }
      }

    /**
     * Returns an immutable empty list when the image lacks a frame of reference, a modality or a
     * plane normal. Otherwise it keeps each set with the same frame of reference UID and modality
     * whose plane is parallel to the image's plane.
     */
    public static List<IDisplaySet> searchForCompatibleSeries(IImageInformation imageInformation,
          Iterable<IDisplaySet> searchList)
      {
        String frameOfReference = imageInformation.getFrameOfReferenceUID();
        String modality = imageInformation.getModality();
        Vector3d planeNormalUV = imageInformation.getPlaneNormalUV();
        if (frameOfReference == null || modality == null || planeNormalUV == null)
            return Collections.emptyList();

        List<IDisplaySet> compatible = new ArrayList<>();
        for (IDisplaySet searchedSet : searchList)
          {
            // One object of each set stands in for the whole set when modality and plane direction
            // are compared, while the frame of reference UID comes from the set itself.
            IImageInformation searchedImageInformation = searchedSet.getOneObject().getImageInformation();
            if (frameOfReference.equals(searchedSet.getFrameOfReferenceUID())
                && modality.equals(searchedImageInformation.getModality()))
              {
                if (searchedImageInformation.getPlaneNormalUV() == null
                    || !DisplayLocalizerInfo.isParallel(planeNormalUV, searchedImageInformation.getPlaneNormalUV()))
                  {
                    continue;
                  }
                compatible.add(searchedSet);
              }
          }

        return compatible;
      }
  }
