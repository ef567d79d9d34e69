/*
 * Lists a disable-value-mapping action first, followed by one SUV activator action for each method
 * from SUVUtil.getMethods, in that array's order.
 */
package com.renvorio.pacs.impaxee.valuemapping.suv;

import com.renvorio.pacs.data.shared.valuemapping.StandardizedUptakeValueMethod;
import com.renvorio.pacs.impaxee.actions.PDataAction;
import com.renvorio.pacs.impaxee.actions.PDataActionProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Every {@link StandardizedUptakeValueMethod} is returned by this provider as an own
 * activation action.
 */
public class SUVActivatorDataActionProvider implements PDataActionProvider {

    @Override
    public List<PDataAction> getDataActions() {
        StandardizedUptakeValueMethod[] methods = SUVUtil.getMethods();
        // The capacity is the method count plus one for the leading disable action.
        List<PDataAction> actions = new ArrayList<>(methods.length + 1);
        actions.add(new DisableValueMappingDataAction());
        for (StandardizedUptakeValueMethod method : methods) {
            actions.add(new SUVActivatorDataAction(method));
        }
        return actions;
    }
}
