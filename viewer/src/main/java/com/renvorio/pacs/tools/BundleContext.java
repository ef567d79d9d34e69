package com.renvorio.pacs.tools;

import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Tells which OSGi bundle a class comes from. Outside an OSGi framework no class has a bundle.
 */
public class BundleContext {

	private static final BundleContext instance = new BundleContext();

	private BundleContext() {
	}

	public static BundleContext getBundleContext() {
		return instance;
	}

	/**
	 * The symbolic name of the bundle that loaded the class, or null when no bundle did.
	 */
	public String getClassBundleName(Class<?> type) {
		Bundle bundle = FrameworkUtil.getBundle(type);
		return bundle == null ? null : bundle.getSymbolicName();
	}
}
