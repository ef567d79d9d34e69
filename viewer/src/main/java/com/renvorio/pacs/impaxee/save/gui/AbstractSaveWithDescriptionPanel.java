/*
 * Base panel for a save item that shows a labelled description field of at most 64 characters. The
 * field is prefilled with the user name, a timestamp and any extra suffixes. Subclasses read the
 * edited text through getDescription, and classes in the package can attach an action to the
 * field, which a text field fires when Enter is pressed.
 */
package com.renvorio.pacs.impaxee.save.gui;

import com.renvorio.pacs.base.util.DateTimeUtils;
import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.User;
import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.renvorio.pacs.impaxee.gui.LimitedPlainDocument;
import com.renvorio.pacs.impaxee.save.ISaveItem;
import com.renvorio.pacs.impaxee.save.ISaveManager;
import com.renvorio.pacs.listtext.swingx.util.SwingUtilities2;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Date;

import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;

import org.apache.commons.lang3.StringUtils;

/**
 * AbstractSaveWithDescriptionPanel is a default panel with a description
 */
public abstract class AbstractSaveWithDescriptionPanel extends JPanel implements ISaveItem
{
	/** maximum size of description text */
	private static final int MAXIMUM_DESCRIPTION_LENGTH = 64;

	/**
	 * Read once when the class loads; when true, default descriptions leave out the timestamp so
	 * they stay the same from run to run.
	 */
	private static final boolean IS_AUTOMATED_TESTING = Product.isRunningAutoTests();

	private JTextField tfDescription;

	protected AbstractSaveWithDescriptionPanel()
	{
		this(null);
	}

	/**
	 * Creates the panel with a description text field.
	 *
	 * @param widthTextField
	 *            width of description text field
	 */
	protected AbstractSaveWithDescriptionPanel(Integer widthTextField)
	{
		// The BorderLayout set here is what lets createComponents place the content at NORTH.
		super(new BorderLayout());

		createComponents(widthTextField);
	}

	void setAction(Action action)
	{
		tfDescription.setAction(action);
	}

	public final void setDescription(String description)
	{
		tfDescription.setText(description);
	}

	protected String getDescription()
	{
		return tfDescription.getText();
	}

	private void createComponents(Integer widthTextField)
	{
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

		Border emptyBorder = SwingUtilities2.createEmptyBorder(10);

		JPanel labelPanel = new JPanel(new BorderLayout(10, 0));
		labelPanel.setBorder(emptyBorder);
		panel.add(labelPanel);

		JPanel descPanel = new JPanel(new BorderLayout(10, 0));
		descPanel.setBorder(emptyBorder);
		panel.add(descPanel);

		tfDescription = ComponentFactory.instance.createTextField(widthTextField);
		// The limited document is installed before the default text is set;
		// createDefaultDescription already keeps that text within the same 64 characters.
		tfDescription.setDocument(new LimitedPlainDocument(MAXIMUM_DESCRIPTION_LENGTH));
		tfDescription.setText(createDefaultDescription());

		descPanel.add(ComponentFactory.instance.createLabel(Messages.getString("AbstractSavePanel.Description") + ":"), //$NON-NLS-1$ //$NON-NLS-2$
				BorderLayout.WEST);
		descPanel.add(tfDescription, BorderLayout.CENTER);

		add(panel, BorderLayout.NORTH);

	}

	/**
	 * Builds the user name, then a space and the current date-time unless auto tests are running,
	 * then each suffix after a space. StringUtils.abbreviate cuts anything over 64 characters to
	 * 61 plus "...", so a 70-character string becomes 64 characters ending in the ellipsis.
	 */
	public static String createDefaultDescription(String...additionalComponents)
	{
		StringBuilder description = new StringBuilder(User.getUserName());
		if (!IS_AUTOMATED_TESTING)
		{
			description.append(' ').append(DateTimeUtils.dateTime2String(new Date()));
		}

		for (String suffix : additionalComponents) {
			description.append(' ').append(suffix);
		}
		return StringUtils.abbreviate(description.toString(), MAXIMUM_DESCRIPTION_LENGTH);
	}

	@Override
	public Component getComponent()
	{
		return this;
	}

	/**
	 * Does nothing: this panel makes no use of the save manager.
	 */
	@Override
	public void setSaveManager(ISaveManager saveManager)
	{
	}
}
