/*
 * Shows unsaved data grouped by patient in a tree on the left, with the save component of the
 * chosen item on the right. The user can mark selectable items for saving. The dialog makes itself
 * the save manager of every save item, so those items can ask it to repaint the tree. On OK, each
 * marked selectable element that has a save item is saved and recorded in saveItems. Any failures
 * are listed in a yes/no question, and No turns the result into cancel. Cancel only hides the
 * dialog with the cancel result.
 */
package com.renvorio.pacs.impaxee.hanging.gui;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.renvorio.pacs.impaxee.hanging.model.PatientsUnsavedDataMapping;
import com.renvorio.pacs.impaxee.save.ISaveItem;
import com.renvorio.pacs.impaxee.save.ISaveItemFactory;
import com.renvorio.pacs.impaxee.save.ISaveManager;
import com.dordarex.gui.dialog.StandardDialog;
import com.dordarex.util.message.Message;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingConstants;

@SuppressWarnings("serial")
class UnsavedDataDialog extends StandardDialog implements ISaveManager {

	private JSplitPane splitPane;
	private JTree mainTree;
	PatientsUnsavedDataMapping unsavedData; 

	private final List<ISaveItem> saveItems;

	UnsavedDataDialog(Frame parent, PatientsUnsavedDataMapping unsavedData) {
		super(parent, Messages.getString("UnsavedDataDialog.Title")); //$NON-NLS-1$
		// The mapping must not be empty, because the tree setup reads row 1, which is the first
		// item under the first patient.
		assert unsavedData.size() > 0 : "no unsaved data passed, omitting save dialog"; //$NON-NLS-1$
		this.unsavedData = unsavedData;
		saveItems = new ArrayList<ISaveItem>();
		addOKButton(new OKAction());
		addCancelButton(new CancelAction());
		setContent(createMainPanel());
		pack();
		initLocation();
		// This runs last, after mainTree exists, because save items may call updateItems, which
		// repaints mainTree.
		registerSaveManager();
	}

	/**
	 * Changes all selectable items of the dialog model to the marked for save status passed as
	 * argument.  
	 */
	private void setModelMarkedForSaveStatus(boolean markedForSave) {
		// A plain UnsavedDataElement has no marked-for-save flag, so only selectable elements are
		// changed.
		for (UnsavedDataElement element : unsavedData.getAllUnsavedData()) {
			if (element instanceof UnsavedSelectableDataElement) {
				((UnsavedSelectableDataElement)element).setMarkedForSave(markedForSave);
			}
		}
	}

	private void registerSaveManager() {
		for (UnsavedDataElement element : unsavedData.getAllUnsavedData()) {
			if (element.getSaveItem() != null) {
				element.getSaveItem().setSaveManager(this);
			}
		}
	}

	private JPanel createMainPanel() {
		JPanel wholePanel = new JPanel(new BorderLayout());
		// splitPane is assigned before the tree is built, because createUnsavedDataTree calls
		// treeNodeButtonAction, which sets the right side of splitPane.
		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true);
		JPanel leftSide = new JPanel(new BorderLayout(5,5));
		mainTree = createUnsavedDataTree();
		leftSide.add(ComponentFactory.instance.createScrollPane(mainTree), BorderLayout.CENTER);
		
