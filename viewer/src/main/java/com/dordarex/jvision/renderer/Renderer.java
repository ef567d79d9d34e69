package com.dordarex.jvision.renderer;

import com.renvorio.pacs.cache.DataCacheProviderFactory;
import com.renvorio.pacs.cache.IMemoryPool;
import com.renvorio.pacs.cache.IMemorySensitiveCache;
import com.renvorio.pacs.impaxee.cache.RGBBufferedImageHolder;
import com.renvorio.pacs.impaxee.menu.IMenuEntry;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.IImageInformation;
import com.dordarex.base.data.IRegionInfoSource;
import com.dordarex.jvision.event.TEvent;
import com.dordarex.jvision.event.TEventDispatch;
import com.dordarex.jvision.image.MousePositionDestination;
import com.dordarex.jvision.image.PickingResult;
import com.dordarex.jvision.image.SnapOutputGeometry;
import com.dordarex.jvision.image.TransferFunction;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.image.ViewEventHandler;
import com.dordarex.jvision.image.ViewSnapshot;
import com.dordarex.jvision.image.fithandler.ViewportDefinition;
import com.dordarex.jvision.info.IMutableImageState;
import com.dordarex.jvision.overlay.IOverlayOwner;
import com.dordarex.jvision.overlay.IPresentationObjectPickingResult;
import com.dordarex.jvision.overlay.Overlay;
import com.dordarex.jvision.overlay.PresentationObject;
import com.dordarex.jvision.vis.Vis2;
import com.dordarex.jvision.vis.VisHRSet;
import com.dordarex.util.TicketOffice;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.exception.CloneFailedException;

public abstract class Renderer implements Cloneable, IOverlayOwner, IRenderer, ViewEventHandler
{
    protected final static IMemoryPool             cache          = DataCacheProviderFactory.getMemoryPool();
    protected final static IMemorySensitiveCache   tempCache      = DataCacheProviderFactory.getMemorySensitiveCache();
    private static final ALogger log = ALogger.getLogger(Renderer.class);

    /** This is the value returned by getName() if no other value has been set via setName() */
    public static final String   DEFAULT_RENDERER_NAME = "Renderer";

    public static final int        CONTENT_RGB          = 0;
    static final int               CONTENT_8            = 1;
    public static final int        CONTENT_16           = 2;

    /** Counter for all created rendereres */
    private static final AtomicInteger idCounter          = new AtomicInteger();

    // content stamp for rgb content. (needed for undo, et.al.)
    private long                   rgbContentStamp      = 0;

    //the unique renderer ID
    protected int                  nodeID               = 0;

    // Flag for child renderers to signal that the current cache content needs
    // to be recalculated
    protected boolean              invalid              = true;

    // we need to store (as archive sets geometry) the geometry of our
    // last cached image. These are the initial dummy values.
    private int                    currentWidth         =  0;
    private int                    currentHeight        =  0;
    private int                    currentOffset        =  0;
    private int                    currentLineWidth     =  0;
    private int                    currentSize          =  0;

    // Flag whether a certain renderer is supposed to fill the background by
    // itself. Generic renderers should fill the background unless told not to
    // do so, filtering renderers should actually not exhibit their parent
    // renderers' background. Flag can be unset from outside using fillBackground()
    protected boolean fillBG           = true;

    /** The renderer's own name as used by external components such as graphics sets */
    private String nodeName = DEFAULT_RENDERER_NAME;

    /**
     * Constructor assigns a new and unique nodeID to the Renderer.
     */
    public Renderer()
    {
        // Node IDs come from a shared counter starting at 1, so a new renderer never gets 0.
        // handleTEvent treats 0 as "any destination".
        nodeID = getNewNodeID();
    }

    /**
     * typeHint is ignored. All content types share the single rgb stamp.
     */
    public long getContentStamp(int typeHint)
    {
        // return the rgb content stamp no matter what
        return rgbContentStamp;
    }


    public void setContentStamp(long stamp, int typeHint)
    {
        //we don't allow setting raw stamps, always set the rgb stamp.
        rgbContentStamp = stamp;
    }

