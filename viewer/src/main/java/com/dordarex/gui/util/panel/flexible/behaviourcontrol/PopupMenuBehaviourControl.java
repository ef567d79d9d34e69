package com.dordarex.gui.util.panel.flexible.behaviourcontrol;

import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.dordarex.gui.util.event.RecursivelyInstallableMouseListenerMixin;
import com.dordarex.gui.util.panel.flexible.AbstractBehaviourControl;
import com.dordarex.gui.util.panel.flexible.FlexiblePanel;

import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * This is a behaviour control implementation that can be set to FlexiblePanels.
 * It offers a traditional popupmenu solution distributed among all flexible panels.
 * If many popup menus are used, it might be a good solution to use some static popupmenu
 * or at least a static mouse listener to find the current flexible panel to which
 * the user wants to get the menu.
 *
 */
public class PopupMenuBehaviourControl extends AbstractBehaviourControl {

  private RecursivelyInstallableMouseListenerMixin popupMenuTrigger;

  /**
   * Creates a new default instance, that listens for mouse events and shows a popup menu if necessary to allow to switch
   * to a different representation.
   * @param flexiblePanel
   * @param options
   */
  public PopupMenuBehaviourControl(FlexiblePanel flexiblePanel, int options) {
    super(flexiblePanel, options);
    // Built once from the actions that exist now. Menu items share those Action objects, so
    // stateChanged's enabling also shows in the menu.
    final JPopupMenu popup = createPopup();
    this.popupMenuTrigger = new RecursivelyInstallableMouseListenerMixin() {
      public void mousePressed(MouseEvent e) {
        trigger(e);
      }

      public void mouseReleased(MouseEvent e) {
        trigger(e);
      }

      private void trigger(MouseEvent e) {
        // Both press and release are checked because, depending on the platform, the popup trigger
        // arrives on either one.
        if (e.isPopupTrigger()) {
          popup.show(e.getComponent(), e.getX(), e.getY());
        }
      }
    };

    // Called from the constructor, so an override runs before the subclass's own fields are
    // initialised.
    installListener(popupMenuTrigger, flexiblePanel);
  }

  protected void installListener(RecursivelyInstallableMouseListenerMixin popupMenuTrigger, FlexiblePanel flexiblePanel) {
    popupMenuTrigger.installOn(flexiblePanel);
  }

  /**
   * Also called from the constructor; orderedActions is already filled by the super constructor at
   * that point.
   */
  protected JPopupMenu createPopup() {
    JPopupMenu popup = new JPopupMenu();
    for (int i = 0; i < orderedActions.length; i++) {
      if (orderedActions[i] != null) {
        JMenuItem mi = ComponentFactory.instance.createMultiMonitorMenuItem(orderedActions[i]);
        popup.add(mi);
      }
    }
    return popup;
  }

  @Override
  public void close() {
    // Must come before super.close, which sets flexiblePanel to null.
    popupMenuTrigger.deinstallFrom(flexiblePanel);
    super.close();
  }
}
