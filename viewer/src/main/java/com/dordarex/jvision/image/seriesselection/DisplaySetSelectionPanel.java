/*
 * Builds a popup for choosing a display set for one viewer display, with display sets grouped by
 * study into collapsible study panels. The study panels sit in a vertical scroll pane below a
 * monitor overview panel. showAsPopup builds the panel on the event thread, sizes an undecorated
 * dialog from the panel's cached preferred dimension, places it at the mouse, and then calls
 * postShow to scroll to the current study. setCurrentStudy keeps one study expanded by collapsing
 * the others, and the mouse wheel steps through studies in insertion order. Picking a display set
 * reinitializes the display and disposes the dialog.
 */
package com.dordarex.jvision.image.seriesselection;

import com.renvorio.pacs.base.swing.layout.RowLayout;
import com.renvorio.pacs.base.swing.monitor.MonitorConfiguration;
import com.renvorio.pacs.base.swing.util.EventUtil;
import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.hanging.IHanging;
import com.renvorio.pacs.impaxee.hanging.IStudyContainer;
import com.renvorio.pacs.impaxee.hanging.OnlyOneStudyManager;
import com.renvorio.pacs.listtext.swingx.util.ContextSensitiveHelpUtilities;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.IStudyData;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.patinfo.DataSelectionManager;
import com.dordarex.jvision.vis.ActivationMode;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.jvision.vis.VisDisplay2;
import com.dordarex.jvision.vis.VisScreen2;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import org.apache.commons.collections4.OrderedMap;
import org.apache.commons.collections4.map.ListOrderedMap;
import org.apache.commons.lang3.StringUtils;

/**
 * Shows panel for all available displaysets.
 * <p>
 * The panel is acting like a table view of display sets.
 */
public class DisplaySetSelectionPanel extends JPanel
{
  /**
   * Caps both the column count handed to each StudyPanel and the column count used for the minimum
   * row width.
   */
  private static final int MAX_DISPLAYSETS_PER_ROW = 8;
  private static final int MINIMAL_WIDTH = GUI.getScaledDiagnosticInt(400);
  private static final int VERTICAL_GAP = GUI.getScaledDiagnosticInt(5);
  /**
   * Keyed by study key in order of first appearance, so previousKey and nextKey give the wheel's
   * navigation order.
   */
  private final OrderedMap<String, StudyPanel> studiesToPanels = new ListOrderedMap<String, StudyPanel>();
  private final MouseWheelHandler mouseWheelHandler = new MouseWheelHandler();
  /**
   * Key of the expanded study; null when none is expanded.
   */
  private String currentStudyKey = null;
  /**
   * Package-private so showAsPopup can add its height to the dialog height.
   */
  MonitorOverviewPanel monitorOverviewPanel;
  /**
   * Computed on first request and cached, so later expand or collapse changes do not update it.
   */
  private Dimension preferredDimension;
  private final VisDisplay2 visDisplay;


  /**
   * @param visDisplay
   *          Display
   * @param displaySets
   *          Display sets to show
   * @param selectionChanged
   *          Display set selection handler
   */
  DisplaySetSelectionPanel(VisDisplay2 visDisplay, IDisplaySet[] displaySets, IDisplaySetSelectionListener selectionChanged)
  {
    super();
    // Assigned before init, which reads visDisplay's screen to cap the scroll pane height.
    this.visDisplay = visDisplay;
    init(visDisplay.getScreen(), displaySets, selectionChanged);

    // The same handler is also put on every study panel, so wheeling over any study switches
    // studies.
    addMouseWheelListener(mouseWheelHandler);
    ContextSensitiveHelpUtilities.setRelevantHelpTopicId(this, ContextSensitiveHelpUtilities.HelpTopic.FAST_SERIES_SELECTION);
  }

