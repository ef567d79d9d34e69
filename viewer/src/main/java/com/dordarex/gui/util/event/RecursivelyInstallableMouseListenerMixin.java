package com.dordarex.gui.util.event;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.MouseAdapter;

/**
 * A mouse listener that listens on a component and all its descendants, including those added
 * after {@link #installOn(Component)}, so that it hears the mouse wherever it is over the component.
 */
public abstract class RecursivelyInstallableMouseListenerMixin extends MouseAdapter {

	/** Installs this listener on children added later and takes it from removed ones. */
	private final ContainerListener childrenListener = new ContainerListener() {
		@Override
		public void componentAdded(ContainerEvent e) {
			installOn(e.getChild());
		}

		@Override
		public void componentRemoved(ContainerEvent e) {
			deinstallFrom(e.getChild());
		}
	};

	/**
	 * Adds this listener to the component and all its descendants.
	 */
	public void installOn(Component component) {
		// Removing first keeps a component that is installed on twice from hearing each event twice.
		component.removeMouseListener(this);
		component.addMouseListener(this);
		if (component instanceof Container) {
			Container container = (Container) component;
			container.removeContainerListener(childrenListener);
			container.addContainerListener(childrenListener);
			for (Component child : container.getComponents()) {
				installOn(child);
			}
		}
	}

	/**
	 * Removes this listener from the component and all its descendants.
	 */
	public void deinstallFrom(Component component) {
		component.removeMouseListener(this);
		if (component instanceof Container) {
			Container container = (Container) component;
			container.removeContainerListener(childrenListener);
			for (Component child : container.getComponents()) {
				deinstallFrom(child);
			}
		}
	}
}
