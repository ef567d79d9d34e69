/*
 * Base for SUV data actions that are limited to the current display. Performing an action checks
 * that the display has data and supports SUV, and shows a localized warning otherwise. It then
 * sets a wait cursor and registers a frame listener on the frame data at the display's current
 * navigation position. When that frame arrives, the listener clears the wait cursor and asks the
 * subclass's apply for a value-mapping factory. If apply produces one, it is sent to the display
 * as an event, and the display's SUV action selection is then refreshed. Subclasses decide,
 * through apply, which factory is built for a given display and frame.
 */
package com.renvorio.pacs.impaxee.valuemapping.suv;

import com.renvorio.pacs.base.swing.util.CursorUtil;
import com.renvorio.pacs.data.shared.valuemapping.IValueMappingFactory;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PDataProvider;
import com.renvorio.pacs.impaxee.actions.PDataScope;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPDataAction;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.IFrameListener;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.jvision.event.TEvent;
import com.dordarex.jvision.event.TEventDispatch;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.jvision.vis.VisDisplay2;
import com.dordarex.util.message.Message;

import java.awt.Component;
import java.text.MessageFormat;
import java.util.function.BiFunction;

abstract class AbstractSUVDataAction extends AbstractPDataAction implements BiFunction<VisDisplay2, IFrameObjectData, IValueMappingFactory> {

    private static final ALogger LOGGER = ALogger.getLogger(AbstractSUVDataAction.class);

    @Override
    public PDataScope[] getAvailableScopes() {
        // Only the current-display scope is offered, so every action built here works on a single
        // display.
        return new PDataScope[] {PDataScope.CurrentDisplay};
    }

    @Override
    public abstract IValueMappingFactory apply(VisDisplay2 vd, IFrameObjectData frameObjectData);

    abstract class AbstractSUVAction extends AbstractInnerPAction {

        AbstractSUVAction(PDataScope scope, PDataProvider provider) {
            super(scope, provider);
        }

        AbstractSUVAction(String iconName, PDataScope scope, PDataProvider provider) {
            super(iconName, scope, provider);
        }

        @Override
        public boolean isAvailable() {
            return SUVUtil.isSUVPermitted();
        }

        @Override
        protected boolean isEnabledImpl() {
            // With no provider the action stays enabled; otherwise the display must support SUV.
            return provider == null || SUVUtil.isSUVSupported(getVisDisplay());
        }

        @Override
        public boolean isEnabled(VisData current) {
            return SUVUtil.isSUVSupported(current.getParent().getVisDisplay());
        }

        @Override
        public boolean perform(Component uiComponent) {
            VisDisplay2 vd = getVisDisplay();
            if (vd == null || !vd.hasData()) {
                return false;
            }
            SUVUtil.SUVSupport suvSupport = SUVUtil.getSUVSupport(vd);
            if (suvSupport != SUVUtil.SUVSupport.Supported) {
                LOGGER.debug("SUV calculation not supported for current display: " + suvSupport); //$NON-NLS-1$
                // The message key is built from the name of the support state, and the description
                // of the data plugin fills the message's first placeholder.
                Message.info(MessageFormat.format(
                    Messages.getString("SUVDataAction." + suvSupport + ".Warning"),  //$NON-NLS-1$//$NON-NLS-2$
                    vd.getData().getPlugin().getDescription()));
                return false;
            }
            notifyActionPerformed();
            CursorUtil.setWaitCursor(vd);
            // The mapping is applied asynchronously: the listener runs when frame data for the
            // current navigation position becomes available, so perform returns before any SUV
            // factory exists.
            vd.getVis(vd.getNavigPos()).getView().getFrameData().addListener(new SUVActivator(vd));
            return true;
        }
    }

    private class SUVActivator implements IFrameListener {
        private final VisDisplay2 vd;

        SUVActivator(VisDisplay2 vd) {
            this.vd = vd;
        }

        @Override
        public void notifyHasError(String reason) {
            // Clears the wait cursor set in perform, so an error does not leave the display
            // showing it.
            if (CursorUtil.isWaitCursor(vd)) {
                CursorUtil.resetWaitCursor(vd);
            }
        }

        @Override
        public boolean frameAvailable(IFrameObjectData frameObjectData, String additionalInfo) {
            if (CursorUtil.isWaitCursor(vd)) {
                CursorUtil.resetWaitCursor(vd);
            }
            IValueMappingFactory factory = AbstractSUVDataAction.this.apply(vd, frameObjectData);
            // apply may return null, in which case no event is sent, but the SUV action selection
            // is still refreshed below.
            if (factory != null) {
                TEvent t = new TEvent(120);
                TEventDispatch.sendEventToVis(vd, t, factory, 16);
            }
            if (vd.hasAction("SUV")) { //$NON-NLS-1$
                vd.getAction("SUV").forcedSelectionChanged(); //$NON-NLS-1$
            }
            return false;
        }
    }
}
