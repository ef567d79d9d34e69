/*
 * Wraps one unsaved item. It creates its save item once from the given factory and patient
 * representation, takes its name, icon, type and log text from the factory, and holds the
 * marked-for-save flag that the dialog toggles.
 */
package com.renvorio.pacs.impaxee.save.gui;

import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.save.ISaveItem;
import com.renvorio.pacs.impaxee.save.ISaveItemFactory;
import com.renvorio.pacs.impaxee.save.IUnsavedDataElement;
import com.renvorio.pacs.impaxee.save.UnsavedDataTypes;

import javax.swing.Icon;

public class UnsavedDataElement implements IUnsavedDataElement
{
	private ISaveItem saveItem;
	private ISaveItemFactory saveItemFactory;

	private boolean markedForSave;

	public UnsavedDataElement(ISaveItemFactory saveItemFactory, IPatientRepresentation pr)
	{
		this.saveItemFactory = saveItemFactory;
		// The dialog treats a null save item as nothing to edit or save.
		this.saveItem = saveItemFactory.newSaveItem(pr);

		// New elements start marked, so everything is saved unless the user unmarks it.
		this.markedForSave = true;
	}

	public ISaveItem getSaveItem()
	{
		return saveItem;
	}

	@Override
	public String getVisibleName()
	{
		return saveItemFactory.getVisibleName();
	}

	@Override
	public Icon getIcon()
	{
		return saveItemFactory.getIcon();
	}

	@Override
	public UnsavedDataTypes getType()
	{
		return saveItemFactory.getType();
	}

	/**
	 * @return true, if the item is marked for save
	 */
	public boolean getMarkedForSave()
	{
		return markedForSave;
	}

	/**
	 * to mark this item for save
	 */
	public void setMarkedForSave(boolean isMarkedForSave)
	{
		markedForSave = isMarkedForSave;
	}

	@Override
	public String toString()
	{
		return "Unsaved item: " + saveItemFactory.toLoggingString();
	}
}
