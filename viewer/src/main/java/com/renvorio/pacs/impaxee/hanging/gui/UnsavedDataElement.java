/*
 * Pairs a save item factory with the save item it creates for one patient. The item is created
 * once, at construction, and kept. The factory also supplies the visible name used by toString.
 */
package com.renvorio.pacs.impaxee.hanging.gui;

import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.save.ISaveItem;
import com.renvorio.pacs.impaxee.save.ISaveItemFactory;

public class UnsavedDataElement {

	private ISaveItem saveItem;
	private ISaveItemFactory saveItemFactory;
	
	UnsavedDataElement(ISaveItemFactory saveItemFactory, IPatientRepresentation rep) {
		this.saveItemFactory = saveItemFactory;
		this.saveItem = saveItemFactory.newSaveItem(rep);
	}
	
	public ISaveItem getSaveItem() {
		return saveItem;
	}
	
	public ISaveItemFactory getSaveItemFactory() {
		return saveItemFactory;
	}
	
	@Override
	public String toString() {
		return "Unsaved item: " + saveItemFactory.getVisibleName(); //$NON-NLS-1$
	}
}
