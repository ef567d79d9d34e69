/*
 * Base for overlay-adding data actions limited to the current image. The inner
 * AbstractOverlayAction finds the single target view from its scope, or from the provider when no
 * scope is set. It asks the subclass for overlays, adds each one to the view, and repaints only
 * when something was added.
 */
package com.dordarex.jvision.overlay;

import com.renvorio.pacs.impaxee.actions.PDataProvider;
import com.renvorio.pacs.impaxee.actions.PDataScope;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPDataAction;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.vis.VisData;

import java.awt.Component;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractOverlayDataAction extends AbstractPDataAction {

	@Override
	public PDataScope[] getAvailableScopes() {
		return new PDataScope[] { PDataScope.CurrentImage };
	}

	protected abstract class AbstractOverlayAction extends
			AbstractInnerPAction {

		protected AbstractOverlayAction(PDataScope scope, PDataProvider provider) {
			super(scope, provider);
		}

		@Override
		public String getGroupName() {
			return GENERAL_GROUP;
		}

		/**
		 * Yields null unless exactly one VisData is found, so getOverlaysToBeAdded may receive a
		 * null view.
		 */
		private View getView() {
			List<VisData> visDatas = scope != null ? getVisDatas(scope) : provider
					.getVisDatas();
			if (visDatas != null && visDatas.size() == 1) {
				VisData visData = visDatas.get(0);
				return visData.getView();
			}
			return null;
		}

		@Override
		public boolean perform(Component uiComponent) {
			this.notifyActionPerformed();
			View view = getView();
			Collection<? extends Overlay> overlaysToBeAdded = getOverlaysToBeAdded(view);
			// A null collection means nothing to add; perform reports success either way.
			if (overlaysToBeAdded != null) {
				for (Iterator<? extends Overlay> it = overlaysToBeAdded
						.iterator(); it.hasNext();) {
					Overlay o = it.next();
					view.addOverlay(o);
				}
				if (!overlaysToBeAdded.isEmpty()) {
					view.invalidate();
					view.repaint();
				}
				return true;
			}
			return true;
		}

		protected abstract Collection<? extends Overlay> getOverlaysToBeAdded(
				View view);

	}
}
