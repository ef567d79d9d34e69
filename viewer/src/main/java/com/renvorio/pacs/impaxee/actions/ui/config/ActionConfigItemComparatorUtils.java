/*
 * Orders action configuration items by their actions. Separator actions come before all others,
 * then actions sort by configuration text without regard to case, and actions with missing text go
 * last. Both comparators are stateless shared instances.
 */
package com.renvorio.pacs.impaxee.actions.ui.config;

import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.ui.ActionUIUtilities;
import com.renvorio.pacs.listtext.swingx.controls.CaseInsensitiveComparator;

import java.util.Comparator;

public class ActionConfigItemComparatorUtils {

	private static final Comparator<PAction> ACTION_COMPARATOR = new PActionComparator();
	private static final Comparator<IActionConfigItem> ACTION_CONFIG_ITEM_COMPARATOR = new ActionConfigItemComparator();

	public static Comparator<PAction> getActionComparator() {
		return ACTION_COMPARATOR;
	}

	public static Comparator<IActionConfigItem> getActionConfigItemComparator() {
		return ACTION_CONFIG_ITEM_COMPARATOR;
	}

	private static class ActionConfigItemComparator implements Comparator<IActionConfigItem> {
		@Override
		public int compare(IActionConfigItem o1, IActionConfigItem o2) {
			// Items are ordered only by their actions, so two items with equal actions compare as
			// 0 whatever else they hold.
			return ACTION_COMPARATOR.compare(o1.getAction(), o2.getAction());
		}
	}

	private static class PActionComparator implements Comparator<PAction> {
		@Override
		public int compare(PAction action1, PAction action2) {
			boolean isSpecialAction1 = isSpecialAction(action1);
			boolean isSpecialAction2 = isSpecialAction(action2);

			// special actions (separator) first
			int result = Boolean.compare(isSpecialAction2, isSpecialAction1);
			if (result != 0) {
				return result;
			}

			String text1 = ActionUIUtilities.getActionConfigText(action1);
			String text2 = ActionUIUtilities.getActionConfigText(action2);
			if (text1 != null && text2 != null) {
				return CaseInsensitiveComparator.INSTANCE.compare(text1, text2);
			} else if (text1 != null) {
				return -1;
			} else if (text2 != null) {
				return 1;
			} else {
				return 0;
			}
		}

		private boolean isSpecialAction(PAction action) {
			return "SEPARATOR".equals(action.getID());
		}
	}
}
