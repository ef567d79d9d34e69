/*
 * Forms the abstract base for hangings tied to one patient's study container. The constructor
 * copies a hanging protocol's authorship, prior settings, priority, applicability and access
 * authorization into mutable fields, and wraps its hanging definition in a runtime bound to this
 * object. The visible name is the protocol name plus the base study's date, passed through
 * createUniqueName both at construction and on every setName. ensurePriorsLoaded turns usePriors
 * and numberOfPriors into prior indexes. It loads the directly needed priors on the calling thread
 * and the rest on a background thread, raising the selection manager's loading flag meanwhile.
 */
package com.renvorio.pacs.impaxee.hanging.runtime;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.hanging.ISinglePatientHanging;
import com.renvorio.pacs.impaxee.hanging.IStudyContainer;
import com.renvorio.pacs.impaxee.hanging.IStudyDataGroup;
import com.renvorio.pacs.impaxee.hanging.model.HangingProtocolSnapshotRuntime;
import com.renvorio.pacs.impaxee.hanging.model.IHangingProtocolDefinition;
import com.renvorio.pacs.impaxee.hanging.model.enums.UsePriors;
import com.renvorio.pacs.impaxee.hanging.model.xml.HangingAccessAuthorization;
import com.renvorio.pacs.impaxee.hanging.model.xml.HangingApplicability;
import com.renvorio.pacs.impaxee.hanging.model.xml.HangingCondition;
import com.renvorio.pacs.impaxee.hanging.model.xml.HangingProtocol;
import com.renvorio.pacs.impaxee.icon.IAIconFactory;
import com.renvorio.pacs.impaxee.model.xml.shared.IUniqueNameGenerator;
import com.renvorio.pacs.impaxee.splitsort.model.ISplitAndSortRuntime;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.login.URLProviderFactory;
import com.dordarex.jvision.main.HPStrategyExtensionFactory;
import com.dordarex.jvision.main.IHPStrategy;
import com.dordarex.jvision.patinfo.DataSelectionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.swing.Icon;