    protected void doFillBackground(int data[], int width, int height, int iofs, int iline, int color)
    {
        // Assumes that a buffer holding exactly width*height values has no offset or row padding,
        // so there is no background to fill.
        if (width * height == data.length) //image rgb buffer = image = no background -> done
            return;

        int i = 0;
        // The leading fill is capped at the buffer length, so an offset past the end cannot
        // overrun here.
        int maxDelete = iofs > data.length ? data.length : iofs;
        // Out-of-range writes, for example when iline or height do not fit the buffer, are logged
        // instead of thrown. The buffer is then only partly filled.
        try
        {
            // Fills the leading offset area. Example: width 3, height 2, iofs 1, iline 5 and a
            // 12-value buffer fill index 0, then padding 4..5, then tail 9..11. The image stays in
            // 1..3 and 6..8.
            for (i = 0; i < maxDelete; i++)
                data[i] = color;

            // With width 0 the row loop is skipped and everything from the offset to the end gets
            // the background color.
            if (width > 0)
            {
                // The last row has no padding fill after it because the tail loop below covers it.
                for (int l = 0; l < height - 1; l++)
                { //only if there is more than one line
                    i += width; //point at line end
                    for (int j = 0; j < iline - width; j++)
                        data[i++] = color;
                }
                i += width; //point at line end of last line
            }
            for (; i < data.length; i++)
                data[i] = color;
        } catch (Exception e)
        {
            log.error("Array too small", e);
        }
    }

    protected void doFillBackground(short data[], int width, int height, int iofs, int iline, short color)
    {
        if (width * height == data.length) //image rgb buffer = image = no background -> done
            return;

        int i = 0;
        int maxDelete = iofs > data.length ? data.length : iofs;
        for (i = 0; i < maxDelete; i++)
            data[i] = color;
        for (int l = 0; l < height - 1; l++)
        { //only if there is more than one line
            i += width; //point at line end
            for (int j = 0; j < iline - width; j++)
                data[i++] = color;
        }
        i += width; //point at line end of last line
        for (; i < data.length; i++)
            data[i] = color;
    }

    protected void doFillBackground(byte data[], int width, int height, int iofs, int iline, byte color)
    {
        if (width * height == data.length) //image rgb buffer = image = no background -> done
            return;

        int i = 0;
        for (i = 0; i < iofs; i++)
            data[i] = color;
        for (int l = 0; l < height - 1; l++)
        { //only if there is more than one line
            i += width; //point at line end
            for (int j = 0; j < iline - width; j++)
                data[i++] = color;
        }
        i += width; //point at line end of last line
        for (; i < data.length; i++)
            data[i] = color;
    }

    protected void raw8ToRGB(byte source[], int width, int height, int sofs, int sline, int vlut[], int dest[], int dofs, int dline)
    {
        for (int y = 0; y < height; y++)
        {
            // Source and destination keep their own offset and line width, so a sub-rectangle can
            // be copied between buffers with different strides.
            int sp = sofs + y * sline;
            int dp = dofs + y * dline;
            for (int x = 0; x < width; x++)
                dest[dp + x] = vlut[(source[sp + x] & 0xFF)];
        }
    }

    protected void raw16ToRGB(short source[], int width, int height, int sofs, int sline, int vlut[], int dest[], int dofs, int dline)
    {
        for (int y = 0; y < height; y++)
        {
            int sp = sofs + y * sline;
            int dp = dofs + y * dline;
            for (int x = 0; x < width; x++)
                dest[dp + x] = vlut[(source[sp + x] & 0xFFFF)];
        }
    }

    protected void rawRGBToRGB(int source[], int width, int height, int sofs, int sline, int dest[], int dofs, int dline)
    {
        for (int y = 0; y < height; y++)
        {
            int sp = sofs + y * sline;
            int dp = dofs + y * dline;
            for (int x = 0; x < width; x++)
                dest[dp + x] = source[sp + x];
        }
    }

    public void setNodeID(int id)
    {
        nodeID = id;
    }

    public int getNodeID()
    {
        return nodeID;
    }

    public Renderer getNode(int id)
    {
        if (this.nodeID == id)
            return this;
        return null;
    }

    public Renderer getNode(String name)
    {
        // Throws if name is null. A null nodeName only never matches.
        if(name.equals(nodeName))
            return this;
        return null;
    }

    public static int getNewNodeID()
    {
        return idCounter.incrementAndGet();
    }

