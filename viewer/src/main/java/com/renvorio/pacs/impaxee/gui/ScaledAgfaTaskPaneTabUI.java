package com.renvorio.pacs.impaxee.gui;

import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.listtext.swingx.controls.plaf.basic.BasicTaskPaneTabUI;
import com.renvorio.pacs.listtext.swingx.icon.StandardIcon;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

public class ScaledAgfaTaskPaneTabUI extends BasicTaskPaneTabUI {

    public static ComponentUI createUI(JComponent c) {
        return new ScaledAgfaTaskPaneTabUI();
    }

    @Override
    protected void installDefaults() {
        super.installDefaults();
        // Icons are swapped only when one of the two scaling modes is on; otherwise the base
        // defaults stay. This runs after super.installDefaults() so they are not overwritten.
        if (GUI.isLTAScalingEnabled() || GUI.isScalingDiagnosticEnabled()) {
            this.closeIcon = StandardIcon.CLOSE.getImageAreaIcon();
            this.expandIconArrow = StandardIcon.TASK_PANE_TAB_EXPANDED.getImageAreaIcon();
            this.collapseIconArrow = StandardIcon.TASK_PANE_TAB_COLLAPSED.getImageAreaIcon();
            this.expandIconSquare = StandardIcon.TASK_PANE_WINDOW_EXPANDED.getImageAreaIcon();
            this.collapseIconSquare = StandardIcon.TASK_PANE_WINDOW_COLLAPSED.getImageAreaIcon();
        }
    }

    @Override
    protected void initComponents() {
        super.initComponents();
        // The header's title font is read after super.initComponents() and replaced by its scaled
        // version.
        this.header.setTitleFont(ComponentFactory.instance.getScaledFont(this.header.getTitleFont()));
    }
}
