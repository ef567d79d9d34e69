/*
 * Turns one unsaved secondary-capture series into a save item whose panel shows one token per
 * frame and exports the series when saved. The constructor flattens the series' frames, sorts them
 * by Instance Number and wraps each frame's token data in a TToken that reports back to this
 * object. newSaveItem builds a SecondaryCapturePanel over those tokens, stores its list in the
 * shared tokenList field and registers the panel with the event engine under "lta.app".
 * tokenChanged repaints whichever list was created last, and save runs the "EXPORT_SC_DIRECT"
 * perform on the single series, keeping the store handler it returns.
 */
package com.dordarex.jvision.main;

import com.renvorio.pacs.data.shared.store.IStoreHandler;
import com.renvorio.pacs.event.EventEngineFactory;
import com.renvorio.pacs.event.IEvent;
import com.renvorio.pacs.event.IEventEngine;
import com.renvorio.pacs.event.IEventListener;
import com.renvorio.pacs.event.IEventListenerProvider;
import com.renvorio.pacs.event.IListenerSynchronization;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.data.fetcher.IPerform;
import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.icon.IAIconFactory;
import com.renvorio.pacs.impaxee.save.ISaveItem;
import com.renvorio.pacs.impaxee.save.ISaveItemFactory;
import com.renvorio.pacs.impaxee.save.ISaveManager;
import com.renvorio.pacs.impaxee.save.UnsavedDataTypes;
import com.renvorio.pacs.impaxee.splitsort.FrameObjectDataComparator;
import com.renvorio.pacs.impaxee.splitsort.model.xml.SortField;
import com.dordarex.base.data.IDataObject;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.base.data.IImageObjectData;
import com.dordarex.base.data.ISeriesData;
import com.dordarex.base.data.RawDataContainerTokenCreator;
import com.dordarex.base.data.RawDataContainerTokenData;
import com.dordarex.base.data.TokenData;
import com.dordarex.base.data.TokenListener;
import com.dordarex.jvision.patinfo.TToken;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;

import org.dcm4che3.data.Tag;

public class SecondaryCaptureUnsavedItem implements ISaveItemFactory, TokenListener
{
    /**
     * Loaded once per class and returned by every instance from getIcon.
     */
    private static final Icon ICON = IAIconFactory.getDefault().loadIcon("seqlabel_notsaved.svg");

    private final UnsavedDataTypes type;
    private List<TToken> tokens;
    private ISaveManager saveManager;
    /**
     * Holds exactly the one series from the constructor and is passed unchanged to the export
     * perform in save.
     */
    private List<IDataObject> data = new ArrayList<IDataObject>(1);
    /**
     * Every frame of every image object in the series, in Instance Number order; getVisibleName
     * and handleEvent both read it.
     */
    private List<IFrameObjectData> objects = new ArrayList<IFrameObjectData>();
    private IEventEngine eEngine;
    /**
     * The event ID is resolved once here so handleEvent can compare it directly.
     */
    private int exportNotification;

    /**
     * Null until the first newSaveItem call; each new panel replaces it, so tokenChanged repaints
     * only the list of the most recent panel.
     */
    private JList<TToken> tokenList;

    public SecondaryCaptureUnsavedItem(ISeriesData seriesData)
    {
    	assert seriesData != null;
        // Enum.valueOf throws IllegalArgumentException if the series reports a type name with no
        // matching UnsavedDataTypes constant.
        this.type = UnsavedDataTypes.valueOf(seriesData.getSecondaryCaptureType());
        data.add(seriesData);

        eEngine = EventEngineFactory.getInstance();
        exportNotification = eEngine.getEventID("EXPORT_NOTIFICATION");

        // Multi-frame objects are flattened, so an object with 3 frames adds 3 entries to objects.
        for (IImageObjectData od : seriesData.getObjects()) {
            objects.addAll(Arrays.asList(od.frames()));
        }

        SortField instanceNumber = new SortField();
        // DICOM tag (0020,0013) Instance Number
        instanceNumber.setTag(Tag.InstanceNumber);
        // Sorting comes before token creation so that the tokens, and therefore the list cells,
        // follow Instance Number order.
        Collections.sort(objects, new FrameObjectDataComparator(new SortField[]{instanceNumber}));

        tokens = new ArrayList<TToken>(objects.size());

        for (IFrameObjectData od : objects) {
            TokenData tokenData = od.getTokenData();
            // A frame without a final token gets a raw-data container token instead. The token
            // data must be read again because setRawDataContainerToken replaces it, and only the
            // container kind is registered with the creator.
            if (!tokenData.isFinalToken()) {
                od.setRawDataContainerToken();
                tokenData = od.getTokenData();
                if (tokenData instanceof RawDataContainerTokenData) {
                    RawDataContainerTokenCreator.getInstance().addTokenData((RawDataContainerTokenData) tokenData);
                }
            }
            // Passing this as the listener is how later token changes reach tokenChanged.
            tokens.add(new TToken(tokenData, this));
        }
    }

    @Override
    public Icon getIcon()
    {
        return ICON;
    }

