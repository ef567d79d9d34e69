package com.dordarex.gui.util.panel.flexible;

import com.dordarex.gui.util.panel.flexible.behaviourcontrol.MouseOverButtonsBehaviourControl;
import com.dordarex.gui.util.panel.flexible.behaviourcontrol.PopupMenuBehaviourControl;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A panel holding one content component, which the user shows in one of these behaviours:
 * <ul>
 * <li>2, docked: in the container it is docked in;</li>
 * <li>1 or 4, popup: in a window over its docked place, which closes when it loses the focus;
 * a click on the strip left at the docked place opens it again;</li>
 * <li>8, dialog: in a non-modal dialog of its own; closing the dialog docks it again;</li>
 * <li>16, invisible: only a thin strip at the docked place is left.</li>
 * </ul>
 * The same bits form the options mask choosing the behaviours offered by its two behaviour
 * controls: buttons shown while the mouse is over the panel, and a right-click menu, both also on
 * the strip.
 */
public class FlexiblePanel extends JPanel {

	/** Width of the panel at its docked place while its content is hidden. */
	private static final int STRIP_WIDTH = 6;

	private final Component content;
	private final Container dock;
	private final Object dockConstraints;
	private final int options;
	private int behaviour;
	private JDialog dialog;
	private JWindow popup;

	/**
	 * Creates the panel docked in the container, with its behaviour controls.
	 * @param content the component shown by the panel.
	 * @param dock the container of the docked place.
	 * @param dockConstraints the layout constraints of the docked place, e.g. BorderLayout.WEST.
	 * @param options bit mask of the behaviours offered.
	 */
	public FlexiblePanel(Component content, Container dock, Object dockConstraints, int options) {
		super(new BorderLayout());
		this.content = content;
		this.dock = dock;
		this.dockConstraints = dockConstraints;
		this.options = options;
		add(content, BorderLayout.CENTER);
		setBehaviour(2);
		AbstractBehaviourControl[] controls = new AbstractBehaviourControl[] { new MouseOverButtonsBehaviourControl(this, options),
				new PopupMenuBehaviourControl(this, options) };
		for (AbstractBehaviourControl control : controls) {
			addChangeListener(control);
		}
		// Lets the controls leave out the action of the starting behaviour.
		fireStateChanged();
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (SwingUtilities.isLeftMouseButton(e) && isPopupBehaviour() && getParent() == FlexiblePanel.this.dock) {
					setBehaviour(behaviour);
				}
			}
		});
	}

	public int getBehaviour() {
		return behaviour;
	}

	/**
	 * @return the popup behaviour that the options offer: 4 when they hold bit 4, else 1.
	 */
	public int getPopupBehaviour() {
		return (options & 4) != 0 ? 4 : 1;
	}

	/**
	 * Shows the panel in the given behaviour and tells the change listeners.
	 */
	public void setBehaviour(int behaviour) {
		this.behaviour = behaviour;
		// Told first: a control taking away its focused button moves the focus within this window
		// then, not out of a popup shown afterwards.
		fireStateChanged();
		if (behaviour == 8) {
			showDialog();
		} else if (isPopupBehaviour()) {
			showPopup();
		} else {
			showDocked(behaviour != 16);
		}
	}

	public void addChangeListener(ChangeListener listener) {
		listenerList.add(ChangeListener.class, listener);
	}

	@Override
	public Dimension getPreferredSize() {
		return content.isVisible() ? super.getPreferredSize() : new Dimension(STRIP_WIDTH, 0);
	}

	private boolean isPopupBehaviour() {
		return behaviour == 1 || behaviour == 4;
	}

	private void fireStateChanged() {
		ChangeEvent event = new ChangeEvent(this);
		for (ChangeListener listener : listenerList.getListeners(ChangeListener.class)) {
			listener.stateChanged(event);
		}
	}

	/**
	 * Puts the panel at its docked place, whole or as a strip.
	 */
	private void showDocked(boolean whole) {
		hideWindows();
		content.setVisible(whole);
		if (getParent() != dock) {
			dock.add(this, dockConstraints);
		}
		dock.revalidate();
		dock.repaint();
	}

	private void showDialog() {
		Rectangle place = isShowing() ? new Rectangle(getLocationOnScreen(), getSize()) : null;
		hideWindows();
		if (dialog == null) {
			dialog = new JDialog(SwingUtilities.getWindowAncestor(dock));
			dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
			dialog.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent e) {
					setBehaviour(2);
				}
			});
			if (place != null) {
				dialog.setLocation(place.getLocation());
			}
		}
		content.setVisible(true);
		dialog.getContentPane().add(this);
		dock.revalidate();
		dock.repaint();
		dialog.pack();
		dialog.setVisible(true);
	}

	/**
	 * Shows the panel in a window over its docked place, as high as that place. While the docked
	 * place is not on the screen the panel stays there as a strip.
	 */
	private void showPopup() {
		showDocked(false);
		dock.validate();
		if (!isShowing()) {
			return;
		}
		Rectangle place = new Rectangle(getLocationOnScreen(), getSize());
		if (popup == null) {
			popup = new JWindow(SwingUtilities.getWindowAncestor(dock));
			popup.addWindowFocusListener(new WindowAdapter() {
				@Override
				public void windowLostFocus(WindowEvent e) {
					// Hiding the popup for another behaviour loses the focus too.
					if (popup.isVisible()) {
						showDocked(false);
					}
				}
			});
		}
		content.setVisible(true);
		popup.getContentPane().add(this);
		dock.revalidate();
		dock.repaint();
		popup.pack();
		popup.setBounds(place.x, place.y, popup.getWidth(), place.height);
		popup.setVisible(true);
		popup.toFront();
		popup.requestFocus();
	}

	private void hideWindows() {
		for (Window window : new Window[] { dialog, popup }) {
			if (window != null) {
				window.setVisible(false);
			}
		}
	}
}
