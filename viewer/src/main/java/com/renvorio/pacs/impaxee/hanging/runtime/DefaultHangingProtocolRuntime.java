/*
 * Wraps the registry's default hanging protocol as a single-patient hanging for one study
 * container. Its identifier is "defaultHP_" plus the visible name, and is rebuilt after every
 * rename so the two stay in step. It has its own icon, reports the default HP type and refuses to
 * be saved. It checks name uniqueness only against the other default runtimes of the same patient.
 */
package com.renvorio.pacs.impaxee.hanging.runtime;

import com.renvorio.pacs.impaxee.hanging.HangingType;
import com.renvorio.pacs.impaxee.hanging.IHanging;
import com.renvorio.pacs.impaxee.hanging.IStudyContainer;
import com.renvorio.pacs.impaxee.hanging.model.enums.DefaultHangingProtocolType;
import com.renvorio.pacs.impaxee.hanging.registry.HPRegistry;
import com.renvorio.pacs.impaxee.icon.IAIconFactory;
import com.renvorio.pacs.impaxee.splitsort.model.ISplitAndSortRuntime;

import javax.swing.Icon;

public class DefaultHangingProtocolRuntime extends SinglePatientHangingProtocolRuntime {
    
    private static final Icon ICON = IAIconFactory.getDefault().loadIcon("hangingcase_default.svg"); //$NON-NLS-1$

    /**
     * Runtime of the default hanging protocol provided by
     * {@link com.renvorio.pacs.impaxee.hanging.registry.HPRegistry}.
     */
    public DefaultHangingProtocolRuntime(IStudyContainer studyContainer, ISplitAndSortRuntime splitAndSortRuntime) {
        super(studyContainer, HPRegistry.getInstance().getDefaultHangingProtocol(), splitAndSortRuntime);
        // The super constructor has already made the visible name unique, so the identifier
        // follows that final name; a visible name "X" gives "defaultHP_X".
        identifier = "defaultHP_" + getVisibleName(); //$NON-NLS-1$
        
        // the display sets of the default HP without layout must not be cached
        if (HPRegistry.getInstance().getDefaultHangingProtocol().getType() == DefaultHangingProtocolType.ORDERHANGING_WITHOUT_LAYOUT) {
            getHangingDefinition().getSnapshot(0).setCacheDisplaySets(false);
        }
    }

    @Override
    public Icon getIcon() {
        return ICON;
    }
    @Override
    public boolean isNameUnique(String name) {
        // Without a patient representation every name counts as unique. Otherwise only other
        // DefaultHangingProtocolRuntime hangings of that patient are compared, and this instance
        // is skipped by identity.
        if (patientRepresentation != null) {
            for (int i = 0; i < patientRepresentation.countHangings(); i++) {
                IHanging hanging = patientRepresentation.getHanging(i);
                if (hanging != this && hanging instanceof DefaultHangingProtocolRuntime && name.equals(hanging.getVisibleName())) {
                    return false;
                }
            }
            return true;
        } else {
            return true;
        }
    }
    @Override
    public void setName(String name) {
        super.setName(name);
        // super.setName may add a date suffix and make the name unique, so the identifier is
        // derived only after it returns.
        identifier = "defaultHP_" + getVisibleName(); //$NON-NLS-1$
    }

    @Override
    public HangingType getHangingType() {
        return HangingType.DEFAULT_HP;
    }
    @Override
    public boolean save() {
        return false;
    }
}
