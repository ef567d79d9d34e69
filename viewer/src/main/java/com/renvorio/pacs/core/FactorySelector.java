package com.renvorio.pacs.core;

import com.renvorio.pacs.logging.ALogger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Names the implementation of an abstract factory. factories.properties on the class path maps a
 * factory's class name to the class name of its implementation.
 */
public class FactorySelector {

	private static final ALogger log = ALogger.getLogger(FactorySelector.class);

	private static final Properties factories = new Properties();

	static {
		try (InputStream in = FactorySelector.class.getResourceAsStream("/factories.properties")) {
			if (in != null) factories.load(in);
		} catch (IOException e) {
			log.error("Reading factories.properties failed", e);
		}
	}

	private FactorySelector() {
	}

	/**
	 * The implementation's class name; a factory that is not mapped is its own implementation.
	 */
	public static String createFactory(String factoryClassName) {
		String implementation = factories.getProperty(factoryClassName);
		return implementation == null ? factoryClassName : implementation.trim();
	}
}
