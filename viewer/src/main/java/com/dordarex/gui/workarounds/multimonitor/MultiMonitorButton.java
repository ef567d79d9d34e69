package com.dordarex.gui.workarounds.multimonitor;

import javax.swing.JButton;

/**
 * A button for windows that may be shown on any monitor of a multi-monitor desktop, such as the
 * behaviour buttons of a flexible panel that follow the panel into its dialog. Swing needs no
 * workaround for this any more, so it is a plain button.
 */
public class MultiMonitorButton extends JButton {
}
