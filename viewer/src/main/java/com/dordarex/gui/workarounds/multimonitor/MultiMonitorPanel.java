package com.dordarex.gui.workarounds.multimonitor;

import javax.swing.JPanel;

/**
 * A panel for windows that may be shown on any monitor of a multi-monitor desktop, such as the
 * behaviour buttons' panel of a flexible panel. Swing needs no workaround for this any more, so it
 * is a plain panel.
 */
public class MultiMonitorPanel extends JPanel {
}
