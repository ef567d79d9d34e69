/*
 * Dialog that shows unsaved elements as a tree on the left and, on the right, the component of the
 * chosen element's save item. It registers itself as the save manager of every save item. OK saves
 * each element that is marked for save, in sorted order, and records the attempted and failed ones
 * for the caller; Cancel only sets the cancel result. The marks are stored on the elements, so
 * they carry over between showOnScreen calls.
 */
package com.renvorio.pacs.impaxee.save.gui;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.renvorio.pacs.impaxee.save.ISaveManager;
import com.renvorio.pacs.impaxee.save.IUnsavedDataMap;
import com.renvorio.pacs.listtext.swingx.util.message.ISelectionMessage;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.gui.dialog.StandardDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.tree.TreeModel;

/**
 *
 * holds unsaved data given on instantiation<br>
 * displays the unsaved Data
 * <p>
 * NOTE: this version does not reset the latest selection between
 * two consecutive calls of showOnScreen().
 *
 */
class UnsavedDataDialog extends StandardDialog
	implements ISaveManager, ISelectionMessage
{
	private static final ALogger LOGGER = ALogger.getLogger(UnsavedDataDialog.class);


	private JSplitPane splitPane;
	private JTree mainTree;

	/**
	 * the unsaved data informations
	 */
	final IUnsavedDataMap unsavedData ;

	/**
	 * items which were marked for save, filled after OK was pressed
	 */
	private final List<UnsavedDataElement> selectedItems;
	/**
	 * items which failed to save
	 */
	private final List<UnsavedDataElement> failedItems;



	/**
	 * invoked with data containing at least one element
	 */
	UnsavedDataDialog (Frame parent, IUnsavedDataMap unsavedData)
	{
		super(parent,Messages.getString("UnsavedDataDialog.Title"));

		// Checked only when assertions are enabled; createUnsavedDataTree reads row 1 of the tree,
		// which depends on this data.
		assert unsavedData.size() > 0 : "no unsaved data passed, omitting save dialog";

		this.unsavedData = unsavedData;

		this.selectedItems = new ArrayList<>();
		this.failedItems = new ArrayList<>();

		// The buttons and content are set before pack so the dialog sizes to fit them. The save
		// managers are registered last, once mainTree exists, because updateItems uses it.
		addOKButton(new OKAction());
		addCancelButton(new CancelAction());

		setContent(createMainPanel());
		pack();

		initLocation();

		registerSaveManager();
	}

	/**
	 * marks any item for save
	 */
	public void selectAll()
	{
		// Sets the mark on every element, then repaints the tree so it shows the new marks.
		selectAll(true);
	}

	private void selectAll(boolean isSelected)
	{
		// propagate selection of model
		setModelMarkedForSaveStatus(isSelected);

		updateItems();
	}

	/**
	 * marks no item for save
	 */
	public void selectNone()
	{
		selectAll(false);
	}

	/**
	 * marks specified items for save
	 */
	public void select(BitSet selection)
	{
		// Bit i of selection sets the mark of element i in getAllUnsavedData order, and clear bits
		// unmark. For example, bits {0,2} with three elements mark the first and third and unmark
		// the second. The tree is not repainted here.
		List<UnsavedDataElement> elements = unsavedData.getAllUnsavedData();
		for( int i = 0, anz=elements.size(); i < anz; ++i)
		{
			UnsavedDataElement elem = elements.get(i);
			elem.setMarkedForSave(selection.get(i));
		}
	}

	private void setModelMarkedForSaveStatus(boolean status)
	{
		for ( UnsavedDataElement unsavedDataElement : unsavedData.getAllUnsavedData() )
		{
			unsavedDataElement.setMarkedForSave(status);
		}
	}

	/**
	 * register save manager with all save items
	 */
	private void registerSaveManager()
	{

		// Elements without a save item are skipped here; when chosen in the tree, they show the
		// empty panel instead.
		for( UnsavedDataElement element : unsavedData.getAllUnsavedData())
		{
			if( element.getSaveItem() != null )
			{
				element.getSaveItem().setSaveManager(UnsavedDataDialog.this);
			}
		}
	}

	private JPanel createMainPanel()
	{
		JPanel retPanel = new JPanel(new BorderLayout());

		// splitPane is assigned before the tree is built, because createUnsavedDataTree calls
		// treeNodeButtonAction, which fills its right side.
		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,true);

		JPanel leftPanel = new JPanel(new BorderLayout(5,5));
		mainTree = createUnsavedDataTree();
		JScrollPane p = ComponentFactory.instance.createScrollPane(mainTree);

		leftPanel.add(p,BorderLayout.CENTER);

		JPanel p2 = new JPanel();

		JButton selectAllButton = ComponentFactory.instance.createButton(Messages.getString("SelectAll")); //$NON-NLS-1$
		JButton selectNoneButton = ComponentFactory.instance.createButton(Messages.getString("DeselectAll")); //$NON-NLS-1$

		selectAllButton.addActionListener( e -> UnsavedDataDialog.this.selectAll() );
		selectNoneButton.addActionListener( e -> UnsavedDataDialog.this.selectNone() );

		p2.add(selectAllButton);
		p2.add(selectNoneButton);


		leftPanel.add(p2,BorderLayout.SOUTH);


		splitPane.setLeftComponent(leftPanel);
		retPanel.add(splitPane);

		return retPanel;
	}

	private JTree createUnsavedDataTree()
	{
		assert unsavedData != null : "no unsaved Data available";

		UnsavedDataTree tree =
			new UnsavedDataTree(unsavedData,this);

		// Expanding from the last row upwards means rows inserted below an expanded row never
		// shift the indices still to be visited, so every row present at the start is expanded
		// once.
		for( int i = tree.getRowCount()-1; i >= 0; --i)
		{
			tree.expandRow(i);
		}

		// Row 1 is shown on the right and selected at start; the cast requires that node to be an
		// UnsavedDataElement.
		treeNodeButtonAction((UnsavedDataElement)tree.getPathForRow(1).getLastPathComponent());
		tree.setSelectionPath(tree.getPathForRow(1));

		return tree;
	}

	public void treeNodeToggleControlAction(UnsavedDataElement node)
	{
	}

	private JPanel createEmptyPanel()
	{
		JPanel panel = new JPanel(new GridLayout(1,1));
		JLabel label = new JLabel(Messages.getString("UnsavedDataDialog.NoData")); //$NON-NLS-1$
		label.setHorizontalAlignment(JLabel.CENTER);
		panel.add(label);
		return panel;
	}

	public void treeNodeButtonAction(UnsavedDataElement node)
	{
		Component saveItemComponent;
		// A null node, or an element without a save item, gets a centred no-data label instead of
		// an editor.
		if (node == null || node.getSaveItem() == null)
		{
			saveItemComponent = createEmptyPanel();
		}
		else
		{
			saveItemComponent = node.getSaveItem().getComponent();
		}
		splitPane.setRightComponent(saveItemComponent);
	}

	@Override
	public void updateItems()
	{
		mainTree.revalidate();
		mainTree.repaint();
	}

	public void confirmSelection()
	{
		// An element is saved only when it is both marked and has a save item; otherwise it is
		// just logged as discarded. If save(false) returns false, the element goes into
		// failedItems as well as selectedItems. The result is YES even when some saves failed.
		for(UnsavedDataElement selectableDataElement : unsavedData.getAllSortedUnsavedData())
		{
			if(selectableDataElement.getMarkedForSave() && selectableDataElement.getSaveItem() != null)
			{
				LOGGER.debug("Manually saving {}", selectableDataElement);
				selectedItems.add(selectableDataElement);

				if(!selectableDataElement.getSaveItem().save(false))
				{
					failedItems.add(selectableDataElement);
				}
			}
			else
			{
				LOGGER.debug("Manually discarding {}", selectableDataElement);
			}

		}
		setDialogResult(JOptionPane.YES_OPTION);
	}

	public void abortSelection()
	{
		setDialogResult(JOptionPane.CANCEL_OPTION);

	}

	// private helper classes
	private class OKAction extends AbstractAction
	{
		public OKAction()
		{
			putValue(SHORT_DESCRIPTION,Messages.getString("UnsavedDataDialog.OKTooltip")); //$NON-NLS-1$
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			// Saving runs before the dialog is hidden, so both lists are already filled when it
			// closes.
			UnsavedDataDialog.this.confirmSelection();
			UnsavedDataDialog.this.setVisible(false);
		}
	}

	private class CancelAction extends AbstractAction
	{
		public CancelAction()
		{
			putValue(SHORT_DESCRIPTION,Messages.getString("UnsavedDataDialog.CancelTooltip")); //$NON-NLS-1$
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			UnsavedDataDialog.this.abortSelection();
			UnsavedDataDialog.this.setVisible(false);
		}
	}

	@Override
	public Component getComponent()
	{
		return this;
	}

	List<UnsavedDataElement> getSelectedItems()
	{
		// Returns the same list that confirmSelection fills, not a copy.
		return selectedItems;
	}

	List<UnsavedDataElement> getFailedItems()
	{
		return failedItems;
	}

	/**
	 * shows dialog on screen
	 */
	public void showOnScreen()
	{
		setVisible(true);
	}

	/**
	 * Converts the data on this dialog into a string for logging.
	 * Note: the data is taken from the tree model, so be careful calling this method at unwanted points.
	 *
	 * @return the string to log
	 */
	public String toLoggingString()
	{
		// Walks the tree model as root, then patients, then elements, and marks the ones to be
		// saved with X. For one patient with two elements, one of them marked, this gives the
		// header line, then "* patient", "\t[X] Unsaved item: ..." and "\t[ ] Unsaved item: ...".
		StringBuilder result = new StringBuilder();

		TreeModel model = mainTree.getModel();
		Object root = model.getRoot();
		int patientCount = model.getChildCount(root);
		result.append("Unsaved data for ").append(patientCount).append(" patient(s):\n");

		for (int patientIndex = 0; patientIndex < patientCount; ++patientIndex)
		{
			Object patient = model.getChild(root, patientIndex);

			result.append("* ").append(patient).append('\n');
			int dataCount = model.getChildCount(patient);
			for (int dataIndex = 0; dataIndex < dataCount; ++dataIndex)
			{
				UnsavedDataElement unsavedDataElement = (UnsavedDataElement) model.getChild(patient, dataIndex);
				result.append("\t[")
						.append(unsavedDataElement.getMarkedForSave() ? 'X' : ' ')
						.append("] ")
						.append(unsavedDataElement)
						.append('\n');
			}
		}

		return result.toString();
	}


}
