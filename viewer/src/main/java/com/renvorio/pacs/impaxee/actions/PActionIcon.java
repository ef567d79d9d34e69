package com.renvorio.pacs.impaxee.actions;

import javax.swing.Icon;

/**
 * The icons of an action, small or large.
 */
public interface PActionIcon {

	Icon getIcon(boolean small);

	Icon getPopupIcon(boolean small);

	Icon getDisabledIcon(boolean small);
}
