package com.renvorio.pacs.impaxee.actions.ui.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.renvorio.pacs.impaxee.actions.PAction;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ActionConfigItemComparatorUtilsTest {

	/** An action that answers only its ID and caption. */
	private static PAction action(String id, String caption) {
		return (PAction) Proxy.newProxyInstance(PAction.class.getClassLoader(), new Class<?>[] { PAction.class },
				(proxy, method, args) -> method.getName().equals("getID") ? id : caption);
	}

	@Test
	void ordersSeparatorThenTextsIgnoringCaseThenItemsWithoutText() {
		List<IActionConfigItem> items = new ArrayList<IActionConfigItem>();
		for (PAction action : List.of(action("B", "beta"), action("N", null), action("A", "Alpha"), action("E", " "),
				action("SEPARATOR", "zzz"), action("G", "Gamma"))) {
			items.add(() -> action);
		}
		items.sort(ActionConfigItemComparatorUtils.getActionConfigItemComparator());
		List<String> ids = new ArrayList<String>();
		items.forEach(item -> ids.add(item.getAction().getID()));
		assertEquals(List.of("SEPARATOR", "A", "B", "G", "N", "E"), ids);
	}
}
