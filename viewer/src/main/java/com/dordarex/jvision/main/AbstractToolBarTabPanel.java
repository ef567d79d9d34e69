package com.dordarex.jvision.main;

import javax.swing.JPanel;

/**
 * Base of the panels a plugin adds to the top toolbar.
 */
public abstract class AbstractToolBarTabPanel extends JPanel implements IToolBarTabPanel {

	private static final long serialVersionUID = 1L;
}
