/*
 * Builds the collector list once, in the constructor, from the Eclipse extension registry. Each
 * configuration element of each extension of the collector extension point is created from its
 * "class" attribute and added to the list. getUnsavedDataCollectorInt returns that list as is.
 */
package com.renvorio.pacs.impaxee.hanging.gui;

import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

public class UnsavedDataCollectorFactoryEclipseImpl extends UnsavedDataCollectorFactory {

	private static final ALogger log = ALogger.getLogger(UnsavedDataCollectorFactoryEclipseImpl.class);

	private List<IUnsavedDataCollector> unsavedDataCollector = new ArrayList<IUnsavedDataCollector>();

	public UnsavedDataCollectorFactoryEclipseImpl() {

		IExtensionPoint extensionPoint = Platform.getExtensionRegistry().getExtensionPoint(IUnsavedDataCollector.EXT_PT);

		for (IExtension e : extensionPoint.getExtensions()) {
			IConfigurationElement[] ele = e.getConfigurationElements();

			// If any extension has no configuration elements, the whole construction stops, so the
			// factory is never created.
			if (ele == null || ele.length == 0) {
				throw new IllegalStateException("No unsaved data collector implementation found."); //$NON-NLS-1$
			}

			try {
				for (final IConfigurationElement iConfigurationElement : ele) {
					final IUnsavedDataCollector unsavedDataCollectorImpl = (IUnsavedDataCollector) iConfigurationElement.createExecutableExtension("class"); //$NON-NLS-1$
					unsavedDataCollector.add(unsavedDataCollectorImpl);
				}
			} catch (CoreException exc) {
				log.error("Factory exception", exc); //$NON-NLS-1$
			}
		}
	}

	@Override
	protected List<IUnsavedDataCollector> getUnsavedDataCollectorInt() {
		return this.unsavedDataCollector;
	}
}
