/*
 * Rearranges VisDisplay2 panes across VisScreen2 screens. Callers work on a flat list of all
 * displays in screen order, built by getVisDisplays. Moving a display is done as a chain of
 * neighbouring pairwise swaps in that list. Each swap also updates both screens' getDisplays and
 * getAllDisplays lists and the displays' screen references. Every screen that changes then has its
 * Swing children rebuilt as toolbar, scrollbar and display for each of its displays.
 */
package com.dordarex.jvision.main;

import com.renvorio.pacs.impaxee.hanging.OnlyOneStudyManager;
import com.dordarex.jvision.vis.VisDisplay2;
import com.dordarex.jvision.vis.VisScreen2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VisDisplayUtils
{
    public static List<VisDisplay2> getVisDisplays(List<VisScreen2> screens)
    {
        List<VisDisplay2> vds = new ArrayList<VisDisplay2>();
        for (VisScreen2 vs : screens) {
            vds.addAll(vs.getAllDisplays());
        }
        return vds;
    }

    /**
     * Returns the first display without data in list order, or null when all hold data.
     */
    private static VisDisplay2 getEmptyDisplay(List<VisDisplay2> vds)
    {
        for (VisDisplay2 vd : vds) {
            if (!vd.hasData()) {
                return vd;
            }
        }
        return null;
    }

    public static VisDisplay2 insertDisplayBefore(VisDisplay2 vd, boolean nextEmpty, List<VisScreen2> screens)
    {
        List<VisDisplay2> vds = getVisDisplays(screens);
        return insertDisplayBefore(vds, vd, nextEmpty);
    }

    /**
     * Picks the target the same way insertDisplayBefore does and reports whether it is empty; vds
     * must be non-empty because the fallback is its last entry.
     */
    public static boolean checkInsertBefore(List<VisDisplay2> vds, VisDisplay2 vd, boolean nextEmpty)
    {
        VisDisplay2 vdTgt = null;
        if (nextEmpty) {
            vdTgt = getEmptyDisplay(vds);
        }
        if (vdTgt == null) {
            vdTgt = vds.get(vds.size() - 1);
        }
        return (!vdTgt.hasData());
    }

    public static VisDisplay2 insertDisplayBefore(List<VisDisplay2> vds, VisDisplay2 vd, boolean nextEmpty)
    {
        VisDisplay2 vdTgt = null;
        if (nextEmpty) {
            vdTgt = getEmptyDisplay(vds);
        }
        if (vdTgt == null) {
            vdTgt = vds.get(vds.size() - 1);
        }

        // The target first takes vd's layout type, columns and rows, then the move places it at
        // vd's position.
        vdTgt.setLytMode(vd.getLyt().getMainLayoutType().getNewLytDisplay(), vd.getLyt().getCols(),
                vd.getLyt().getRows(), false);

        moveDisplay(vds, vd, vdTgt);
        return vdTgt;
    }

    public static void moveDisplay(VisDisplay2 vd, VisDisplay2 vdTgt, List<VisScreen2> screens)
    {
        List<VisDisplay2> vds = getVisDisplays(screens);
        moveDisplay(vds, vd, vdTgt);
    }

    public static void moveDisplay(List<VisDisplay2> vds, VisDisplay2 vd, VisDisplay2 vdTgt)
    {
        Set<VisScreen2> affectedScreens = new HashSet<VisScreen2>();

        int iSrc = vds.indexOf(vd);
        int iTgt = vds.indexOf(vdTgt);

        // Forward case, [a,b,c,d,e] with vd=b and vdTgt=e: swaps (3,4), (2,3), (1,2) give
        // [a,e,b,c,d]. The target moves to vd's index, and vd and the displays after it shift
        // right by one.
        if (iSrc < iTgt) {
            int indexTarget = iTgt;
            for (int i = iTgt - 1; i >= iSrc; i--) {
                if (swapDisplays(vds, i, indexTarget, affectedScreens)) {
                    indexTarget = i;
                }
            }
        } else {
            // Backward case, [a,b,c,d,e] with vdTgt=b and vd=e: swaps (1,2), (2,3) give
            // [a,c,d,b,e]. The target ends just before vd, and the displays between them shift
            // left. A swap that is refused leaves the tracked index where it was.
            int indexSource = iTgt;
            for (int i = iTgt; i < iSrc - 1; i++) {
                if (swapDisplays(vds, indexSource, i + 1, affectedScreens)) {
                    indexSource = i + 1;
                }
            }
        }

        // Swing children must be rebuilt because only the backing lists changed.
        for (VisScreen2 vs : affectedScreens) {
            vs.removeAll();
            for (VisDisplay2 vd2 : vs.getDisplays()) {
                vs.add(vd2.getToolBar());
                vs.add(vd2.getScrollBar());
                vs.add(vd2);
            }
        }
    }

    /**
     * Swaps two entries only while each display is still listed in its own screen's getDisplays.
     * It then exchanges them in the flat list and in both lists of both screens, updates the
     * screen references and records both screens. If either check fails it changes nothing and
     * returns false.
     */
    private static boolean swapDisplays(List<VisDisplay2> vds, int iSrc, int iTgt, Set<VisScreen2> affectedScreens)
    {
        VisDisplay2 vdSrc = vds.get(iSrc);
        VisDisplay2 vdTgt = vds.get(iTgt);

        VisScreen2 scrSrc = vdSrc.getScreen();
        VisScreen2 scrTgt = vdTgt.getScreen();

        if (scrSrc.getDisplays().contains(vdSrc) &&
                scrTgt.getDisplays().contains(vdTgt)) {

            vds.remove(iSrc);
            vds.add(iSrc, vdTgt);
            vds.remove(iTgt);
            vds.add(iTgt, vdSrc);

            // Positions are read before any set, because after the first set a same-screen lookup
            // would find the wrong index.
            int dispIndexSrc = scrSrc.getDisplays().indexOf(vdSrc);
            int dispIndexTgt = scrTgt.getDisplays().indexOf(vdTgt);

            int dispIndexSrcInAll = scrSrc.getAllDisplays().indexOf(vdSrc);
            int dispIndexTgtInAll = scrTgt.getAllDisplays().indexOf(vdTgt);

            scrSrc.getDisplays().set(dispIndexSrc, vdTgt);
            scrSrc.getAllDisplays().set(dispIndexSrcInAll, vdTgt);
            scrTgt.getDisplays().set(dispIndexTgt, vdSrc);
            scrTgt.getAllDisplays().set(dispIndexTgtInAll, vdSrc);

            vdSrc.setScreen(scrTgt);
            vdTgt.setScreen(scrSrc);

            affectedScreens.add(scrTgt);
            affectedScreens.add(scrSrc);
            return true;
        }
        return false;
    }

    public static void swapDisplays(VisDisplay2 vdSrc, VisDisplay2 vdTgt)
    {
        if (vdSrc == vdTgt) {
            return;
        }

        // The swap is refused if either display's data may not be shown on the other display.
        if (isDataDropForbidden(vdSrc, vdTgt) || isDataDropForbidden(vdTgt, vdSrc)) {
            return;
        }

        VisScreen2 scrSrc = vdSrc.getScreen();
        VisScreen2 scrTgt = vdTgt.getScreen();

        int dispIndexSrc = scrSrc.getDisplays().indexOf(vdSrc);
        int dispIndexTgt = scrTgt.getDisplays().indexOf(vdTgt);

        int dispIndexSrcInAll = scrSrc.getAllDisplays().indexOf(vdSrc);
        int dispIndexTgtInAll = scrTgt.getAllDisplays().indexOf(vdTgt);

        scrSrc.getDisplays().set(dispIndexSrc, vdTgt);
        scrSrc.getAllDisplays().set(dispIndexSrcInAll, vdTgt);
        scrTgt.getDisplays().set(dispIndexTgt, vdSrc);
        scrTgt.getAllDisplays().set(dispIndexTgtInAll, vdSrc);

        vdSrc.setScreen(scrTgt);
        vdTgt.setScreen(scrSrc);

        scrSrc.removeAll();
        for (VisDisplay2 vd : scrSrc.getDisplays()) {
            scrSrc.add(vd.getToolBar());
            scrSrc.add(vd.getScrollBar());
            scrSrc.add(vd);
        }
        // Both displays are on one screen, so one rebuild is enough.
        if (scrSrc == scrTgt) {
            return;
        }

        scrTgt.removeAll();
        for (VisDisplay2 vd : scrTgt.getDisplays()) {
            scrTgt.add(vd.getToolBar());
            scrTgt.add(vd.getScrollBar());
            scrTgt.add(vd);
        }
    }

    /**
     * An empty source may always be dropped; a source with data is forbidden when
     * OnlyOneStudyManager rejects its display sets on the target.
     */
    private static boolean isDataDropForbidden(VisDisplay2 sourceDisplay, VisDisplay2 targetDisplay)
    {
        return sourceDisplay.hasData() && !OnlyOneStudyManager.get().isAllowedOnDisplay(targetDisplay,
                sourceDisplay.getData().getDisplayPlugin().getDisplaySets(), false);
    }

    /**
     * Index-based swap with no drop check. It replaces entries through removeDisplayAt and
     * insertDisplayAt, using the positions in both lists of each screen that were read before any
     * change.
     */
    public static void swapDisplays(VisScreen2 scrTgt, int dispIndexTgt, VisScreen2 scrSrc, int dispIndexSrc)
    {
        VisDisplay2 vdSrc = scrSrc.getDisplays().get(dispIndexSrc);
        VisDisplay2 vdTgt = scrTgt.getDisplays().get(dispIndexTgt);

        int dispIndexSrcInAll = scrSrc.getAllDisplays().indexOf(vdSrc);
        int dispIndexTgtInAll = scrTgt.getAllDisplays().indexOf(vdTgt);

        scrSrc.removeDisplayAt(dispIndexSrc);
        scrSrc.insertDisplayAt(vdTgt, dispIndexSrc, dispIndexSrcInAll);
        scrTgt.removeDisplayAt(dispIndexTgt);
        scrTgt.insertDisplayAt(vdSrc, dispIndexTgt, dispIndexTgtInAll);

        vdSrc.setScreen(scrTgt);
        vdTgt.setScreen(scrSrc);

        scrSrc.removeAll();
        scrTgt.removeAll();
        for (VisDisplay2 vd : scrSrc.getDisplays()) {
            scrSrc.add(vd.getToolBar());
            scrSrc.add(vd.getScrollBar());
            scrSrc.add(vd);
        }
        for (VisDisplay2 vd : scrTgt.getDisplays()) {
            scrTgt.add(vd.getToolBar());
            scrTgt.add(vd.getScrollBar());
            scrTgt.add(vd);
        }
    }
}