  public static void showAsPopup(final MouseEvent event, final VisDisplay2 display2)
  {
    EventUtil.invoke(new Runnable() {
      @Override
      public void run()
      {
        final JDialog popup = new JDialog(JVision2.getMainFrame());
        final DisplaySetSelectionPanel displaySelectionPanel = new DisplaySetSelectionPanel(display2,
            DataSelectionManager.getInstance().getActiveHanging().getSplitAndSortRuntime().getDisplaySets(),
            new IDisplaySetSelectionListener() {
              @Override
              public void selectionChanged(IDisplaySet displaySet)
              {
                // Loads the chosen set into the display manually, then closes the popup.
                display2.initVisDisplay(displaySet, null, true, ActivationMode.MANUAL);
                popup.dispose();
              }
            });
        // Losing focus, for example by clicking elsewhere, dismisses the popup.
        popup.addWindowFocusListener(new WindowFocusListener() {
          public void windowGainedFocus(WindowEvent e)
          {
            // do nothing
          }


          public void windowLostFocus(WindowEvent e)
          {
            popup.dispose();
          }
        });

        displaySelectionPanel.setBorder(BorderFactory.createLineBorder(Color.gray));
        popup.setContentPane(displaySelectionPanel);
        // Scroll content is limited to half the screen height, plus the overview height on top.
        int maxHeight =display2. getScreen().getSize().height / 2;
        Dimension dim = displaySelectionPanel.getPreferredDimension();
        MonitorOverviewPanel monitorOverviewPanel = displaySelectionPanel.monitorOverviewPanel;
        double prefHeight = monitorOverviewPanel.getPreferredSize().getHeight();
        dim.height += prefHeight;
        // Example: screen height 1200 gives 600; overview 40 and content 900 give dim.height 940;
        // the height is min(640, 940) = 640.
        popup.setPreferredSize(new Dimension(dim.width, Math.min((int) (maxHeight+prefHeight), dim.height)));

        // The dialog closes only through a selection or a focus loss.
        popup.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        popup.setUndecorated(true);
        popup.pack();
        // Placed after pack, but it reads the preferred size set above.
        setDialogLocation(popup, event);
        popup.setVisible(true);
        // Runs after the dialog is visible so the study panel bounds are laid out.
        displaySelectionPanel.postShow();
      }
    });

  }

  /**
   * Puts the dialog's top-left corner at the mouse position on screen, shifting it left or up when
   * it would pass the right or bottom edge of the monitor holding the component's origin. Example:
   * maxX 1920, x 1800, width 400 gives right edge 2200, delta 280, so x becomes 1520. Left and top
   * edges are not checked.
   */
  static void setDialogLocation(JDialog dialog, MouseEvent event)
  {
    Component c = event.getComponent();
    if (c == null)
    {
      // Without a source component there is no mouse position to use, so the dialog is centred.
      dialog.setLocationRelativeTo(null);
      return;
    }

    Point compScreenPos = c.getLocationOnScreen();
    int x = compScreenPos.x + event.getX();
    double newRightBorder = x + dialog.getPreferredSize().getWidth();
    Rectangle screenBounds = MonitorConfiguration.getConfiguration().getBoundsOfScreenWithPoint(compScreenPos);
    if (newRightBorder > screenBounds.getMaxX())
    {
      int delta = (int) (newRightBorder - screenBounds.getMaxX());
      x -= delta;
    }

    int y = compScreenPos.y + event.getY();
    double newBottomBorder = y + dialog.getPreferredSize().getHeight();
    if (newBottomBorder > screenBounds.getMaxY())
    {
      int delta = (int) (newBottomBorder - screenBounds.getMaxY());
      y -= delta;
    }

    dialog.setLocation(x, y);
  }

