package com.renvorio.pacs.impaxee.gui.selection;

import com.dordarex.gui.dialog.StandardDialog;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * A modal dialog to choose items: the loaded one, checked, and those that may be added, each with a
 * check box. The confirming button hands the checked items to the configurator and closes the
 * dialog only when it agrees. Cancel, Escape and the window's close button send WINDOW_CLOSING, so
 * the window listeners learn of every cancellation.
 */
public class SelectionDialog<T> extends StandardDialog {

	private static final long serialVersionUID = 1L;

	private final Map<JCheckBox, T> checkBoxes = new LinkedHashMap<JCheckBox, T>();

	public SelectionDialog(Frame owner, String title, ISelectionDialogConfigurator<T> configurator) {
		super(owner, title);
		JPanel content = new JPanel();
		content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
		content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		content.add(new JLabel(configurator.getLoadedDataTitle()));
		addCheckBox(content, configurator, configurator.getLoadedData(), true);
		content.add(new JLabel(configurator.getAdditionalDataTitle()));
		for (T data : configurator.getAdditionalData()) {
			addCheckBox(content, configurator, data, false);
		}
		setContent(content);

		Action confirm = new AbstractAction(configurator.getTitle()) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				List<T> selected = checkBoxes.keySet().stream().filter(JCheckBox::isSelected).map(checkBoxes::get).collect(Collectors.toList());
				if (configurator.confirmSelection(selected)) {
					setDialogResult(JOptionPane.OK_OPTION);
					dispose();
				}
			}
		};
		confirm.putValue(Action.SHORT_DESCRIPTION, configurator.getToolTip());
		addOKButton(confirm);
		Action cancel = new AbstractAction(UIManager.getString("OptionPane.cancelButtonText")) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				dispatchEvent(new WindowEvent(SelectionDialog.this, WindowEvent.WINDOW_CLOSING));
			}
		};
		addCancelButton(cancel);
		((JComponent) getContentPane()).getActionMap().put("escape_action", cancel);
		pack();
	}

	private void addCheckBox(JPanel content, ISelectionDialogConfigurator<T> configurator, T data, boolean selected) {
		JCheckBox checkBox = new JCheckBox(configurator.getLabel(data), selected);
		checkBoxes.put(checkBox, data);
		content.add(checkBox);
	}
}
