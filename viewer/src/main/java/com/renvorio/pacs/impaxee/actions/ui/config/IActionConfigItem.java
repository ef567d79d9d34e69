package com.renvorio.pacs.impaxee.actions.ui.config;

import com.renvorio.pacs.impaxee.actions.PAction;

/**
 * An entry of an action configuration list.
 */
public interface IActionConfigItem {

	PAction getAction();
}