  /**
   * Groups display sets by study, in order of first appearance, skipping studies not allowed on
   * this screen. maxColumns becomes the largest series count, capped at MAX_DISPLAYSETS_PER_ROW, and
   * sets the minimum row width.
   */
  private void init(VisScreen2 vScreen, IDisplaySet[] displaySets, IDisplaySetSelectionListener selectionChanged)
  {
    // Resets the map so studies from an earlier call are not kept.
    studiesToPanels.clear();
    OrderedMap<IStudyData, List<IDisplaySet>> studies = new ListOrderedMap<IStudyData, List<IDisplaySet>>();
    int maxColumns = 1;
    for (IDisplaySet seriesSet : displaySets)
    {
      if (OnlyOneStudyManager.get().isAllowedOnScreen(vScreen, seriesSet.getStudy()))
      {
        // Series lists are keyed by the study object; the map's key is the study's string key.
        List<IDisplaySet> series = studies.computeIfAbsent(seriesSet.getStudy(), study -> new ArrayList<IDisplaySet>());
        series.add(seriesSet);
        if (series.size() > maxColumns)
        {
          maxColumns = series.size();
        }
      }
    }

    setLayout(new RowLayout(VERTICAL_GAP));

    if (maxColumns > MAX_DISPLAYSETS_PER_ROW)
    {
      maxColumns = MAX_DISPLAYSETS_PER_ROW;
    }
    
    // Example: if the scaled token size were 60 with 8 columns, the width is max(480,
    // MINIMAL_WIDTH) = 480.
    int seqPanelMinWidth = Math.max(maxColumns * GUI.getScaledDiagnosticInt((int)Config.impaxee.jvision.SEQPANEL.FastSelectionTokenSize.get()), MINIMAL_WIDTH);
    JPanel studiesScrollPanel = ComponentFactory.instance.createPanel();
    JScrollPane scrollPane = ComponentFactory.instance.createScrollPane(studiesScrollPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
        ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER, true, null);
    // Wheel scrolling is turned off so the wheel handler switches studies instead of scrolling the
    // list.
    scrollPane.setWheelScrollingEnabled(false);
    scrollPane.getViewport().setOpaque(false);
    studiesScrollPanel.setLayout(new RowLayout(VERTICAL_GAP));
    monitorOverviewPanel = new MonitorOverviewPanel();
    for (Map.Entry<IStudyData, List<IDisplaySet>> studyAndSeries : studies.entrySet())
    {
      final IStudyData study = studyAndSeries.getKey();
      List<IDisplaySet> series = studyAndSeries.getValue();
      // Each study panel gets at most MAX_DISPLAYSETS_PER_ROW columns.
      StudyPanel stPanel = new StudyPanel(Math.min(MAX_DISPLAYSETS_PER_ROW, series.size()), study, series, seqPanelMinWidth, selectionChanged, this);
      stPanel.addMouseWheelListener(mouseWheelHandler);
      studiesToPanels.put(study.getKey(), stPanel);
      studiesScrollPanel.add(stPanel);
      monitorOverviewPanel.addStudyPanel(stPanel);
      stPanel.setMonitorOverviewPanel(monitorOverviewPanel);
    }
    
    int maxHeight =visDisplay.getScreen().getSize().height / 2;
    // Computed after all study panels are added, so the cached size measures them.
    Dimension dim = getPreferredDimension();
    scrollPane.setPreferredSize(new Dimension(dim.width, Math.min(maxHeight, dim.height)));
    scrollPane.getViewport().add(studiesScrollPanel);
    add(monitorOverviewPanel);
    add(scrollPane);
    IStudyData currentStudy = null;
    // Current study is taken from the last modified view data, else the active hanging's base
    // study, else the first listed study.
    if (VisData.getLastModified() != null)
    {
      currentStudy = VisData.getLastModified().getStudyData();
    }
    else
    {
      IHanging vsHanging = DataSelectionManager.getInstance().getActiveHanging();
      if (vsHanging != null)
      {
        IStudyContainer container = vsHanging.getStudyContainer();
        if (container != null)
        {
          currentStudy = container.getBaseStudy();
        }
      }
    }
    // Also covers a remembered study that was filtered out for this screen.
    if ((currentStudy == null || !studies.containsKey(currentStudy)) && !studies.isEmpty())
    {
      currentStudy = studies.keySet().iterator().next();
    }
    if (currentStudy != null)
    {
      setCurrentStudy(currentStudy.getKey());
    }
  }

  final Dimension getPreferredDimension()
  {
    if (preferredDimension == null)
    {
      setPreferredDimension();
    }
    return preferredDimension;
  }

