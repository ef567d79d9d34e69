package com.renvorio.pacs.impaxee.actions;

import java.util.List;

/**
 * Gives the registry a set of data actions.
 */
public interface PDataActionProvider {

	List<PDataAction> getDataActions();
}
