package com.renvorio.pacs.impaxee.gui.selection;

import java.util.List;

/**
 * What a {@link SelectionDialog} offers and what it does with the items the user checks.
 *
 * @param <T> the kind of item, e.g. a study or a display set
 */
public interface ISelectionDialogConfigurator<T> {

	/**
	 * The heading above the loaded item.
	 */
	String getLoadedDataTitle();

	/**
	 * The heading above the items that may be added.
	 */
	String getAdditionalDataTitle();

	/**
	 * The caption of the button that confirms the selection.
	 */
	String getTitle();

	String getToolTip();

	/**
	 * Acts on the checked items.
	 *
	 * @return whether the dialog may close
	 */
	boolean confirmSelection(List<T> selectedData);

	T getLoadedData();

	List<T> getAdditionalData();

	/**
	 * The text of the item's check box.
	 */
	String getLabel(T data);
}
