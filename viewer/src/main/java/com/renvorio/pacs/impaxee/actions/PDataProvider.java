package com.renvorio.pacs.impaxee.actions;

import com.dordarex.jvision.vis.VisData;
import com.dordarex.jvision.vis.VisDisplay2;
import com.dordarex.jvision.vis.VisScreen2;

import java.util.List;

/**
 * Gives a data action its displays, in place of a scope.
 */
public interface PDataProvider {

	/**
	 * The kind of a provider.
	 */
	enum ProviderType {
		Display
	}

	List<VisDisplay2> getVisDisplays();

	VisScreen2 getVisScreen();

	List<VisData> getVisDatas();
}
