/*
 * Tree view for the unsaved data dialog. The hidden root is the mapping, with one node per patient
 * key and that patient's unsaved data elements as leaves. The model reads the mapping live and
 * fires no change events, so after changes the callers revalidate and repaint. A single renderer
 * draws every row as a check box followed by a stop-sign icon. The mouse listener uses the check
 * box's toggle width to tell a click on the toggle, which flips the mark, from a click on the
 * label, which shows the item in the dialog.
 */
package com.renvorio.pacs.impaxee.hanging.gui;

import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.hanging.model.PatientsUnsavedDataMapping;
import com.dordarex.gui.util.TIcon;
import com.dordarex.gui.util.togglebutton.CustomLabelCheckBox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Vector;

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

@SuppressWarnings("serial")
class UnsavedDataTree extends JTree {

	private static final Icon stopSignIcon = new TIcon("/icons/stopp.gif");  //$NON-NLS-1$
	
	private UnsavedDataDialog dialog;
	
	UnsavedDataTree(PatientsUnsavedDataMapping model, UnsavedDataDialog dialog) {
		// store data structures
		setModel(new UnsavedDataTreeModel(model));
		// With single selection, at most one element is shown on the dialog's right side.
		getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

		// gui settings
		setRootVisible(false);
		// The root is hidden, so handles are needed to expand and collapse the patient nodes.
		setShowsRootHandles(true);
		setCellRenderer(new UnsavedDataTreeRenderer());
		addMouseListener(new NodeSelectionListener(this));
		
		this.dialog = dialog;
	}

	private class NodeSelectionListener extends MouseAdapter {

		private JTree tree;

		public NodeSelectionListener(JTree tree) {
			this.tree = tree;
		}

		@Override
		public void mouseClicked(MouseEvent e) {
			super.mouseClicked(e);
			int x = e.getX();
			int y = e.getY();
			// Returns null for clicks outside every row, and such clicks are ignored.
			TreePath selPath = tree.getPathForLocation(x, y);
			if (selPath != null) {
				Object leaf = selPath.getLastPathComponent();
				if (leaf instanceof UnsavedDataElement) {
					UnsavedDataElement item = (UnsavedDataElement)leaf;

					// if the click was on the marked for save toggle button, toggle the marked for save status
					UnsavedDataTreeRenderer renderer = (UnsavedDataTreeRenderer)tree.getCellRenderer();
					CustomLabelCheckBox checkBox = renderer.getCheckBox();
					Rectangle nodeRect = tree.getPathBounds(selPath);
					// For example, a row starting at x=20 with a toggle width of 16 flips the mark
					// for clicks at x 20 to 35. Clicks from 36 up to the row's right edge count as
					// label clicks.
					if (item instanceof UnsavedSelectableDataElement && x >= nodeRect.x && x < nodeRect.x + checkBox.getToggleControlWidth()) {
						UnsavedSelectableDataElement selectableItem = (UnsavedSelectableDataElement)item;
						selectableItem.setMarkedForSave(!selectableItem.getMarkedForSave());
						tree.revalidate();
						tree.repaint();
						dialog.treeNodeToggleControlAction(selectableItem);
					}
					// if the click was on the label, update the displayed node:
					else if (x >= nodeRect.x + checkBox.getToggleControlWidth() && x < nodeRect.x + nodeRect.getWidth()) {
						// The item is shown only when the current selection path is the same
						// object as the clicked path; otherwise the right side is cleared.
						if (tree.getSelectionPath() == selPath) {
							dialog.treeNodeButtonAction(item);
						} 
						else {
							dialog.treeNodeButtonAction(null);
						}
					}
				}
				else {
					// A click on a patient row clears the right side.
					dialog.treeNodeButtonAction(null);
				}
			}
		}
	}
	
	private static class UnsavedDataTreeModel implements TreeModel {

		private PatientsUnsavedDataMapping unsavedData;
		private Vector<TreeModelListener> treeModelListeners = new Vector<TreeModelListener>();

		public UnsavedDataTreeModel(PatientsUnsavedDataMapping unsavedData) {
			this.unsavedData = unsavedData;
		}

		@Override
		public void addTreeModelListener(TreeModelListener l) {
			treeModelListeners.add(l);
		}

		// ---------------------------------
		// tree model implementations:

