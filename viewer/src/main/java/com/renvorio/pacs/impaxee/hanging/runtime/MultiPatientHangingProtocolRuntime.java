/*
 * Keeps a hanging that spans several patients, built from a fresh user-defined default protocol
 * rather than from a study container. Patients go into an insertion-ordered list that addPatient
 * keeps free of duplicates, and callers get them only as a read-only view. As a data manager
 * listener it reacts only to patient removal, emptying every display layout that shows a study of
 * that patient; the other callbacks do nothing. It has no study container and no display sets of
 * its own. Its split-and-sort runtime is taken from whichever patient is selected at the time of
 * the call.
 */
package com.renvorio.pacs.impaxee.hanging.runtime;

import com.renvorio.pacs.impaxee.data.manager.IDataManagerListener;
import com.renvorio.pacs.impaxee.hanging.HangingType;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.hanging.IHanging;
import com.renvorio.pacs.impaxee.hanging.IMultiplePatientHanging;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.hanging.IStudyContainer;
import com.renvorio.pacs.impaxee.hanging.impl.DefaultHangingProtocol;
import com.renvorio.pacs.impaxee.hanging.model.HangingProtocolSnapshotRuntime;
import com.renvorio.pacs.impaxee.hanging.model.enums.DefaultHangingProtocolType;
import com.renvorio.pacs.impaxee.hanging.model.xml.HangingProtocol;
import com.renvorio.pacs.impaxee.icon.IAIconFactory;
import com.renvorio.pacs.impaxee.splitsort.model.ISplitAndSortRuntime;
import com.dordarex.base.data.IPatientData;
import com.dordarex.gui.dialog.IHideableDialogStateProvider;
import com.dordarex.jvision.patinfo.DataSelectionManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import javax.swing.Icon;

public class MultiPatientHangingProtocolRuntime extends HangingProtocolRuntime implements IMultiplePatientHanging, IDataManagerListener {

    private static final Icon ICON = IAIconFactory.getDefault().loadIcon("hangingcase_multiple_patient.svg"); //$NON-NLS-1$
    /**
     * Patients are held in insertion order, and duplicates are rejected by equals in addPatient.
     */
    private List<IPatientRepresentation> patients = new ArrayList<>(2);
    private IHideableDialogStateProvider hideableDialogStateProvider;

    public MultiPatientHangingProtocolRuntime(String name) {
        super(name);
        // Each instance gets its own USER_DEFINED default protocol, whose hanging definition is
        // wrapped in a runtime bound to this hanging.
        HangingProtocol defaultHangingProtocol = new DefaultHangingProtocol(DefaultHangingProtocolType.USER_DEFINED);
        setHangingDefinition(new HangingDefinitionRuntime(defaultHangingProtocol.getHangingDefinition(), this));
    }

    public void addPatient(IPatientRepresentation patientRepresentation) {
        // A patient already present by equals is ignored, so adding the same one twice leaves a
        // single entry.
        if (patients.contains(patientRepresentation)) {
            return;
        }
        patients.add(patientRepresentation);
    }

    @Override
    public void ensurePriorsLoaded() {
        // not implemented
    }

    @Override
    public void hangingStateRemoved(IHanging hs) {
        //not implemented
    }

    @Override
    public List<IDisplaySet> getDisplaySets() {
        // Always an empty immutable list; callers must not add to it.
        return Collections.emptyList();
    }

    @Override
    public Icon getIcon() {
        return ICON;
    }

    @Override
    public HangingType getHangingType() {
        return HangingType.PATIENT_COMPARE_HP;
    }

    @Override
    public Collection<IPatientRepresentation> getPatients() {
        // The unmodifiable view is backed by the live list, so later addPatient and removePatient
        // calls show through it.
        return Collections.unmodifiableCollection(patients);
    }

    @Override
    public ISplitAndSortRuntime getSplitAndSortRuntime() {
        // The result follows the current selection at call time and may differ between calls. It
        // is null when no patient is selected.
        IPatientRepresentation pr = DataSelectionManager.getInstance().getCurrentPatient();
        if (pr != null) {
            return pr.getDecompositionRuntime();
        } else {
            return null;
        }
    }

    @Override
    public IStudyContainer getStudyContainer() {
        // Always null, because this hanging is not bound to a single study container.
        return null;
    }

    @Override
    public void patientAdded(IPatientRepresentation pd) {
        //not implemented
    }

    @Override
    public void patientsSorted(Comparator<IPatientData> comparator) {
        //not implemented
    }

    public void removePatient(IPatientRepresentation patientRepresentation) {
        // Removes by equals and does nothing if the patient is absent. Display layouts are not
        // touched here; patientRemoved clears them.
        patients.remove(patientRepresentation);
    }

    @Override
    boolean save() {
        return false;
    }

    @Override
    public void patientRemoved(IPatientRepresentation pd, boolean receivedFromOutside) {
        // Walks every snapshot, then its screen layouts, then their display layouts, and skips
        // snapshots without a layout. The patient list itself is left unchanged.
        for (HangingProtocolSnapshotRuntime snapshot : getHangingDefinition().snapshots()) {
            if (snapshot.getLayout() != null) {
                for (ScreenLayoutRuntime screenLayoutRuntime : snapshot.getLayout().screenLayouts()) {
                    for (DisplayLayoutRuntime displayLayoutRuntime : screenLayoutRuntime.displayLayouts()) {
                        IDisplaySet ds = displayLayoutRuntime.getDisplaySet();
                        // Objects.equals lets a null study parent key match a null patient key. A
                        // matching slot is emptied rather than removed, so the layout shape stays
                        // intact.
                        if (ds != null && Objects.equals(ds.getStudy().getParent().getKey(), pd.getPatientKey())) {
                            displayLayoutRuntime.setDisplaySet(null);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void patientRepresentationModified(IPatientRepresentation prep) {
        //not implemented
    }

    @Override
    public void patientWillBeRemoved(IPatientRepresentation pd) {
        //not implemented
    }

    @Override
    public String getIdentifier() {
        // Unlike the single-patient runtimes, the identifier is just the visible name.
        return getVisibleName();
    }

    public IHideableDialogStateProvider getHideableDialogStateProvider() {
        // Created lazily on first call and reused afterwards, so each runtime has one provider.
        if (hideableDialogStateProvider == null) {
            hideableDialogStateProvider = new MyHideableDialogStateProvider();
        }
        return hideableDialogStateProvider;
    }

    /**
     * Holds a visibility flag only in memory; it starts visible and lives as long as this runtime.
     */
    private static class MyHideableDialogStateProvider implements IHideableDialogStateProvider {
        private boolean isVisible = true;

        @Override
        public boolean isVisible() {
            return isVisible;
        }

        @Override
        public void setVisible(boolean isVisible) {
            this.isVisible = isVisible;
        }
    }
}