    @Override
    @SuppressWarnings("squid:S1166") // There is no exception to handle
    public Renderer clone()
    {
        // Because this class implements Cloneable, Object.clone does not throw here. The copy is
        // shallow and keeps the same nodeID and name, so getNode matches both original and clone.
        try {
            return (Renderer) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new CloneFailedException("Cloning renderer failed", e);
        }
    }

    public void setCacheGeometry(boolean reqPreview, int reqWidth, int reqHeight, int iofs, int iline, int size)
    {
        this.currentWidth = reqWidth;
        this.currentHeight = reqHeight;
        this.currentOffset = iofs;
        this.currentLineWidth = iline;
        this.currentSize = size;
    }

    /**
     * Compares the requested geometry with the geometry of the last cached image.
     */
    public boolean isCacheGeometryValid(boolean preview, int reqWidth, int reqHeight, int iofs, int iline, int size)
    {
        // The preview flag takes no part in the comparison, and setCacheGeometry does not store it
        // either. Preview and full requests with equal geometry count as matching.
        return (reqWidth == currentWidth) && (reqHeight == currentHeight) && (currentOffset == iofs) && (currentLineWidth == iline)
        && (currentSize == size);
    }

    public void invalidate()
    {
        invalid = true;
        // default change counter values

        setContentStamp(TicketOffice.getNewStamp(), CONTENT_RGB);
        // Both calls overwrite the same field, so only this second stamp is kept.
        setContentStamp(TicketOffice.getNewStamp(), getRawContentType());
    }

    public boolean isInvalid()
    {
        return invalid;
    }

    public void setValid()
    {
        invalid = false;
    }

    public int getRawContentType()
    {
        return CONTENT_RGB;
    }

    public abstract Object getRaw(int x, int y, int width, int height, int offset, int lineWidth, boolean preview);

    public int[] getLUTForRaw()
    {
        return null;
    }

    public int getMaxRawValue()
    {
        return -1;
    }

    public int getRawValueOffset()
    {
        return 0;
    }

    /**
     * Can be used to control whether the output image buffer really gets its
     * background filled with some predefined color (supplied per method).
     * For example filtering renderers would, in order to not really display
     * the background color set by the image renderer, call fillBackground(false).
     * On the other hand the standard renderers will use the default behavior
     * (fillBG = true).
     * @param fill Set to true if background should be painted.
     */
    public void fillBackground(boolean fill)
    {
        // Only sets the flag. Subclasses decide whether to call doFillBackground based on it.
        this.fillBG = fill;
    }

    public abstract void paint(RGBBufferedImageHolder dest, int width, int height, int offset, int lineWidth, boolean preview);

    public MousePositionDestination getMouseFollower()
    {
        return null;
    }

    public boolean handleHotRegionPressed(String hotRegionName, Rectangle debugRect, MouseEvent e, View view)
    {
        return false;
    }

    public boolean handleHotRegionReleased(String hotRegionName, MouseEvent e, int totalDragX, int totalDragY, View view)
    {
        return false;
    }

    public boolean handleHotRegionDragged(String hotRegionName, MouseEvent e, int totalDragX, int totalDragY, int incrDragX,
            int incrDragY, View view)
    {
        return false;
    }

    public boolean wantsMouseWheelEvent(MouseWheelEvent wheelEvent)
    {
        return false;
    }

    public IRegionInfoSource getRegionSource()
    {
        return null;
    }

    public boolean handleMouseWheel(MouseWheelEvent wheelEvent, View view)
    {
        return false;
    }

    protected static double getZoomFactorChange(MouseWheelEvent e)
    {
        // Each wheel notch scales by 1.1. Rotation -2 gives 1.21, rotation 1 gives about 0.909,
        // and rotation 0 gives 1.0.
        int    count = Math.abs(e.getWheelRotation());
        double   f = 1.0;

        for (int i=0; i<count; i++)
            if (e.getWheelRotation() < 0) f *= 1.1;
            else f /= 1.1;
        
        return f;
    }

    //clean up all rgb cache data
    public abstract void cleanUp();