		@Override
		public Object getChild(Object parent, int index) {
			Object result = null;
			if (parent instanceof PatientsUnsavedDataMapping) {
				// Patient order follows the iteration order of the mapping's keySet, which is
				// copied to an array on every call.
				result = ((PatientsUnsavedDataMapping)parent).keySet().toArray()[index];
			} else if (parent instanceof IPatientRepresentation) {
				IPatientRepresentation patient = (IPatientRepresentation) parent;
				List<UnsavedDataElement> patientelements = unsavedData.get(patient);
				result = patientelements.get(index);
			}
			return result;
		}

		@Override
		public int getChildCount(Object parent) {
			int result = 0;
			if (parent instanceof PatientsUnsavedDataMapping) {
				result = ((PatientsUnsavedDataMapping) parent).size();
			} else if (parent instanceof IPatientRepresentation) {
				IPatientRepresentation patient = (IPatientRepresentation) parent;
				result = unsavedData.get(patient).size();
			}
			return result;
		}

		@Override
		public int getIndexOfChild(Object parent, Object child) {
			// Treats the parent as a patient and returns the child's position in that patient's
			// element list, or -1 if the child is absent.
			IPatientRepresentation patient = (IPatientRepresentation)parent;
			List<UnsavedDataElement> patientElements = unsavedData.get(patient);
			return patientElements.indexOf(child);
		}

		@Override
		public Object getRoot() {
			return unsavedData;
		}

		@Override
		public boolean isLeaf(Object node) {
			// Patient nodes are never leaves, so they keep an expand handle even when their list
			// is empty.
			return node instanceof UnsavedDataElement;
		}

		@Override
		public void removeTreeModelListener(TreeModelListener l) {
			treeModelListeners.removeElement(l);
		}

		@Override
		public void valueForPathChanged(TreePath path, Object newValue) {
			// nothing yet
		}

	}

	private static class UnsavedDataTreeRenderer extends JPanel implements TreeCellRenderer {

		private CustomLabelCheckBox checkBox;
		private JLabel stopSignLabel;
		
		public UnsavedDataTreeRenderer() {
			stopSignLabel = ComponentFactory.instance.createLabel(stopSignIcon);
			setLayout(new BorderLayout());
			// Not opaque, so the tree's own background shows behind every row.
			setOpaque(false);
			this.checkBox = new CustomLabelCheckBox(null);
			add(checkBox, BorderLayout.CENTER);
			add(stopSignLabel, BorderLayout.EAST);
		}

		@Override
		public Dimension getPreferredSize() {
			Dimension preferredSize = super.getPreferredSize();
			// Adds the stop-sign icon's width plus 5, so a 16-pixel-wide icon widens each cell by
			// 21.
			return new Dimension(preferredSize.width + stopSignIcon.getIconWidth() + 5, preferredSize.height);
		}

		public CustomLabelCheckBox getCheckBox() {
			return checkBox;
		}

		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
				boolean leaf, int row, boolean hasFocus) {
			// One component is reused for every row, so each branch must reset every property it
			// uses: text, icon, toggle, border and stop sign.
			if (value instanceof IPatientRepresentation) {
				IPatientRepresentation patient = (IPatientRepresentation)value;
				checkBox.setText(patient.toString());
				checkBox.setIcon(null);
				checkBox.setToggleControlVisible(false);
				checkBox.setBorder(null);
				stopSignLabel.setVisible(false);
			} else if (value instanceof UnsavedDataElement) {
				UnsavedDataElement item = (UnsavedDataElement)value;
				// The toggle is hidden first and shown again only for selectable elements, so a
				// toggle from an earlier row never carries over.
				checkBox.setToggleControlVisible(false);
				if (value instanceof UnsavedSelectableDataElement) {
					UnsavedSelectableDataElement selectableItem = (UnsavedSelectableDataElement)value;
					checkBox.setToggleControlVisible(true);
					checkBox.setSelected(selectableItem.getMarkedForSave());
				}
				checkBox.setText(item.getSaveItemFactory().getVisibleName());
				checkBox.setIcon(item.getSaveItemFactory().getIcon());
				// The stop sign appears only when the element has a save item that reports it is
				// not saveable.
				if (item.getSaveItem() != null && !item.getSaveItem().isSaveable()) {
					stopSignLabel.setVisible(true);
				} else {
					stopSignLabel.setVisible(false);
				}
				// The selected element gets a line border in the tree text colour, because
				// setOpaque(false) gives it no highlight background.
				if (selected) {
					checkBox.setBorder(BorderFactory.createLineBorder((Color) UIManager.getDefaults().get(
							"Tree.textForeground"))); //$NON-NLS-1$
				} else {
					checkBox.setBorder(null);
				}
			}
			return this;
		}
	}
}
