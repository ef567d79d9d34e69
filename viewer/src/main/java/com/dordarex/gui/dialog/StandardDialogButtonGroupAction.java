package com.dordarex.gui.dialog;

import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.impl.AbstractDynamicGroupPAction;
import com.renvorio.pacs.impaxee.actions.impl.AnonymousPAction;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Window;

import javax.swing.JButton;

/**
 * Dynamically creates actions for the buttons of the currently active {@link StandardDialog}. Only available while running
 * automated tests.
 */
public class StandardDialogButtonGroupAction extends AbstractDynamicGroupPAction {

  public static final String ID = "STANDARD_DIALOG_BUTTON_GROUP";

  @Override
  public String getID() {
    return ID;
  }

  @Override
  public String getGroupName() {
    return PAction.GENERAL_GROUP;
  }

  @Override
  public String getCaption() {
    return ID;
  }

  @Override
  public String getToolTipText() {
    return getCaption();
  }

  @Override
  public boolean isAvailable() {
    // should never be visible except while running automated tests
    return Product.isRunningAutoTests();
  }

  @Override
  public PAction[] createSubactions() {
    // only buttons for the currently active window are returned
    Window window = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
    // getActiveWindow is null when no window of this application is active; that case and any
    // non-StandardDialog window both return null, not an empty array.
    if (!(window instanceof StandardDialog)) {
      return null;
    }
    // Built on every call, so the subactions always match the dialog active at that moment, one
    // per button.
    return ((StandardDialog) window).getButtons().map(StandardDialogButtonAction::new).toArray(PAction[]::new);
  }

  private static class StandardDialogButtonAction extends AnonymousPAction {
    private final JButton button;

    StandardDialogButtonAction(JButton button) {
      this.button = button;
    }

    @Override
    public String getCaption() {
      return button.getText();
    }

    @Override
    public boolean perform(Component uiComponent) {
      // doClick fires the button's listeners as a user click would; the result is true even if the
      // button is disabled.
      button.doClick();
      return true;
    }
  }
}
