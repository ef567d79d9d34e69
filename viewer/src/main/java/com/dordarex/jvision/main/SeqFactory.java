/*
 * Starts secondary captures from viewer displays and puts the resulting series on screen.
 * captureViews does nothing in the CD-viewer product. For Append it first looks for the most
 * recent unsaved secondary-capture display set of the same study and directs the capture into that
 * series, replacing the old display set afterwards. captureViewsAsSeriesData runs an image capture
 * with a given overlay mode and returns the series without displaying them.
 */
package com.dordarex.jvision.main;

import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.splitsort.SplitAndSortChangeType;
import com.dordarex.base.data.ISeriesData;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.vis.VisData;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class SeqFactory
{
    public enum SCType {
        Normal,
        Append,
        FullScreen
    }

    public static void captureViews(List<VisData> vv, SCType type) {
        if (Product.isCDViewer()) {
            return;
        }

        // all types except full screen require non-empty vv
        if (type != SCType.FullScreen && vv.isEmpty()) {
            return;
        }

        IDisplaySet toAppend = null;
        DataManager dataManager = DataManager.getInstance();
        ISeriesData serie = null;
        IPatientRepresentation patRep = null;
        // The study comes from the series of the first view's main frame, and the patient
        // representation is looked up by the study's parent key.
        if (type == SCType.Append) {
            serie = vv.get(0).getFrameData().getMainFrame().getParent();
            String studyKey = serie.getParent().getKey();
            patRep = dataManager.getPatientRepresentation(serie.getParent().getParent().getKey());
            IDisplaySet[] dss = patRep.getDecompositionRuntime().getDisplaySets();
            // The search runs backwards so the last matching display set in the decomposition is
            // chosen.
            for (int i = dss.length - 1; i >= 0; i--) {
                IDisplaySet ds = dss[i];
                if (ds.getStudy().getKey().equals(studyKey)) {
                    if (ds.isSecondaryCapture() && !ds.isSecondaryCaptureSaved()) {
                        toAppend = ds;
                        break;
                    }
                }
            }

            if (toAppend != null) {
                serie = toAppend.getOneObject().getParent();
            }
        }
        SecondaryCapture secondaryCapture = null;
        if (type == SCType.FullScreen) {
            secondaryCapture = SecondaryCapture.createFullScreenCapture();
        } else {
            secondaryCapture = SecondaryCapture.createImageCapture(vv);
        }

        // Attaching the existing study and series makes the new images join the unsaved capture
        // series instead of starting a new one.
        if (type == SCType.Append && toAppend != null) {
            serie = toAppend.getOneObject().getParent();
            secondaryCapture.putSCSeries(serie.getParent(), serie);
        }

        secondaryCapture.run();
        Collection<ISeriesData> seriesData = secondaryCapture.getSeriesData();
        if (seriesData.isEmpty()) {
            return;
        } else if (seriesData.size() > 1 && type == SCType.Append) {
            type = SCType.Normal;
        }

        // Only the first series is added to the display.
        serie = seriesData.iterator().next();
        if (type == SCType.Append && toAppend != null) {
            // The old display set is invalidated and the grown series is added again below, marked
            // as not saved.
            dataManager.removeDisplaySet(
                    new IDisplaySet[]{toAppend},
                    SplitAndSortChangeType.INVALIDATION,
                    false, false);

            serie.setSecondaryCaptureSaved(false);
        }

        dataManager.addSeriesToDisplay(Collections.singletonList(serie), null);
        JVision2.getMainFrame().repaintSeriesPalettes();
    }

    public static Collection<ISeriesData> captureViewsAsSeriesData(List<VisData> vv, View.OverlayMode overlayMode)
    {
        SecondaryCapture secondaryCapture = SecondaryCapture.createImageCapture(vv, overlayMode, false);

        secondaryCapture.run();
        return secondaryCapture.getSeriesData();
    }
}
