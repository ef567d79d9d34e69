/*
 * Activates one fixed SUV calculation method on the current display. Its ID is "SUV_" followed by
 * the method's enum name, and its inner action is available only during automated tests when SUV
 * is permitted. When the frame arrives, apply fetches the frame's SUV data and sets this method on
 * it. It returns an SUV mapping factory if SUV is applicable, or null otherwise.
 */
package com.renvorio.pacs.impaxee.valuemapping.suv;

import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.data.shared.valuemapping.ISUVData;
import com.renvorio.pacs.data.shared.valuemapping.IValueMappingFactory;
import com.renvorio.pacs.data.shared.valuemapping.StandardizedUptakeValueMethod;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PDataProvider;
import com.renvorio.pacs.impaxee.actions.PDataScope;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.jvision.vis.VisDisplay2;

class SUVActivatorDataAction extends AbstractSUVDataAction {

    public static final String ID_PREFIX = "SUV_"; //$NON-NLS-1$

    private final StandardizedUptakeValueMethod method;

    SUVActivatorDataAction(StandardizedUptakeValueMethod method) {
        this.method = method;
    }

    @Override
    protected PAction createDataAction(PDataScope scope, PDataProvider dataProvider) {
        return new SUVActivatorAction(scope, dataProvider);
    }

    @Override
    public String getID() {
        return ID_PREFIX + method.name();
    }

    private class SUVActivatorAction extends AbstractSUVAction {

        SUVActivatorAction(PDataScope scope, PDataProvider provider) {
            super(scope, provider);
        }

        @Override
        public boolean isAvailable() {
            // Both conditions must hold, so outside automated test runs the action is unavailable
            // even when SUV is permitted.
            return Product.isRunningAutoTests() && super.isAvailable();
        }

        @Override
        public String getCaption() {
            return method.getName();
        }

        @Override
        public String getGroupName() {
            return "INTERNAL"; //$NON-NLS-1$
        }

        @Override
        public String getToolTipText() {
            return method.toString();
        }
    }

    @Override
    public IValueMappingFactory apply(VisDisplay2 vd, IFrameObjectData frameObjectData) {
        ISUVData suvData = SUVUtil.getSUVDataForFrame(vd, frameObjectData);
        // The method is set before the applicability check, so that check sees this action's
        // method.
        suvData.setMethod(method);
        if (SUVUtil.isSUVApplicable(vd, suvData)) {
            return new SUVMappingFactory(suvData);
        }
        return null;
    }
}
