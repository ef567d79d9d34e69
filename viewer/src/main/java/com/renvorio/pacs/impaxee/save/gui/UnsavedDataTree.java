/*
 * Shows an unsaved-data map as a tree for the dialog. A read-only model makes the map the hidden
 * root, the patients its children and each patient's elements the leaves. One shared renderer
 * panel paints every row as a check box with an optional stop sign. A mouse listener splits each
 * click on an element row at the width of the toggle control. Clicks on the mark flip it and
 * repaint, while clicks on the name, and any click on a patient row, ask the dialog to show the
 * matching right-hand panel.
 */
package com.renvorio.pacs.impaxee.save.gui;

import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.save.IUnsavedDataMap;
import com.dordarex.gui.util.TIcon;
import com.dordarex.gui.util.togglebutton.CustomLabelCheckBox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * The unsaved data of the dialog: the patients, and below each its elements with their save mark.
 * A click on the mark toggles it; a click on the name shows the element's save item in the dialog.
 */
@SuppressWarnings("serial")
class UnsavedDataTree extends JTree {

	/**
	 * Marks elements whose save item reports that it cannot be saved. Its width is also added to
	 * every rendered row.
	 */
	private static final Icon STOP_SIGN_ICON = new TIcon("/icons/stopp.gif"); //$NON-NLS-1$

	private final UnsavedDataDialog dialog;

	UnsavedDataTree(IUnsavedDataMap unsavedData, UnsavedDataDialog dialog) {
		this.dialog = dialog;
		setModel(new UnsavedDataTreeModel(unsavedData));
		getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		// With the root hidden and root handles shown, row 0 is the first patient, and after
		// expansion row 1 is that patient's first element.
		setRootVisible(false);
		setShowsRootHandles(true);
		setCellRenderer(new UnsavedDataTreeRenderer());
		addMouseListener(new NodeSelectionListener());
	}

	private class NodeSelectionListener extends MouseAdapter {

		@Override
		public void mouseClicked(MouseEvent e) {
			// Clicks outside every row are ignored.
			TreePath path = getPathForLocation(e.getX(), e.getY());
			if (path == null) {
				return;
			}
			Object node = path.getLastPathComponent();
			if (node instanceof UnsavedDataElement) {
				UnsavedDataElement element = (UnsavedDataElement) node;
				Rectangle bounds = getPathBounds(path);
				int toggleWidth = ((UnsavedDataTreeRenderer) getCellRenderer()).getCheckBox().getToggleControlWidth();
				// The row's left edge plus the toggle width splits the cell. For a row at x 40
				// with a toggle 16 wide, a click at x 50 flips the mark and one at x 60 shows the
				// save item.
				if (e.getX() < bounds.x + toggleWidth) {
					element.setMarkedForSave(!element.getMarkedForSave());
					// The model fires no events, so the tree is repainted directly to show the new
					// mark.
					repaint();
					dialog.treeNodeToggleControlAction(element);
				} else {
					dialog.treeNodeButtonAction(element);
				}
			} else {
				// A click on a patient row makes the dialog show its "no data" placeholder.
				dialog.treeNodeButtonAction(null);
			}
		}
	}

	/**
	 * Read-only model over the map: root, patients, elements.
	 */
	private static class UnsavedDataTreeModel implements TreeModel {

		private final IUnsavedDataMap unsavedData;

		UnsavedDataTreeModel(IUnsavedDataMap unsavedData) {
			this.unsavedData = unsavedData;
		}

		@Override
		public Object getRoot() {
			// The map itself is the root, so the other methods tell the root apart from other
			// nodes by identity.
			return unsavedData;
		}

		@Override
		public Object getChild(Object parent, int index) {
			if (parent == unsavedData) {
				return unsavedData.getPatients().get(index);
			}
			// Any parent other than the root is cast to a patient, so another node type throws
			// here.
			return unsavedData.getUnsavedData((IPatientRepresentation) parent).get(index);
		}

		@Override
		public int getChildCount(Object parent) {
			if (parent == unsavedData) {
				return unsavedData.getPatients().size();
			}
			// Elements, and any other node, have no children.
			return parent instanceof IPatientRepresentation ? unsavedData.getUnsavedData((IPatientRepresentation) parent).size() : 0;
		}

		@Override
		public int getIndexOfChild(Object parent, Object child) {
			if (parent == unsavedData) {
				return unsavedData.getPatients().indexOf(child);
			}
			return unsavedData.getUnsavedData((IPatientRepresentation) parent).indexOf(child);
		}

		@Override
		public boolean isLeaf(Object node) {
			return node instanceof UnsavedDataElement;
		}

		@Override
		public void valueForPathChanged(TreePath path, Object newValue) {
		}

		/**
		 * Listeners are not kept, so changes to the marks reach the screen only through the
		 * repaint calls.
		 */
		@Override
		public void addTreeModelListener(TreeModelListener l) {
		}

		@Override
		public void removeTreeModelListener(TreeModelListener l) {
		}
	}

	/**
	 * One component paints every row, so each row sets every property it shows.
	 */
	private static class UnsavedDataTreeRenderer extends JPanel implements TreeCellRenderer {

		private final CustomLabelCheckBox checkBox = new CustomLabelCheckBox(null);

		private final JLabel stopSignLabel = ComponentFactory.instance.createLabel(STOP_SIGN_ICON);

		UnsavedDataTreeRenderer() {
			setLayout(new BorderLayout());
			setOpaque(false);
			add(checkBox, BorderLayout.CENTER);
			add(stopSignLabel, BorderLayout.EAST);
		}

		@Override
		public Dimension getPreferredSize() {
			Dimension size = super.getPreferredSize();
			// Adds the icon width and a 5 pixel gap to the panel's own size, so each row keeps
			// room for the stop sign even while it is hidden.
			return new Dimension(size.width + STOP_SIGN_ICON.getIconWidth() + 5, size.height);
		}

		CustomLabelCheckBox getCheckBox() {
			return checkBox;
		}

		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf,
				int row, boolean hasFocus) {
			// Border and stop sign are reset first, because the same panel last painted another
			// row.
			checkBox.setBorder(null);
			stopSignLabel.setVisible(false);
			if (value instanceof UnsavedDataElement) {
				UnsavedDataElement element = (UnsavedDataElement) value;
				checkBox.setToggleControlVisible(true);
				checkBox.setSelected(element.getMarkedForSave());
				checkBox.setText(element.getVisibleName());
				checkBox.setIcon(element.getIcon());
				// The stop sign shows only for an element whose save item exists and reports that
				// it cannot be saved; an element without a save item shows none.
				stopSignLabel.setVisible(element.getSaveItem() != null && !element.getSaveItem().isSaveable());
				if (selected) {
					checkBox.setBorder(BorderFactory.createLineBorder((Color) UIManager.getDefaults().get("Tree.textForeground"))); //$NON-NLS-1$
				}
			} else {
				// Patient rows hide the toggle and show the patient's toString as text.
				checkBox.setToggleControlVisible(false);
				checkBox.setText(String.valueOf(value));
				checkBox.setIcon(null);
			}
			return this;
		}
	}
}
