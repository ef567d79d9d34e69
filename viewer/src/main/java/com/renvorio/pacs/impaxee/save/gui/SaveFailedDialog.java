/*
 * Asks the user a yes/no question above a scrollable list of the visible names of the items whose
 * save failed. The question is shown from the constructor, and the answer is kept for
 * getDialogResult.
 */
package com.renvorio.pacs.impaxee.save.gui;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.renvorio.pacs.impaxee.save.IGUIElement;
import com.dordarex.util.message.Message;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class SaveFailedDialog
{

	private final List<? extends IGUIElement> failedItems;
	private int dialogResult;

	SaveFailedDialog(List<? extends IGUIElement> failedItems)
	{
		this.failedItems = failedItems;
		// The panel is built only after failedItems is assigned, because createDialogPanel reads
		// that list.
		dialogResult = Message.yesNo(createDialogPanel());
	}

	/**
	 * @return Message#YES if ok, Message#NO otherwise
	 */
	public int getDialogResult()
	{
		return dialogResult;
	}

	private JPanel createDialogPanel()
	{
		JPanel retPanel = new JPanel();
		retPanel.setLayout(new BorderLayout(0, 10));

		DefaultListModel<String> model = new DefaultListModel<>();
		for (IGUIElement item : failedItems)
		{
			model.addElement(item.getVisibleName());
		}

		JList<String> itemList = new JList<>(model);
		JScrollPane pane = ComponentFactory.instance.createScrollPane(itemList);
		pane.setBorder(
				ComponentFactory.instance.createTitledBorder(Messages.getString("UnsavedDataDialog.ErrorDescriptionText"))); //$NON-NLS-1$
		// Keeps the list's natural height but sets its width to 300, scaled by ComponentFactory.
		pane.setPreferredSize(
				ComponentFactory.instance.scaleDimension(300, (int) pane.getPreferredSize().getHeight()));

		JLabel question = new JLabel(Messages.getString("UnsavedDataDialog.ErrorQuestionText")); //$NON-NLS-1$

		// The list goes at the top and the question label below it.
		retPanel.add(pane, BorderLayout.NORTH);
		retPanel.add(question, BorderLayout.CENTER);

		return retPanel;
	}
}
