/*
 * Builds up to four Swing actions that switch a FlexiblePanel between behaviours, one per option
 * bit set in the constructor's mask, and stores them in a fixed-order array for subclasses to
 * present as buttons or menu items. Each action calls setBehaviour on the panel. When stateChanged
 * receives an event from a panel, the action matching that panel's current behaviour is disabled
 * and the others are enabled. close drops the actions and the panel reference.
 */
package com.dordarex.gui.util.panel.flexible;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.icon.IAIconFactory;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Offers actions to change the current behaviour of a FlexiblePanel.
 */
public abstract class AbstractBehaviourControl implements ChangeListener {

  protected FlexiblePanel flexiblePanel;
  /** holds the actions which can be used to change the displayed state. */
  protected Action[] orderedActions;

  /**
   * Slot positions in orderedActions; LAST_STATE_INDEX sizes the array to four, so adding a state
   * needs a new index here and a matching case in isIndexForState.
   */
  private static final int POPUP_STATE_INDEX = 0;
  private static final int DIALOG_STATE_INDEX = 1;
  private static final int DOCKED_STATE_INDEX = 2;
  private static final int INVISIBLE_STATE_INDEX = 3;
  private static final int LAST_STATE_INDEX = INVISIBLE_STATE_INDEX;

  private static final Icon POPUP_ICON;
  private static final Icon RESTORE_ICON;
  private static final Icon MAXIMIZE_ICON;
  private static final Icon HIDE_ICON;

  static {
    // The icons are loaded once for the class from a factory created with size 15, and every
    // control instance shares them.
    IAIconFactory iconFactory = IAIconFactory.create(15);

    POPUP_ICON = iconFactory.loadIcon("Popup.svg");
    RESTORE_ICON = iconFactory.loadIcon("Restore.svg");
    MAXIMIZE_ICON = iconFactory.loadIcon("Maximize.svg");
    HIDE_ICON = iconFactory.loadIcon("Hide.svg");
  }

  /**
   * Constructor
   * @param flexiblePanel FlexiblePanel to which this responds.
   * @param options bit mask selecting the behaviours offered by this control.
   */
  protected AbstractBehaviourControl(final FlexiblePanel flexiblePanel, int options) {
    this.flexiblePanel = flexiblePanel;
    orderedActions = new Action[LAST_STATE_INDEX + 1];

    // Either bit 1 or bit 4 creates the popup action, and it asks the panel for its popup
    // behaviour instead of passing a fixed value. Any slot whose bit is clear stays null, so code
    // reading orderedActions must skip nulls.
    if (((options & 4) != 0) || ((options & 1) != 0)) {
      Action action = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
          AbstractBehaviourControl.this.flexiblePanel
            .setBehaviour(AbstractBehaviourControl.this.flexiblePanel.getPopupBehaviour());
        }
      };
      action.putValue(Action.SMALL_ICON, POPUP_ICON);
      action.putValue(Action.NAME, Messages.getString("Popup_Behaviour")); //$NON-NLS-1$
      action.putValue(Action.SHORT_DESCRIPTION, Messages.getString("Popup_Behaviour_Tooltip")); //$NON-NLS-1$

      orderedActions[POPUP_STATE_INDEX] = action;
    }
    // Bits 8, 2 and 0x10 each pass their own value to setBehaviour. Example: options 0x0A fills
    // slots 1 and 2 and leaves slots 0 and 3 null.
    if ((options & 8) != 0) {
      Action action = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
          AbstractBehaviourControl.this.flexiblePanel.setBehaviour(8);
        }
      };
      action.putValue(Action.SMALL_ICON, RESTORE_ICON);
      action.putValue(Action.NAME, Messages.getString("Dialog_Behaviour")); //$NON-NLS-1$
      action.putValue(Action.SHORT_DESCRIPTION, Messages.getString("Dialog_Behaviour_Tooltip")); //$NON-NLS-1$

      orderedActions[DIALOG_STATE_INDEX] = action;
    }
    if ((options & 2) != 0) {
      Action action = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
          AbstractBehaviourControl.this.flexiblePanel.setBehaviour(2);
        }
      };
      action.putValue(Action.SMALL_ICON, MAXIMIZE_ICON);
      action.putValue(Action.NAME, Messages.getString("Docked_Behaviour")); //$NON-NLS-1$
      action.putValue(Action.SHORT_DESCRIPTION, Messages.getString("Docked_Behaviour_Tooltip")); //$NON-NLS-1$

      orderedActions[DOCKED_STATE_INDEX] = action;
    }
    if ((options & 0x10) != 0) {
      Action action = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
          AbstractBehaviourControl.this.flexiblePanel.setBehaviour(16);
        }
      };
      action.putValue(Action.SMALL_ICON, HIDE_ICON);
      action.putValue(Action.NAME, Messages.getString("Invisible_Behaviour")); //$NON-NLS-1$
      action.putValue(Action.SHORT_DESCRIPTION, Messages.getString("Invisible_Behaviour_Tooltip")); //$NON-NLS-1$

      orderedActions[INVISIBLE_STATE_INDEX] = action;
    }
  }

  /**
   * Returns true if the given index represents the given newState.
   * @param newState
   *        the new state to check.
   * @param index
   *        the index to compare.
   * @return true if they match.
   */
  protected final boolean isIndexForState(int newState, int index) {
    // Example: newState 4 with index 0 gives true, as does newState 1, so the popup slot matches
    // both values the constructor accepts for it.
    return (((index == POPUP_STATE_INDEX) && ((newState == 1)
      || (newState == 4))) || ((index == DIALOG_STATE_INDEX) && (newState == 8)) || ((index == INVISIBLE_STATE_INDEX) && (newState == 16))
      || ((index == DOCKED_STATE_INDEX) && (newState == 2)));
  }

  /**
   * This listens for changes in the behaviour of the flexible panel.
   */
  @Override
  public void stateChanged(ChangeEvent e) {
    // Reads the behaviour from the event source, not the field, so the result follows whichever
    // panel fired the event.
    FlexiblePanel flexiblePanel = (FlexiblePanel) e.getSource();
    int newState = flexiblePanel.getBehaviour();
    for (int i = 0; i < orderedActions.length; i++) {
      if (orderedActions[i] != null) {
        // Example: behaviour 8 disables the slot 1 action and enables every other non-null action.
        orderedActions[i].setEnabled(!isIndexForState(newState, i));
      }
    }
  }

  /**
   * Closes this control.
   */
  public void close() {
    // Releases both references so the control no longer holds the panel; later calls that read
    // orderedActions or flexiblePanel meet null.
    orderedActions = null;
    flexiblePanel = null;
  }
}
