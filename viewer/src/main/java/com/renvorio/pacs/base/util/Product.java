package com.renvorio.pacs.base.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * The product's name and version, which the build writes into product.properties, and how it runs.
 */
public class Product {

	private static final Properties product = new Properties();

	static {
		try (InputStream in = Product.class.getResourceAsStream("product.properties")) {
			product.load(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private Product() {
	}

	public static String getProductName() {
		return product.getProperty("name");
	}

	public static String getVersionString() {
		return product.getProperty("version");
	}

	/**
	 * A development build (a SNAPSHOT version) is not released.
	 */
	public static boolean isReleasedVersion() {
		return !getVersionString().endsWith("-SNAPSHOT");
	}

	/**
	 * True when the system property autotests is true; then the actions for test automation are
	 * available.
	 */
	public static boolean isRunningAutoTests() {
		return Boolean.getBoolean("autotests");
	}

	/**
	 * This is the full viewer, not the viewer that is burnt on a CD with the images.
	 */
	public static boolean isCDViewer() {
		return false;
	}
}
