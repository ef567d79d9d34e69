package com.renvorio.pacs.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.RegistryFactory;

/**
 * The Eclipse extension registry of a program that runs without OSGi: an empty standalone registry
 * becomes the default one, so that {@link Platform#getExtensionRegistry()} answers.
 * {@link Platform#getBundle(String)} still finds no bundle, and resources come from the class path.
 */
public class StandaloneExtensionRegistry {

	private StandaloneExtensionRegistry() {
	}

	/**
	 * Creates and installs the registry unless one is already there; call it before anything asks
	 * for the registry.
	 */
	public static synchronized void install() {
		if (RegistryFactory.getRegistry() != null) return;
		Object token = new Object();
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, token);
		try {
			RegistryFactory.setDefaultRegistryProvider(() -> registry);
		} catch (CoreException e) {
			throw new IllegalStateException("Installing the extension registry failed", e);
		}
	}
}