  /**
   * Width is the insets plus the widest collapsed or expanded panel, plus a scaled 20 for the
   * scrollbar, and at least MINIMAL_WIDTH. Height counts one expanded panel plus up to 10
   * collapsed rows, each with a gap.
   */
  private void setPreferredDimension()
  {
    int width = 0;
    int height = 0;
    Insets insets = getInsets();
    width = insets.left + insets.right;
    height = insets.top + insets.bottom;

    // With no studies, only the insets count.
    if (!studiesToPanels.isEmpty())
    {
      Dimension maxExpanded = new Dimension(0, 0);
      Dimension maxCollapsed = new Dimension(0, 0);
      for (StudyPanel studyPanel : studiesToPanels.values())
      {
        Dimension expanded = studyPanel.getPreferredExpandedSize();
        Dimension collapsed = studyPanel.getPreferredCollapsedSize();
        maxExpanded.width = Math.max(maxExpanded.width, expanded.width);
        maxExpanded.height = Math.max(maxExpanded.height, expanded.height);
        maxCollapsed.width = Math.max(maxCollapsed.width, collapsed.width);
        maxCollapsed.height = Math.max(maxCollapsed.height, collapsed.height);
      }

      width += Math.max(maxCollapsed.width, maxExpanded.width);
      width += GUI.getScaledDiagnosticInt(20); // Add a bit more space for scroll pane as scrollbar has some width
      width = Math.max(width, MINIMAL_WIDTH);
      height += studiesToPanels.size() - 1;
      height += VERTICAL_GAP;
      height += maxExpanded.height;
      // Example: 3 studies, expanded 200, collapsed 30, gap 5, zero insets gives 2 + 5 + 200 + 3 ×
      // 35 = 312.
      height += (maxCollapsed.height + VERTICAL_GAP) * Math.min(studiesToPanels.size(), 10);
    }

    preferredDimension = new Dimension(width, height);
  }

  final void postShow()
  {
    final StudyPanel panel = studiesToPanels.get(currentStudyKey);
    if (panel != null)
    {
      // Deferred so the scroll runs after the shown dialog's pending layout.
      EventUtil.invoke(new Runnable() {
        @Override
        public void run()
        {
          scrollRectToVisible(panel.getBounds());
        }
      });
    }
  }

  /**
   * Collapses every other study and expands the one for studyKey, scrolling it into view. A null
   * key collapses all studies, and an unknown key leaves every panel collapsed. Revalidate and
   * repaint happen even when the key is unchanged.
   */
  void setCurrentStudy(String studyKey)
  {
    if (!StringUtils.equals(studyKey, currentStudyKey))
    {
      for (Map.Entry<String, StudyPanel> entry : studiesToPanels.entrySet())
      {
        if (!StringUtils.equals(studyKey, entry.getKey()))
        {
          entry.getValue().collapse();
        }
      }
      currentStudyKey = null;
      if (studyKey != null)
      {
        currentStudyKey = studyKey;
        StudyPanel panel = studiesToPanels.get(currentStudyKey);
        if (panel != null)
        {
          panel.expand();
          scrollRectToVisible(panel.getBounds());
        }
      }
    }
    revalidate();
    repaint();
  }

  private String getPreviousStudyKey()
  {
    // Returns null at the first study, so the wheel stops there.
    return studiesToPanels.previousKey(currentStudyKey);
  }

  private String getNextStudyKey()
  {
    // Returns null at the last study.
    return studiesToPanels.nextKey(currentStudyKey);
  }


  /**
   * Callback given the display set the user picked from a study panel.
   */
  public interface IDisplaySetSelectionListener
  {
    /**
     * Called when the user selects a different display set.
     * 
     * @param displaySet
     *          the selected display set
     */
    void selectionChanged(IDisplaySet displaySet);
  }


  /**
   * Unit-scroll wheel events step to the previous study for negative rotation and to the next for
   * positive rotation. Failures are logged, not rethrown.
   */
  private class MouseWheelHandler extends MouseAdapter
  {
    @Override
    public void mouseWheelMoved(MouseWheelEvent e)
    {
      try
      {
        if (e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL)
        {
          if (Math.abs(e.getWheelRotation()) != 0)
          {
            String toShow = (e.getWheelRotation() < 0) ? getPreviousStudyKey() : getNextStudyKey();
            if (toShow != null)
            {
              setCurrentStudy(toShow);
            }
          }
        }
        // Every wheel event is consumed, including non-unit scrolls, so none reach an enclosing
        // component.
        e.consume();
      }
      catch (Exception ex)
      {
        ALogger.getLogger(DisplaySetSelectionPanel.class).error(null, ex);
      }
    }
  }
}