public abstract class SinglePatientHangingProtocolRuntime extends HangingProtocolRuntime implements IHangingProtocolDefinition,
        ISinglePatientHanging, IUniqueNameGenerator {

    private static final ALogger LOGGER = ALogger.getLogger(SinglePatientHangingProtocolRuntime.class);

    private static final Icon ICON = IAIconFactory.getDefault().loadIcon("hangingcase.svg"); //$NON-NLS-1$

    /**
     * Resolved once when the class loads and shared by all instances; it is empty when no strategy
     * extension is provided.
     */
    private static Optional<IHPStrategy> additionalStrategy = HPStrategyExtensionFactory.getInstance().getImplementation();

    /**
     * A name "CT" with an empty base study date stays "CT"; with date string D it becomes "CT
     * [D]". The container must have a base study.
     */
    private static String createIdentifier(String name, IStudyContainer studyContainer) {
        String baseStudyDate = studyContainer.getBaseStudy().getDateString();
        if (baseStudyDate.isEmpty()) {
            return name;
        } else {
            return name +" [" + baseStudyDate + "]"; //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    protected IStudyContainer baseContainer;

    protected IPatientRepresentation patientRepresentation;

    private String createdBy;

    private HangingAccessAuthorization hangingAccessAuthorization;

    private HangingApplicability hangingApplicability;

    private List<HangingCondition> hangingConditions = new ArrayList<>();

    private HangingProtocol hangingProtocol;

    private String lastModifiedBy;

    /**
     * Zero is the default; under ALL_PRIORS it means every relevant prior.
     */
    private Integer numberOfPriors = 0;

    private ISplitAndSortRuntime splitAndSortRuntime;

    private UsePriors usePriors = UsePriors.NO_PRIORS;

    private String name;

    private Boolean isFitToBreast = Boolean.TRUE;

    protected String actionID;

    /**
     * Leaves the container, patient, protocol and hanging definition unset, so subclasses using it
     * must fill them before they are used.
     */
    protected SinglePatientHangingProtocolRuntime() {

    }

    protected SinglePatientHangingProtocolRuntime(IStudyContainer studyContainer, HangingProtocol hangingProtocol,
            ISplitAndSortRuntime splitAndSortRuntime) {
        // A null protocol takes the localized NO_HANGING text as its name, skips the date suffix
        // and keeps all field defaults below.
        super((hangingProtocol != null ? createIdentifier(hangingProtocol.getName(), studyContainer) : Messages.getString("NO_HANGING")));//$NON-NLS-1$ 
        this.splitAndSortRuntime = splitAndSortRuntime;
        baseContainer = studyContainer;
        // The patient is read from the container once, so studyContainer must not be null here.
        patientRepresentation = studyContainer.getPatientRepresentation();
        // The name is made unique before the protocol's own fields are copied, and the name field
        // is only set later from the raw protocol name.
        makeVisibleNameUnique();

        if (hangingProtocol != null) {
            // keep a reference for getHangingProtocol
            this.hangingProtocol = hangingProtocol;
            createdBy = hangingProtocol.getCreatedBy();
            lastModifiedBy = hangingProtocol.getLastModifiedBy();
            usePriors = hangingProtocol.getUsePriors();
            numberOfPriors = hangingProtocol.getNumberOfPriors();
            name = hangingProtocol.getName();
            setPriority(hangingProtocol.getPriority());
            setFitToBreast(hangingProtocol.getFitToBreast());
            setActionID(hangingProtocol.getActionID());

            setHangingDefinition(new HangingDefinitionRuntime(hangingProtocol.getHangingDefinition(), this));
            // Goes through setHangingApplicability so the applicability's conditions are also
            // appended to hangingConditions.
            setHangingApplicability(hangingProtocol.getHangingApplicability() != null ? hangingProtocol.getHangingApplicability().clone()
                    : null);
            hangingAccessAuthorization = hangingProtocol.getHangingAccessAuthorization() != null ? hangingProtocol.getHangingAccessAuthorization()
                    .clone() : null;
        }
    }

    @Override
    public void ensurePriorsLoaded() {
        int priorNumber = numberOfPriors;
        boolean loadLast = false;
        // With FIRST_X_PRIORS_WITH_LAST, numberOfPriors 2 and 5 relevant priors, indexes 0, 1 and
        // 4 are loaded. With ALL_PRIORS and 3 relevant priors, numberOfPriors 0 or 5 both give
        // indexes 0 to 2. Any other mode uses numberOfPriors unclamped. NO_PRIORS loads nothing.
        switch (usePriors) {
            case NO_PRIORS:
                return;
            case FIRST_X_PRIORS_WITH_LAST:
                if (baseContainer.getRelevantPriorCount() > priorNumber) {
                    loadLast = true;
                }
                break;
            case ALL_PRIORS:
                if (priorNumber == 0) {
                    priorNumber = baseContainer.getRelevantPriorCount();
                } else {
                    priorNumber = Math.min(baseContainer.getRelevantPriorCount(), priorNumber);
                }
                break;
            default:
                break;
        }
        final PriorsToBeLoaded priorsDirect = new PriorsToBeLoaded(baseContainer);
        for (int i = 0; i < priorNumber; i++) {
            priorsDirect.addPrior(i);
        }
        // loadLast is set only when the relevant count exceeds priorNumber, so the last index
        // never repeats one of the first priorNumber indexes.
        if (loadLast) {
            priorsDirect.addPrior(baseContainer.getRelevantPriorCount() - 1);
        }
        // The directly needed priors are loaded synchronously below, so the caller waits for them.
        // Only the set returned here goes to the background thread.
        final PriorsToBeLoaded notDirect = priorsDirect.detectNotDirectlyNeededPriors(this);
        LOGGER.info("Load eagerly priors: {}", priorsDirect); //$NON-NLS-1$

        priorsDirect.ensurePriorsLoaded();
        if (notDirect.hasPriorsToLoad()) {
            // The flag is raised before the thread starts and lowered by the thread once its
            // loading returns.
            DataSelectionManager.getInstance().notifyLoadingPriorsInProgress(true);
            Thread priorLoadingThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    LOGGER.info("Load in parallel priors: {}", notDirect); //$NON-NLS-1$
                    notDirect.ensurePriorsLoaded();
                    DataSelectionManager.getInstance().notifyLoadingPriorsInProgress(false);

                }
            }, "Prior loading thread"); //$NON-NLS-1$

            // The thread runs one step below normal priority so that it yields to foreground work.
            priorLoadingThread.setPriority(Thread.NORM_PRIORITY - 1);
            priorLoadingThread.start();
        }
    }

    public IStudyDataGroup getBaseStudyGroup() {
        return baseContainer.getBaseStudy();
    }

    @Override
    public String getCreatedBy() {
        return createdBy;
    }

    @Override
    public List<IDisplaySet> getDisplaySets() {
        // A display set is kept only if its study belongs to this container and it is being
        // loaded; the initial capacity is 32.
        List<IDisplaySet> dss = new ArrayList<>(32);
        for (IDisplaySet ds : getSplitAndSortRuntime().getDisplaySets()) {
            if (baseContainer.hasStudyWithStudyInstanceUID(ds.getStudy().getStudyInstanceUID()) && ds.isBeingLoaded()) {
                dss.add(ds);
            }
        }
        return dss;
    }
    @Override
    public HangingAccessAuthorization getHangingAccessAuthorization() {
        return hangingAccessAuthorization;
    }
    @Override
    public HangingApplicability getHangingApplicability() {
        return hangingApplicability;
    }

    public List<HangingCondition> getHangingConditions() {
        return hangingConditions;
    }

    public HangingProtocol getHangingProtocol() {
        return hangingProtocol;
    }

    @Override
    public Icon getIcon() {
        // The strategy icon is used only when the strategy is present, turned on and ready for the
        // key name + '_' + first snapshot name. For example, name "Chest" with first snapshot
        // "Overview" gives "Chest_Overview". Otherwise, including when there are no snapshots, the
        // default icon is used.
        boolean smartIcon = false;
        if (additionalStrategy.isPresent() && additionalStrategy.get().isTurnedOn()) {
            HangingProtocolSnapshotRuntime[] snapshots = getHangingDefinition().snapshots();
            if (snapshots.length > 0) {
                String hp = getName() + '_' + snapshots[0].getName();
                smartIcon = additionalStrategy.get().readyForPrediction(hp);
            }
        }

        if (smartIcon) {
            return additionalStrategy.get().getIcon();
        } else {
            return ICON;
        }
    }

    @Override
    public String getLastModifiedBy() {
        return lastModifiedBy;
    }

    @Override
    public Integer getNumberOfPriors() {
        return numberOfPriors;
    }
    @Override
    public IPatientRepresentation getPatient() {
        // Goes through getStudyContainer, so a subclass override applies, instead of reading the
        // cached patientRepresentation field.
        return getStudyContainer().getPatientRepresentation();
    }
    @Override
    public ISplitAndSortRuntime getSplitAndSortRuntime() {
        return splitAndSortRuntime;
    }

    @Override
    public IStudyContainer getStudyContainer() {
        return baseContainer;
    }

    @Override
    public UsePriors getUsePriors() {
        return usePriors;
    }

    public void hangingChanged() {
        // Records the logged-in user's full name as the last modifier.
        setLastModifiedBy(URLProviderFactory.getProvider().getLoginInformation().getUserFullName());
    }

    @Override
    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    @Override
    public void setHangingAccessAuthorization(HangingAccessAuthorization hangingAccessAuthorization) {
        this.hangingAccessAuthorization = hangingAccessAuthorization;
    }

    @Override
    public final void setHangingApplicability(HangingApplicability hangingApplicability) {
        this.hangingApplicability = hangingApplicability;

        // Conditions are appended, not replaced, so a second call adds to the earlier ones. A null
        // applicability leaves the list as it is.
        if (hangingApplicability != null) {
            for (HangingCondition hangingCondition : hangingApplicability.hangingConditions()) {
                hangingConditions.add(hangingCondition);
            }
        }
    }

    @Override
    public void setLastModifiedBy(String lastModifiedBy) {
        this.lastModifiedBy = lastModifiedBy;
    }

    @Override
    public void setNumberOfPriors(Integer numberOfPriors) {
        this.numberOfPriors = numberOfPriors;
    }

    public void setSplitAndSortRuntime(ISplitAndSortRuntime splitAndSortRuntime) {
        this.splitAndSortRuntime = splitAndSortRuntime;
    }

    @Override
    public void setUsePriors(UsePriors usePriors) {
        this.usePriors = usePriors;
    }

    @Override
    public void setName(String name) {
        // The raw name is stored as given. The visible name is rebuilt with the date suffix only
        // when a container exists, but it is made unique in either case.
        this.name = name;
        if (getStudyContainer() != null) {
            setVisibleName(createIdentifier(name, getStudyContainer()));
        }
        makeVisibleNameUnique();
    }

    @Override
    public String getName() {
        return name;
    }

    private void makeVisibleNameUnique() {
        setVisibleName(createUniqueName(getVisibleName()));
    }

    @Override
    public boolean isUniqueSnapshotName(String snapshotName, ISnapshotDefinition snapshot) {
        for (HangingProtocolSnapshotRuntime snapshot2 : getHangingDefinition().snapshots()) {
            // Snapshots are compared by identity, so the one being renamed is skipped, and null
            // entries are ignored. A null snapshot argument checks the name against every
            // snapshot.
            if (snapshot != snapshot2 && snapshot2 != null && snapshotName.equals(snapshot2.getName())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public Boolean getFitToBreast() {
        // Defaults to TRUE, but the constructor may overwrite it with whatever the protocol
        // returns, including null.
        return isFitToBreast;
    }

    @Override
    public final void setFitToBreast(Boolean isFitToBreastEnabled) {
        this.isFitToBreast = isFitToBreastEnabled;
    }

    @Override
    public String getActionID() {
        return actionID;
    }

    @Override
    public void setActionID(String actionID) {
        this.actionID = actionID;
    }
}
