package com.renvorio.pacs.impaxee.save.collector;

import java.util.Collections;
import java.util.List;

/**
 * The collectors of the viewer: it has no part that keeps unsaved data of its own, as every type
 * it keeps is collected by the unsaved-data manager itself.
 */
public class DefaultUnsavedDataCollectorFactory extends UnsavedDataCollectorFactory {

	@Override
	protected List<IUnsavedDataCollector> getUnsavedDataCollectorInt() {
		return Collections.emptyList();
	}
}
