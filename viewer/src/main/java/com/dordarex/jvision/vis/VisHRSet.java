/*
 * Builds, holds and lays out one viewer's set of overlay hot regions, and forwards their mouse
 * callbacks to the owning Vis2. Regions are kept by tag in a map and by slot in the hrslyt array,
 * which subclasses fill from createHRs. The constructor reads the painted-action state into the
 * shared static visibility status, runs createHRs and then updateHRs. Every add or remove through
 * addHR or removeHR re-runs updateHRs, which recomputes each region's outside alpha from the
 * current mouse mode. Icons and the alpha and fade settings are static and loaded once, when the
 * class is loaded.
 */
package com.dordarex.jvision.vis;

import com.renvorio.pacs.base.swing.icon.PIcon;
import com.renvorio.pacs.impaxee.actions.PActionRegistry;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.icon.IAIconFactory;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.gui.controls.hotregion.FourDHotRegion;
import com.dordarex.gui.controls.hotregion.HotRegion;
import com.dordarex.gui.controls.hotregion.HotRegionImage;
import com.dordarex.gui.controls.hotregion.HotRegionListenerExtension;
import com.dordarex.jvision.event.TEvent;

import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class VisHRSet implements HotRegionListenerExtension, Iterable<HotRegion> {
    protected static final ALogger log = ALogger.getLogger(VisHRSet.class);

    public final static int B1 = 9, B2 = 10, B3 = 11, B4 = 12, B5 = 13,
            B6 = 14;

    /**
     * Heights passed to the three monochrome icon factories below, so each icon constant is scaled
     * to one of three sizes.
     */
    private final static int iconHeightSmall = 32;
    private final static int iconHeightMedium = 55;
    private final static int iconHeightLarge = 64;

    /**
     * createHR turns on event sending for any tag containing either substring; every cutting-plane
     * tag in VisHRTags contains "CUTPLANE", so it matches the second one.
     */
    private static final String CUTTING_PLANE_TYPE = "CUTTING";
    private static final String CUTTING_PLANE_TYPE2 = "CUTPLANE";

    private final static IAIconFactory iconFactoryScaledSmall = IAIconFactory.createMonochromeIconFactory(iconHeightSmall);
    private final static IAIconFactory iconFactoryScaledMedium = IAIconFactory.createMonochromeIconFactory(iconHeightMedium);
    protected final static IAIconFactory iconFactoryScaledLarge = IAIconFactory.createMonochromeIconFactory(iconHeightLarge);

    public static final PIcon ICON_ZOOM = iconFactoryScaledLarge.loadIcon("hotregion_zoom.svg");
    public static final PIcon ICON_PAN = iconFactoryScaledLarge.loadIcon("hotregion_pan.svg");
    public static final PIcon ICON_RESET = iconFactoryScaledLarge.loadIcon("hotregion_reset.svg");
    public static final PIcon ICON_DELETE_ROI = iconFactoryScaledLarge.loadIcon("hotregion_delete_roi.svg");
    public static final PIcon ICON_SLICETHROUGH = iconFactoryScaledLarge.loadIcon("hotregion_slide.svg");
    public static final PIcon ICON_SLICETHROUGH_SMALL = iconFactoryScaledSmall.loadIcon("hotregion_slide.svg");
    public static final PIcon ICON_FLIP_HOR = iconFactoryScaledSmall.loadIcon("hotregion_flip_horizontal.svg");
    public static final PIcon ICON_FLIP_VER = iconFactoryScaledSmall.loadIcon("hotregion_flip_vertical.svg");
    public static final PIcon ICON_ROTATE_VARIABLE = iconFactoryScaledLarge.loadIcon("hotregion_rotate.svg");
    public static final PIcon ICON_ROTATE_LEFT = iconFactoryScaledSmall.loadIcon("hotregion_rotate_left.svg");
    public static final PIcon ICON_ROTATE_RIGHT = iconFactoryScaledSmall.loadIcon("hotregion_rotate_right.svg");
    public static final PIcon ICON_NAVIG_BACKWARD = iconFactoryScaledMedium.loadIcon("hotregion_navigate_previous.svg");
    public static final PIcon ICON_NAVIG_FORWARD = iconFactoryScaledMedium.loadIcon("hotregion_navigate_next.svg");
    public static final PIcon ICON_TRACKBALL = iconFactoryScaledLarge.loadIcon("hotregion_rot_volume_normal.svg");
    public static final PIcon ICON_TRACKBALL_LIGHT = iconFactoryScaledSmall.loadIcon("hotvisualtrackballlight.gif");
    public static final PIcon ICON_CUTTING_PLANE_0 = iconFactoryScaledSmall.loadIcon("hotregion_cutplane0.svg");
    public static final PIcon ICON_CUTTING_PLANE_1 = iconFactoryScaledSmall.loadIcon("hotregion_cutplane1.svg");
    public static final PIcon ICON_CUTTING_PLANE_2 = iconFactoryScaledSmall.loadIcon("hotregion_cutplane2.svg");
    public static final PIcon ICON_CUTTING_PLANE_3 = iconFactoryScaledSmall.loadIcon("hotregion_cutplane3.svg");
    public static final PIcon ICON_CUTTING_PLANE_4 = iconFactoryScaledSmall.loadIcon("hotregion_cutplane4.svg");
    public static final PIcon ICON_CUTTING_PLANE_5 = iconFactoryScaledSmall.loadIcon("hotregion_cutplane5.svg");

    // front/back cutting plane icons
    public static final PIcon ICON_CUTTING_PLANE_6 = iconFactoryScaledSmall.loadIcon("hotregion_cutplanefront.svg");
    public static final PIcon ICON_CUTTING_PLANE_7 = iconFactoryScaledSmall.loadIcon("hotregion_cutplaneback.svg");

    // cutting plane VIC buttons icons
    public static final PIcon ICON_CUTTING_PLANE_VIC_RIGHT = iconFactoryScaledSmall.loadIcon("hotregion_cutplane0.svg");
    /**
     * The VIC icons reuse the cutplane0 to cutplane5 files in a different order; for example
     * ANTERIOR uses cutplane3 while POSTERIOR uses cutplane2.
     */
    public static final PIcon ICON_CUTTING_PLANE_VIC_LEFT = iconFactoryScaledSmall.loadIcon("hotregion_cutplane1.svg");
    public static final PIcon ICON_CUTTING_PLANE_VIC_ANTERIOR = iconFactoryScaledSmall.loadIcon("hotregion_cutplane3.svg");
    public static final PIcon ICON_CUTTING_PLANE_VIC_POSTERIOR = iconFactoryScaledSmall.loadIcon("hotregion_cutplane2.svg");
    public static final PIcon ICON_CUTTING_PLANE_VIC_FEET = iconFactoryScaledSmall.loadIcon("hotregion_cutplane5.svg");
    public static final PIcon ICON_CUTTING_PLANE_VIC_HEAD = iconFactoryScaledSmall.loadIcon("hotregion_cutplane4.svg");

    public static final PIcon ICON_CLINAPPS_INVISIBLE_START_BUTTON = iconFactoryScaledLarge.loadIcon("hotregion_invisible.svg");

    public static final PIcon ICON_WINDOW_LEVEL = iconFactoryScaledSmall.loadIcon("hotregion_window_level.svg");

    public static final PIcon ICON_SLICE_THICKNESS = iconFactoryScaledMedium.loadIcon("hotregion_slice_thickness.svg");

    public static final PIcon ICON_4D_SPATIAL = iconFactoryScaledMedium.loadIcon("hotregion_4d_spatial.svg");
    public static final PIcon ICON_4D_TEMPORAL = iconFactoryScaledMedium.loadIcon("hotregion_4d_temporal.svg");

    public static final PIcon ICON_ISO_0 = iconFactoryScaledSmall.loadIcon("hotvisualiso0.gif");
    public static final PIcon ICON_ISO_1 = iconFactoryScaledSmall.loadIcon("hotvisualiso1.gif");

    public static final PIcon ICON_TRANSPARENCY_0 = iconFactoryScaledSmall.loadIcon("hotvisualtransp0.gif");
    public static final PIcon ICON_TRANSPARENCY_1 = iconFactoryScaledSmall.loadIcon("hotvisualtransp1.gif");

    public static final PIcon ICON_3D_RANGE;
    public static final PIcon ICON_3D_ROTIER;
    public static final PIcon ICON_3D_SCROLL;
    public static final PIcon ICON_AXIAL;
    public static final PIcon ICON_CORONAL;
    public static final PIcon ICON_SAGITTAL;

    static {
        // following icons are loaded unscaled, in their original size
        IAIconFactory originalSizeFactory = IAIconFactory.createUnscaledOriginalSizeIconFactory(true);
        ICON_3D_RANGE = originalSizeFactory.loadIcon("hotvisual3drange.gif");
        ICON_3D_ROTIER = originalSizeFactory.loadIcon("hotvisual3drotier.gif");
        ICON_3D_SCROLL = originalSizeFactory.loadIcon("hotvisual3dscroll.gif");
        ICON_AXIAL = originalSizeFactory.loadIcon("axial.GIF");
        ICON_CORONAL = originalSizeFactory.loadIcon("coronal.GIF");
        ICON_SAGITTAL = originalSizeFactory.loadIcon("sagittal.GIF");
    }

    // ////////////////////////////////////////////////////////////////
    // local data
    public static final float alphaIn = (float) Config.impaxee.jvision.HR_VISUAL.AlphaIn.get();
    /**
     * Like the other settings in this group, these are static finals read from configuration once,
     * when the class is initialised, so later configuration changes do not reach them.
     */
    public static final float alphaOut = (float) Config.impaxee.jvision.HR_VISUAL.AlphaOut.get();
    public static final float alphaAction = (float) Config.impaxee.jvision.HR_VISUAL.AlphaAction.get();
    public static final float alphaDisabled = (float) Config.impaxee.jvision.HR_VISUAL.AlphaDisabled.get();
    public static final int delayFadeIn = (int) Config.impaxee.jvision.HR_VISUAL.DelayFadeIn.get();
    public static final int delayFadeOut = (int) Config.impaxee.jvision.HR_VISUAL.DelayFadeOut.get();
    public static final int timeFadeIn = (int) Config.impaxee.jvision.HR_VISUAL.TimeFadeIn.get();
    public static final int timeFadeOut = (int) Config.impaxee.jvision.HR_VISUAL.TimeFadeOut.get();
    public final static int DURATION_SHOW_TEMPORARILY = (int) Config.impaxee.jvision.HR_VISUAL.DurationShowTemporarily.get();
    /**
     * Static and overwritten by every constructor, so all sets see the action state as it was when
     * the most recent set was created.
     */
    public static HotRegion.VisibilityStatus visibilityStatus;
    /**
     * Set to null by destroy; the mouse callbacks check for null before forwarding.
     */
    protected Vis2 vis;
    // the hot regions corresponding to this set:
    private Map<String, HotRegion> hrs = new HashMap<String, HotRegion>();
    // the hot regions in the correct layout
    protected HotRegion[] hrslyt;

    /**
     * createHRs is called before the subclass constructor body and its field initialisers run, so
     * it must not rely on subclass fields set there, and it must allocate hrslyt before adding
     * regions at positions.
     */
    public VisHRSet(Vis2 vis) {
        this.vis = vis;

        // A selected painted action gives DEFAULT visibility; anything else gives
        // FULLY_TRANSPARENT.
        visibilityStatus = PActionRegistry.getAction(HotRegionPaintedAction.ID).isSelected() ? HotRegion.VisibilityStatus.DEFAULT : HotRegion.VisibilityStatus.FULLY_TRANSPARENT;

        // create the required set of hot regions:
        createHRs();

        updateHRs();
    }

    public abstract String getType();

    /**
     * add a HotRegion button at position.
     */
    public final void addHR(String tag, PIcon img, int position) {
        // Any exception from wrapping the icon or from adding the region is logged with the tag
        // and not rethrown.
        try {
            addHR(tag, new HotRegionImage(img), position);
        } catch (Exception e) {
            log.error("Error loading icon" + tag, e);
        }
    }

    /**
     * add a HotRegion button at position.
     */
    public final void addHR(String tag, PIcon img, int position,
            boolean create4DHotRegion) {
        // This overload has no try block, so failures propagate to the caller.
        addHR(tag, new HotRegionImage(img), position, create4DHotRegion);
    }

    /**
     * add a HotRegion button at position.
     */
    public final void addHR(String tag, HotRegionImage img, int position) {
        // Passing false creates a plain HotRegion rather than a FourDHotRegion.
        addHR(tag, img, position, false);
    }

    /**
     * add a HotRegion button at position.
     */
    public final void addHR(String tag, HotRegionImage img, int position,
            boolean create4DHotRegion) {
        // Every region added through the positional overloads gets the Normal_Dark type.
        HotRegion hr = createHR(tag, img, HotRegion.HotRegionType.Normal_Dark,
                create4DHotRegion);
        // If hrslyt is still null or the position is out of range, the error is logged and
        // swallowed; the region is still registered by tag below, so it is found by getHR and
        // iterated, but it has no layout slot.
        try {
            hrslyt[position] = hr;
        } catch (Exception e) {
            log.error("Exception addHR");
        }
        addHR(hr);
    }

    /**
     * remove the HotRegion button at position.
     */
    public void removeHR(int position) {
        // An empty slot makes this a no-op.
        if (hrslyt[position] == null) {
            return;
        }

        hrs.remove(hrslyt[position].getName());

        updateHRs();
    }

    /**
     * relayout the hot buttons to a 2D m x n layout.
     */
    public abstract void relayout(int m, int n, boolean ltor);

    // // local operations
    protected abstract void createHRs();

    /**
     * Later calls to updateHRs and the forwarded mouse callbacks use the new view.
     */
    public void setParent(Vis2 v) {
        vis = v;
    }

    /**
     * Afterwards only removeHR(HotRegion), replaceHR and the mouse callbacks guard against the
     * null fields; no other method may be called.
     */
    public void destroy() {
        vis = null;
        hrs = null;
        hrslyt = null;
    }

    /**
     * The map is keyed by name, so a second region with the same tag replaces the first; each add
     * recomputes the alpha of every region.
     */
    protected void addHR(HotRegion hr) {
        hrs.put(hr.getName(), hr);

        updateHRs();
    }

    /**
     * remove hotregion hr from hotregionset hrs.
     *
     * @param hr
     */
    public void removeHR(HotRegion hr) {
        if (hr == null || hrs == null) {
            return;
        }
        hrs.remove(hr.getName());
        updateHRs();
    }

    /**
     * Unlike removeHR, this swaps the map entry without calling updateHRs, so the new region keeps
     * whatever outside alpha it already had.
     */
    void replaceHR(HotRegion hrToRemove, HotRegion hrToAdd) {
        if (hrs == null || hrToRemove == null || hrToAdd == null) {
            return;
        }
        hrs.remove(hrToRemove.getName());
        hrs.put(hrToAdd.getName(), hrToAdd);
    }

    @Override
    public Iterator<HotRegion> iterator() {
        // HashMap order is unspecified and is not the layout order; use hrslyt for positions.
        return hrs.values().iterator();
    }

    public HotRegion getHR(String tag) {
        return hrs.get(tag);
    }

    /**
     * An unknown tag is ignored silently.
     */
    protected void setHRBounds(String tag, int x, int y, int w, int h) {
        HotRegion hr;
        if ((hr = getHR(tag)) == null) {
            return;
        }
        hr.setBounds(x, y, w, h);
        hr.setGrabOffset(-1, -1);
    }

    protected HotRegion createHR(String tag, PIcon img,
            HotRegion.HotRegionType type) {
        return createHR(tag, new HotRegionImage(img), type, false);
    }

    /**
     * Helper method to create and configure a 4DHotRegion with a provided icon.
     *
     * @param tag the HotRegion tag (a unique identifier)
     * @param img the icon used as background of the HotRegion
     * @param type the type of the HotRegion
     * @return the newly created and configured 4DHotRegion
     */
    HotRegion create4DHotRegion(String tag, PIcon img,
            HotRegion.HotRegionType type) {
        return createHR(tag, new HotRegionImage(img), type, true);
    }

    // create a HotButton ui component to be accessible as a hotifyable button
    // in layout
    @SuppressWarnings("deprecation")
    protected HotRegion createHR(String tag, HotRegionImage img,
            HotRegion.HotRegionType type, boolean create4DHotRegion) {
        // The 4D variant is built with the current vis.
        HotRegion hr = (create4DHotRegion ? new FourDHotRegion(vis)
                : new HotRegion());
        // Takes the region off its own mouse and motion listener lists; removing a listener that
        // is not registered has no effect in AWT.
        hr.removeMouseListener(hr);
        hr.removeMouseMotionListener(hr);
        hr.setName(tag);

        // Start sending events if it's a cutting plane
        if (tag.contains(CUTTING_PLANE_TYPE) || tag.contains(CUTTING_PLANE_TYPE2)) {
            // isSendingEvents then lets hotRegionEntered and hotRegionExited pass these regions on
            // to the view.
            hr.sendEvents();
        }

        // With a null image, the region keeps whatever image it already has.
        if (img != null) {
            hr.setImage(img);
        }
        hr.setType(type);

        hr.setCursor(null); // inherit parent cursor
        // This set receives every region's enter, exit, press, release and drag callbacks.
        hr.addListener(this);
        return hr;
    }

    // //////////////////////////////////////////////////////////
    // updates the outside alpha and visibility of all hot regions
    public void updateHRs() {
        // Stays false when there is no mouse mode info or the lookup throws, so regions get the
        // dimmed alpha.
        boolean areHotRegionsInside = false;

        try {
            if (vis.getVisDisplay().getData().getDisplayPlugin()
                    .getMouseModeInfo() != null) {
                areHotRegionsInside = vis.getVisDisplay().getData()
                        .getDisplayPlugin().getMouseModeInfo()
                        .areHotRegionsInside();

            }
        } catch (Exception e) {
            log.error("Error on checking Hot Regions 'inside' status", e);
        }

        // For example, with alphaIn 0.8 the outside alpha becomes 0.4 when regions are not inside;
        // otherwise the configured alphaOut is used unchanged.
        for (HotRegion hr : hrs.values()) {
            if (!areHotRegionsInside) {
                float outDimAlpha = alphaIn;
                outDimAlpha /= 2;
                hr.setAlphaOut(outDimAlpha);
            } else {
                hr.setAlphaOut(alphaOut);
            }
            hr.updateVisibilityStatus();
        }
    }

    @Override
    public void hotRegionEntered(HotRegion hr, MouseEvent e) {
        // Only regions with event sending on, which createHR enables for cutting-plane tags, reach
        // the view; enter events from other regions are dropped.
        if (this.vis != null && this.vis.getView() != null
                && hr.isSendingEvents()) {
            TEvent te = new TEvent(21); // hot region entered
            this.vis.getView().handleTEvent(te, hr, 0);
        }
    }

    @Override
    public void hotRegionExited(HotRegion hr, MouseEvent e) {
        if (this.vis != null && this.vis.getView() != null
                && hr.isSendingEvents()) {
            TEvent te = new TEvent(22); // hot region exited
            this.vis.getView().handleTEvent(te, hr, 0);
        }
    }

    @Override
    public void hotRegionPressed(HotRegion hr, MouseEvent e) {
        // Press, release and drag are forwarded for every region, with no isSendingEvents check;
        // only a null vis stops them.
        if (this.vis != null)
            vis.hotRegionPressed(hr, e);
    }

    @Override
    public void hotRegionReleased(HotRegion hr, MouseEvent e) {
        if (this.vis != null)
            vis.hotRegionReleased(hr, e);
    }

    @Override
    public void hotRegionDragged(HotRegion hr, MouseEvent e, int dxAbs, int dyAbs, int dxRel,
            int dyRel) {
        if (this.vis != null)
            vis.hotRegionDragged(hr, e, dxAbs, dyAbs, dxRel, dyRel);
    }
}
