package com.renvorio.pacs.impaxee.config;

import com.renvorio.pacs.config.IConfigurationProvider;
import com.dordarex.util.expressions.IEvaluationContext;

import java.util.List;

/**
 * Picks configuration items by their conditions.
 */
public class ConfigUtils {

	/**
	 * The first item whose condition (its value of conditionKey) holds in the context, else
	 * defaultItem. A condition is Keyword=value, several joined by &amp;&amp;, all of which must hold;
	 * the keyword is resolved by the context's data (for a display set, a DICOM keyword of its first
	 * image, e.g. Modality=MR). A blank condition always holds.
	 */
	public static IConfigurationProvider getFirstMatchOfList(IEvaluationContext context, List<IConfigurationProvider> items,
			IConfigurationProvider defaultItem, String conditionKey) {
		for (IConfigurationProvider item : items) {
			if (holds(context, item.getString(conditionKey))) {
				return item;
			}
		}
		return defaultItem;
	}

	static boolean holds(IEvaluationContext context, String condition) {
		if (condition == null || condition.isBlank()) {
			return true;
		}
		for (String clause : condition.split("&&")) {
			int equals = clause.indexOf('=');
			if (equals < 0) {
				return false;
			}
			Object value = context.getData().getValue(clause.substring(0, equals).trim());
			if (value == null || !value.toString().equals(clause.substring(equals + 1).trim())) {
				return false;
			}
		}
		return true;
	}
}
