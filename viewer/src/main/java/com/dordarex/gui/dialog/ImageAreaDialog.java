package com.dordarex.gui.dialog;

import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.JDialog;

/**
 * A dialog over the image area of the main window.
 */
public class ImageAreaDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	public ImageAreaDialog(Dialog owner, String title, boolean modal) {
		super(owner, title, modal);
	}

	public ImageAreaDialog(Frame owner, String title, boolean modal) {
		super(owner, title, modal);
	}
}