    public boolean handleTEvent(TEvent e, Object eData, int dumpLevel, View view)
    {
        // Events addressed to another node are ignored. Destination 0 reaches every renderer.
        if (e.destinationNodeID != 0 && e.destinationNodeID != nodeID)
            return false;
        
        //is this the event broadcasted by syncByName() from another node with the same name?
        if(e.id == 88)
        {
            RendererSyncData sd = (RendererSyncData)eData;
            if(this.nodeName.equals(sd.nodeName))
                this.setNodeID(sd.nodeID);
        }
 
        // Always returns false, even after adopting a node ID.
        return false;
    }

    /** Broadcasts this renderer's name together with a node ID, which all other
     * renderers with the same name adopt, and then assigns that node ID to this renderer.
     * This way a graphics set can easily set cross-view references.
     */
    public void syncByName()
    {
        // This event has destination 0, so every renderer receives it regardless of its current
        // ID.
        TEvent e = new TEvent(88);
        RendererSyncData sd = new RendererSyncData(nodeName);
        TEventDispatch.sendEvent(e, sd);
        
        // The ID is read back from sd after dispatch, so this must stay after sendEvent.
        setNodeID(sd.nodeID);
    }

    public void setName(String n)
    {
        nodeName = n;
    }

    public String getName()
    {
        return nodeName;
    }

    public List<IMenuEntry> getLegacyMenuEntries(View view)
    {
        return new ArrayList<>();
    }

    public abstract VisHRSet getHRSet(VisHRSet hrSet, Vis2 vis, View view);

    public abstract IMutableImageState getImageState();

    public abstract void updateImageState();

    public abstract void addOverlay(Overlay o);

    public abstract void removeOverlay(Overlay o);

    public abstract void paintOverlays(RGBBufferedImageHolder destImage, Collection<Overlay> v, boolean filterRenderers);

    /**
     * Broadcasts an update event for this renderer.
     *
     * @param what Further specifies <em>what</em> has changed.
     */
    public void broadcastUpdate(Object what)
    {
        TEvent te = new TEvent();
        te.id = 71;
        te.source = this;
        // Addressing the event to this node ID means renderers with other IDs drop it in
        // handleTEvent. Renderers that share this ID after syncByName still receive it.
        te.destinationNodeID = this.nodeID;
        TEventDispatch.sendEvent(te, what);
    }
    
    /**
     * Sends a viewport change event with the supplied data parameter to all registered
     * event listeners.
     * @param vpd The parameter that will be transmitted with this TEvent.
     */
    public void broadcastViewportChange(ViewportDefinition vpd)
    {
        // Unlike broadcastUpdate, no destination is set, so every listener receives this event.
        TEventDispatch.sendEvent(new TEvent(17), vpd);
    }

    public abstract void getOptimumOutputSize(SnapOutputGeometry out);

    public abstract void storeToSnapshot(ViewSnapshot snap, SnapOutputGeometry data);

    public abstract void storeOverlaysToSnapshot(ViewSnapshot snap, SnapOutputGeometry data);

    public IPresentationObjectPickingResult pickForOverlayCoordinateConversion(PresentationObject po, double x, double y) {
        return pick(x, y);
    }

    public abstract PickingResult pick(double x, double y);

    public IImageInformation getImageInformation()
    {
        return null;
    }

    /**
     * if this renderer is a compound renderer it returns the current subrenderer
     * which would be visualized else the this is returned.
     */
    public Renderer getLeaf()
    {
        return this;
    }

    public abstract TransferFunction getTransferFunction();

    /**
     * Synchronizes this renderer with renderer ren.
     */
    public abstract void synchronizeWith(Renderer ren);

    public abstract Color getBackgroundColor();

    public Renderer findInstance(Class<?> cl)
    {
        // Returns this renderer when it is an instance of cl, including subclasses.
        if (cl.isInstance(this))
            return this;
        return null;
    }

    public void setGeometry(int width, int height, int offset, int iline) {
        
    }

    public boolean containsRenderer(Renderer ir)
    {
        // Only identity counts, so a clone with the same nodeID is not contained.
        if(this != ir) return false;
        
        return true;
    }
    
    /** 
     * Returns the string representation for the given tag. Base implementation
     * returns null.
     */
    public Object resolveString(String arg)
    {
        return null;
    }

    @Override
    public Renderer getRenderer() {
        return this;
    }
}
