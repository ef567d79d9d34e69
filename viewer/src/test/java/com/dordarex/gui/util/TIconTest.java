/*
 * An icon built from a resource path that cannot be found reports itself as the default icon and
 * measures 32 by 32, once the standalone extension registry is installed.
 */
package com.dordarex.gui.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvorio.pacs.core.StandaloneExtensionRegistry;

import org.junit.jupiter.api.Test;

class TIconTest {

	@Test
	void missingResourceGivesThePlaceholder() {
		StandaloneExtensionRegistry.install();
		TIcon icon = new TIcon("/icons/missing.gif");
		assertTrue(icon.isDefaultIcon());
		assertEquals(32, icon.getIconWidth());
		assertEquals(32, icon.getIconHeight());
	}
}
