/*
 * Collects at construction the registry bundles whose symbolic name begins with the default bundle
 * prefix and that contain at least one of the given paths. getResource looks a name up first in
 * the bundle that owns the given class, then in the default bundle. Each step can fall back to a
 * plain class resource lookup.
 */
package com.renvorio.pacs.impaxee.utils;

import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.tools.BundleContext;

import java.net.URL;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Used to aggregate icon resources from all bundles.
 * 
 * Extensions using icons can use the same directory path which is located in several bundles.
 */
public class IconFactory {

	private static final ALogger log = ALogger.getLogger(IconFactory.class);

	private static final String defaultBundle = "com.renvorio.pacs.impaxee";

	private List<Bundle> bundles = new Vector<Bundle>();

	public IconFactory(String[] resourcePathsToSearch) {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		String[] ns = registry.getNamespaces();

		for (String n : ns) {
			Bundle b = Platform.getBundle(n);
			// This is a prefix match, so any bundle named "com.renvorio.pacs.impaxee" or
			// "com.renvorio.pacs.impaxee.x" qualifies.
			if (b != null && b.getSymbolicName().startsWith(defaultBundle)) {
				boolean found = false;
				for (String p : resourcePathsToSearch) {
					// One matching path is enough to keep the bundle; the list never holds the
					// same bundle twice from one namespace.
					if (b.getResource(p) != null) {
						found = true;
					}
				}
				if (found) bundles.add(b);
			}
		}
	}

	/**
	 * Returns the first URL found, or null when neither the class's bundle nor the default bundle
	 * has the name.
	 */
	public URL getResource(String name, Class<?> type) {
		URL img = null;

		if (type != null) {
			img = getFromBundle(name, BundleContext.getBundleContext().getClassBundleName(type), type);
			if (img != null) return img;
		}

		if (defaultBundle != null) {
			img = getFromBundle(name, defaultBundle, null);
			if (img != null) return img;
		}

		return img;
	}

	/**
	 * Only bundles collected in the constructor are searched. If none matches bundleId or holds
	 * the name, the class's own getResource is tried, but only when type is not null, so the
	 * default-bundle step has no such fallback.
	 */
	private URL getFromBundle(String name, String bundleId, Class<?> type) {
		for (Bundle b : bundles) {
			if (b.getSymbolicName().equals(bundleId)) {
				URL img = b.getResource(name);

				if (img != null) {
					if (type == null) log.debug("Loaded resource \"" + name + "\" from default bundle " + bundleId);
					return img;
				}
			}
		}

		URL img = null;
		if (type != null) img = type.getResource(name);
		if (img == null && log.isDebugEnabled()) log.debug("Resource \"" + name + "\" not in bundle " + bundleId + (type != null ? " of " + type : ""));
		return img;
	}
}