		JPanel selectionButtonPanel = new JPanel();
		JButton selectAll = ComponentFactory.instance.createButton(Messages.getString("SelectAll"));
		JButton deselectAll = ComponentFactory.instance.createButton(Messages.getString("DeselectAll"));
		selectAll.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setModelMarkedForSaveStatus(true);
				// The model is changed directly and no tree model events are fired, so the tree
				// must be revalidated and repainted to show the new check states.
				mainTree.revalidate();
				mainTree.repaint();
			}
		});
		deselectAll.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setModelMarkedForSaveStatus(false);
				mainTree.revalidate();
				mainTree.repaint();
			}
		});
		selectionButtonPanel.add(selectAll);
		selectionButtonPanel.add(deselectAll);
		leftSide.add(selectionButtonPanel, BorderLayout.SOUTH);
		
		splitPane.setLeftComponent(leftSide);
		wholePanel.add(splitPane);
		return wholePanel;
	}

	private JTree createUnsavedDataTree() {
		assert unsavedData != null : "no unsaved Data available"; //$NON-NLS-1$
		JTree result = new UnsavedDataTree(unsavedData, this);
		// Rows are expanded from the last to the first. Expanding a row inserts rows below it, and
		// going forward would shift the indices of rows not yet visited.
		for (int i = result.getRowCount() - 1; i >= 0; i--) {
			result.expandRow(i);
		}
		// The root is hidden, so row 0 is the first patient and row 1 is that patient's first
		// element. That element is shown on the right and selected at the start.
		treeNodeButtonAction((UnsavedDataElement) result.getPathForRow(1).getLastPathComponent());
		result.setSelectionPath(result.getPathForRow(1));
		return result;
	}

	/**
	 * The tree calls this after a check box toggle, and it does nothing.
	 */
	public void treeNodeToggleControlAction(UnsavedDataElement item) {
	}

	private JPanel createEmptyPanel() {
		JPanel result = new JPanel(new GridLayout(1, 1));
		JLabel noDataAvailable = new JLabel(Messages.getString("UnsavedDataDialog.NoData"));
		noDataAvailable.setHorizontalAlignment(SwingConstants.CENTER);
		result.add(noDataAvailable);
		return result;
	}

	/**
	 * A null item, or an item without a save item, shows the centred no-data label instead of a
	 * save component.
	 */
	public void treeNodeButtonAction(UnsavedDataElement item) {
		Component rightSide;
		if (item != null && item.getSaveItem() != null) {
			rightSide = item.getSaveItem().getComponent();
		} else {
			rightSide = createEmptyPanel();
		}
		splitPane.setRightComponent(rightSide);
	}

	// implemented SaveManager methods:
	@Override
	public void updateItems() {
		// Repainting makes the renderer read each element's current mark and saveability again.
		mainTree.revalidate();
		mainTree.repaint();
	}

	@Override
	public Component getComponent() {
		return this;
	}

	// -----------------------------------------------------------------

	Iterable<ISaveItem> getSaveItems() {
		// Only OKAction fills this, so the list stays empty after Cancel.
		return saveItems;
	}

	private class CancelAction extends AbstractAction {

		public CancelAction() {
			putValue(SHORT_DESCRIPTION, Messages.getString("UnsavedDataDialog.CancelTooltip"));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			setVisible(false);
			setDialogResult(JOptionPane.CANCEL_OPTION);
		}
	}

	private class OKAction extends AbstractAction {

		public OKAction() {
			putValue(SHORT_DESCRIPTION, Messages.getString("UnsavedDataDialog.OKTooltip"));	//$NON-NLS-1$ 
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Collects the factories of the saves that failed, so the question can name them by
			// their visible names.
			List<ISaveItemFactory> failedItems = new ArrayList<ISaveItemFactory>();
			
			for (UnsavedDataElement element : unsavedData.getAllUnsavedData()) {
				if (element instanceof UnsavedSelectableDataElement) {
					UnsavedSelectableDataElement saveElement = (UnsavedSelectableDataElement)element;
					if (saveElement.getMarkedForSave() && saveElement.getSaveItem() != null) {
						// The item is added before it is saved, so saveItems also holds items
						// whose save failed.
						saveItems.add(saveElement.getSaveItem());
						// Save. If an error occurs, store the factory to display an error message to the user later:
						if (!saveElement.getSaveItem().save(false)) {
							failedItems.add(saveElement.getSaveItemFactory());
						}
					}
				}
			}
			// If there are save errors, the user should have the possibility to cancel the save operation:
			int dialogResult = JOptionPane.OK_OPTION;
			if (failedItems.size() > 0) {
				// The question is shown while SaveFailedDialog is being constructed. No turns the
				// result into cancel, and any other answer keeps OK.
				if (new SaveFailedDialog(failedItems).getDialogResult() == JOptionPane.NO_OPTION) {
					dialogResult = JOptionPane.CANCEL_OPTION;
				}
			}
			setDialogResult(dialogResult);
			setVisible(false);
		}
	}

	private static class SaveFailedDialog {
		
		private List<ISaveItemFactory> failedItems;
		private int dialogResult;
		
		public SaveFailedDialog(List<ISaveItemFactory> failedItems) {
			this.failedItems = failedItems;
			// Message.yesNo runs here, so creating the object asks the question and stores the
			// answer.
			dialogResult = Message.yesNo(createDialogPanel());
		}
		
		public int getDialogResult() {
			return dialogResult;
		}

		private JPanel createDialogPanel() {
			JPanel panel = new JPanel();
			panel.setLayout(new BorderLayout(0, 10));
			DefaultListModel errorListModel = new DefaultListModel();
            for (ISaveItemFactory failedItem : failedItems) {
                // Names come from the factories, so two failures from the same factory list its
                // name twice.
                errorListModel.addElement(failedItem.getVisibleName());
            }
			JList failsList = new JList(errorListModel);
			JScrollPane failsScrollPane = ComponentFactory.instance.createScrollPane(failsList);
			failsScrollPane.setBorder(ComponentFactory.instance.createTitledBorder(
					Messages.getString("UnsavedDataDialog.ErrorDescriptionText")));
			// Only the width is fixed, scaled from 300, and the list's own preferred height is
			// kept.
			failsScrollPane.setPreferredSize(ComponentFactory.instance.scaleDimension(300, failsScrollPane.getPreferredSize().height));
			JLabel failsLabel = new JLabel(Messages.getString("UnsavedDataDialog.ErrorQuestionText"));  //$NON-NLS-1$
			panel.add(failsScrollPane, BorderLayout.NORTH);
			panel.add(failsLabel, BorderLayout.CENTER);
			return panel;
		}
	}
}