    @Override
    public String getVisibleName()
    {
        // A new formatter is built on each call rather than kept in a field.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm/dd.MM.yyyy"); //$NON-NLS-1$
        // DICOM tag (0008,002A) Acquisition DateTime
        Date creation = objects.get(0).getDicomObject().getDate(Tag.AcquisitionDateTime);
        // Without an Acquisition DateTime only the plain label is returned.
        if (creation != null) {
            String dateString = sdf.format(creation);
            return "Sec. Capture (" + dateString + ")";
        }
        return "Sec. Capture";
    }

    @Override
    public UnsavedDataTypes getType()
    {
        return type;
    }

    @Override
    public ISaveItem newSaveItem(IPatientRepresentation patRep)
    {
        // Each call builds a fresh panel over the same token list and registers it, so events
        // reach every panel created so far.
        SecondaryCaptureSavePanel secCaptureSavePanel = new SecondaryCaptureSavePanel(tokens);

        IEventListenerProvider<IEventListener> prov = eEngine.createListenerProvider(secCaptureSavePanel);
        eEngine.register(prov, "lta.app");

        return secCaptureSavePanel;
    }

    @Override
    public void tokenChanged()
    {
        if (tokenList != null)
        {
            tokenList.repaint();
        }
    }

    /**
     * Each TToken is itself the cell component, so selection and focus do not change how a cell is
     * drawn.
     */
    private static class TokenRenderer implements ListCellRenderer<TToken>
    {
        public Component getListCellRendererComponent(JList<? extends TToken> list, TToken value, int index,
                boolean isSelected, boolean cellHasFocus)
        {
            return value;
        }
    }

    private class SecondaryCaptureSavePanel extends JPanel implements ISaveItem, IEventListener
    {
        private IStoreHandler storeHandler;

        @SuppressWarnings("serial")
        public SecondaryCaptureSavePanel(List<TToken> tokens)
        {
            super();
            setLayout(new BorderLayout());

            JPanel controlPanel = new JPanel();
            controlPanel.setLayout(new BorderLayout());
            controlPanel.setBorder(ComponentFactory.instance.createTitledBorder(Messages.getString("SecondaryCaptureUnsavedItem.FrameText")));

            // Tracking the viewport width but not its height makes the wrapped rows fit the scroll
            // pane's width and scroll vertically.
            tokenList = new JList<TToken>(tokens.toArray(new TToken[tokens.size()])) {
                @Override
                public boolean getScrollableTracksViewportWidth()
                {
                    return true;
                }

                @Override
                public boolean getScrollableTracksViewportHeight()
                {
                    return false;
                }
            };

            tokenList.setCellRenderer(new TokenRenderer());
            // With HORIZONTAL_WRAP, a visible row count of 0 lets JList fit as many cells per row
            // as the width allows.
            tokenList.setVisibleRowCount(0);
            tokenList.setLayoutOrientation(JList.HORIZONTAL_WRAP);

            JScrollPane tokenPanelScrollPane = new JScrollPane(tokenList);
            Dimension prefSize = getPreferredSize();
            // Requires at least one token. With tokens 100 pixels wide, the preferred width is 5 *
            // 100 + 50 = 550, room for five and a half tokens; the height comes from the panel's
            // own preferred size.
            int tokenWidth = tokens.get(0).getSize().width;
            prefSize.width = 5 * tokenWidth + tokenWidth / 2;
            tokenPanelScrollPane.setPreferredSize(prefSize);

            controlPanel.add(tokenPanelScrollPane , BorderLayout.CENTER);
            add(controlPanel, BorderLayout.CENTER);
        }

        @Override
        public Component getComponent()
        {
            return this;
        }

        @Override
        public List<IStoreHandler> getStoreHandlers()
        {
            // Stays null until save has run and the perform has returned a handler.
            if (storeHandler == null) {
                return null;
            }
            return Collections.singletonList(storeHandler);
        }

        @Override
        public boolean save(boolean askOnError)
        {
            // The save manager's component, when one is set, becomes the dialog parent. The call
            // succeeds only when the perform returns a positive code, and its store handler is
            // then available from getStoreHandlers.
            IPerform perform = DataManager.getInstance().getDataPerform("EXPORT_SC_DIRECT");
            Component parentComponent = null;
            if (saveManager != null) {parentComponent = saveManager.getComponent();}
            IPerform.IPerformResult result = perform.perform(new IPerform.DefaultPerformContext(parentComponent, null), data);
            storeHandler = result.getStoreHandler();
            return result.getReturnCode() > 0;
        }

        @Override
        public void setSaveManager(ISaveManager sm)
        {
            saveManager = sm;
        }

        @Override
        public boolean handleEvent(IEvent event)
        {
            // Any event other than the export notification returns true. For the notification,
            // true is returned only when the payload is one non-empty UID without "/" that equals
            // the SOP Instance UID of one of this series' frames.
            if (event.getEventID() == exportNotification)
            {
                String sopInstanceUIDs = (String) event.getPayload();
                if (sopInstanceUIDs != null && sopInstanceUIDs.length() != 0 && !sopInstanceUIDs.contains("/"))
                {
                    for (IFrameObjectData fod : objects)
                    {
                        // DICOM tag (0008,0018) SOP Instance UID
                        if (fod.getDicomObject().getString(Tag.SOPInstanceUID).equals(sopInstanceUIDs))
                        {
                            return true;
                        }
                    }
                    return false;
                }
                return false;
            }
            return true;
        }

        @Override
        public IListenerSynchronization getSync()
        {
            return null;
        }
    }
}
