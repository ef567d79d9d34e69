package com.dordarex.gui.util.panel.flexible.behaviourcontrol;

import com.dordarex.gui.util.panel.flexible.AbstractBehaviourControl;
import com.dordarex.gui.util.panel.flexible.FlexiblePanel;
import com.dordarex.gui.workarounds.multimonitor.MultiMonitorButton;
import com.dordarex.gui.workarounds.multimonitor.MultiMonitorPanel;

import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;

/**
 * This is a behaviour control implementation that can be set to FlexiblePanels. It offers an independent behaviour control
 * implementation.
 *
 */
public class MouseOverButtonsBehaviourControl extends AbstractBehaviourControl {

  private JButton[] buttons;
  private JPanel buttonsPanel;
  private int realButtonsCount;
  private MouseOverVisibilityTrigger listener;

  /** Creates a new instance. */
  public MouseOverButtonsBehaviourControl(FlexiblePanel flexiblePanel, int options) {
    super(flexiblePanel, options);

    // Same indexes as orderedActions; entries stay null where no action exists.
    buttons = new JButton[orderedActions.length];
    for (int i = 0; i < orderedActions.length; i++) {
      if (orderedActions[i] != null) {
        buttons[i] = new StateControlButton(orderedActions[i]);
        // Icon-only buttons; the action name stays available as the component name.
        buttons[i].setText(null);
        realButtonsCount++;
      }
    }

    buttonsPanel = new Panel();
    buttonsPanel.setOpaque(false);
    // One column per existing button. With no options this is GridLayout(1, 0), which is still
    // valid.
    buttonsPanel.setLayout(new GridLayout(1, realButtonsCount));
    for (int i = 0; i < buttons.length; i++) {
      if (buttons[i] != null) {
        buttonsPanel.add(buttons[i]);
      }
    }

    this.listener = new MouseOverVisibilityTrigger(flexiblePanel, buttonsPanel);
    listener.installOn(buttonsPanel);
    // close removes the listener from these same two components.
    listener.installOn(flexiblePanel);
  }

  @Override
  public void close() {
    listener.deinstallFrom(flexiblePanel);
    listener.deinstallFrom(buttonsPanel);
    super.close();
  }

  /**
   * This listens for changes in the behaviour of the flexible panel.
   */
  @Override
  public void stateChanged(ChangeEvent e) {
    int newState = flexiblePanel.getBehaviour();
    for (int i = 0; i < buttons.length; i++) {
      // Only the first button matching the new state is left out. If none matches, the panel keeps
      // its previous buttons.
      if (buttons[i] != null && isIndexForState(newState, i)) {
        showAllExcept(buttons[i]);
        break;
      }
    }
    super.stateChanged(e);

    // After every behaviour change the panel is hidden and removed from its parent.
    buttonsPanel.setVisible(false);

    if (buttonsPanel.getParent() != null) {
      buttonsPanel.getParent().remove(buttonsPanel);
    }
  }

  private void showAllExcept(JButton b) {
    buttonsPanel.removeAll();
    // One column fewer for the omitted button; 4 buttons give 3 columns, and 1 button gives
    // GridLayout(1, 0).
    buttonsPanel.setLayout(new GridLayout(1, realButtonsCount - 1));
    for (int i = 0; i < buttons.length; i++) {
      if (buttons[i] != null && b != buttons[i]) {
        buttonsPanel.add(buttons[i]);
      }
    }
  }

  /**
   * This is a Button refinement.
   * It makes sure that the borders are hold.
   */
  private static class StateControlButton extends MultiMonitorButton {

    /**
     * Constructor.
     * @param action
     *        the default action to perform.
     */
    StateControlButton(Action action) {
      super();
      setAction(action);
      setName((String) action.getValue(Action.NAME));
    }

    /**
     * Overrides default implementation.
     * @return some insets that are suitable for icon buttons.
     */
    public Insets getInsets() {
      // Fixed 3 pixel insets on every side, whatever border is set.
      return new Insets(3, 3, 3, 3);
    }
  }

  /**
   * Panel.
   */
  public static class Panel extends MultiMonitorPanel {

    public void setVisible(boolean visible) {
      super.setVisible(visible);
      // An empty panel, left by a control with a single option, has nothing to focus.
      if (visible && getComponentCount() > 0) {
        getComponent(0).requestFocus();
      }
    }
  }
}
