/*
 * Drives the CFR system select screen on its own worker thread. showScreen starts the thread, and
 * run calls doSystemSelection, which shows a busy screen while the systems and modules lists are
 * loaded from cfr. It then builds the selection variables, attaches a listener to each, and opens
 * the CfrSystemSelect screen with them, so the user's choices reach cfr through those listeners.
 * Unless cfr's test flag is set, the thread then latches on the screen reference, and
 * waitForThread joins it.
 */
package com.melbevan.fdt.application.cfr.parameterselect;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValueChangeListener;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.BooleanReference;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListVariable;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.MapVariable;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StringLiteral;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.ScreenReference;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.etis.runtime.services.ui.screens.arguments.OutboundArgument;
import com.melbevan.etis.runtime.services.ui.screens.arguments.StaticArgument;
import com.melbevan.etis.runtime.services.ui.screens.exceptions.ScreenNotAvailableException;
import com.melbevan.fdt.application.cfr.CFRImpl;
import com.melbevan.fdt.application.core.busyscreen.BusyScreen;
import com.melbevan.fdt.application.core.tools.framework.ModuleGroupsValueChangeListener;
import com.melbevan.fdt.application.core.tools.framework.ModulesValueChangeListener;
import com.melbevan.fdt.application.core.tools.framework.SystemGroupsValueChangeListener;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vehicle.model.Group;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.ModuleGroup;
import com.melbevan.otx.services.vehicle.model.SignalLiveDisplayConfiguration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This file controls the system select screen, used in the parameter select workflow
 *
 */
public class SystemSelect extends Common implements Runnable {

    /**
     * HMI screen name
     */
    private static final String CFR_SYSTEM_SELECT = "CfrSystemSelect";
    /**
     * Error message prefix used when the HMI screen is not available
     */
    private static final String NO_HMI_SCREEN_MESSAGE = "Requested HMI screen not available, request was for --> ";
    /**
     * Typical logger setup
     */
    private static final Logger LOG = LoggerFactory.getLogger(SystemSelect.class);
    /**
     * Module Systems variables
     */
    private ListVariable<com.melbevan.otx.services.vehicle.model.System> systemsListVariable;
    /**
     * Module Modules variables
     */
    private ListVariable<Module> modulesListVariable;
    /**
     * The instance of the calling application
     */
    private final CFRImpl cfr;
    /**
     * the thread running in the system select screen
     */
    private Thread thread = null;

    /**
     * The CFRImpl supplies the systems and modules source, the tool application used to open
     * screens, and the target handed to every listener.
     */
    public SystemSelect(CFRImpl cfrImpl) {
        cfr = cfrImpl;
    }

    public void showScreen() {
        LOG.info("Starting System Select Screen...");
        // The thread field is never cleared, so only the first call on an instance starts the
        // selection; later calls only log.
        if (thread == null) {
            LOG.info("Creating System Select thread...");
            thread = new Thread(this);
            thread.start();
        }
    }

    /**
     * Returns null until showScreen has been called.
     */
    public Thread getThread() {
        return thread;
    }

    public void closeScreen() {}

    /**
     * Retrieves the modules and systems. This does NOT retrieve the groups.
     */
    protected void getModulesSystems() {

        LOG.info("CFR application:getModulesSystems doing system selection.");

        // Get the systems.
        LOG.info("Reading all systems.");
        // Both lists are later passed to the screen as the static arguments SYSTEMS and MODULES,
        // so this must run before the screen is opened.
        systemsListVariable = cfr.getModulesAndSystems().getAllSystems();

        // Get the modules.
        LOG.info("Reading all modules.");
        modulesListVariable = cfr.getModulesAndSystems().getAllModules();
    }

    /**
     * Waits for the thread to exit
     */
    public void waitForThread() {
        // Returns immediately if showScreen was never called; otherwise it blocks until run
        // finishes, which includes the latch unless in test mode. On interruption it logs and
        // returns without waiting further.
        if (thread != null) {
            try {
                thread.join();
            } catch (final InterruptedException e) {
                LOG.error("waitForThread was interrupted");
            }
        }

    }

    @Override
    public void run() {
        // Exceptions are caught and logged here, so a failed screen open or an interrupted latch
        // ends the thread rather than escaping it.
        try {
            doSystemSelection();
        } catch (FordEtisRuntimeException | InterruptedException e) {
            LOG.error("doSystemSelection failed", e);
        }
    }

    // Do the system select.
    protected void doSystemSelection() throws FordEtisRuntimeException, InterruptedException {

        // Also writes an author log entry with the same text through cfr's application.
        LOG.info("CFR application doing system selection.");

        AuthorLogUtil.createAuthorLogInfo(cfr.getApplication(),
                "CFR application doing system selection.");

        // The busy screen is shown only while systems and modules are read, and it is closed
        // before the selection screen opens.
        BusyScreen busyScreen = new BusyScreen(cfr.getComplexToolApplication());

        busyScreen.showBusyScreen(Translator.getMessage("cfr.title"),
                Translator.getMessage("datalogger.busy.readallmodsys"));

        getModulesSystems();

        busyScreen.closeBusyScreen();

        // These variables are written back by the screen as the user selects; each gets a listener
        // constructed with cfr below.
        ListVariable<Group> selectedSystemGroupsVariable = new ListVariable<>(Group.class);

        ListVariable<ModuleGroup> selectedModuleGroupsVariable =
                new ListVariable<>(ModuleGroup.class);

        /*
         * Register the listeners with the variables
         */
        ModulesValueChangeListener modulesValueChangeListener = new ModulesValueChangeListener(cfr);
        SystemGroupsValueChangeListener systemGroupsValueChangeListener =
                new SystemGroupsValueChangeListener(cfr);
        ModuleGroupsValueChangeListener moduleGroupsValueChangeListener =
                new ModuleGroupsValueChangeListener(cfr);
        selectedSystemGroupsVariable
                .addValueChangeListener((GuardedValueChangeListener) systemGroupsValueChangeListener);
        selectedModuleGroupsVariable.addValueChangeListener((GuardedValueChangeListener) moduleGroupsValueChangeListener);

        /*
         * Create variables for data logger module select config map
         */
        MapVariable<SignalId, SignalLiveDisplayConfiguration> retrievedModuleSelectConfigVariable =
                new MapVariable<>();
        // This map variable receives the signal configuration map the screen returns under
        // RETRIEVED_MODULE_SELECT_SIGNAL_CONFIG_MAP.
        retrievedModuleSelectConfigVariable.addValueChangeListener(new RetrievedModuleSelectConfigListener(cfr));

        ListVariable<Module> selectedModulesVariable = new ListVariable<>(Module.class);
        selectedModulesVariable.addValueChangeListener((GuardedValueChangeListener) modulesValueChangeListener);

        // Starts false, so the StartParameterSelectListener calls startParameterSelect only when
        // the screen later sets it to true.
        BooleanReference startParameterSelect = new BooleanReference(false);

        // Always true here; it is passed to the screen as IS_CFR_MODE.
        BooleanReference isCfrMode = new BooleanReference(true);

        StartParameterSelectListener startParameterSelectListener =
                new StartParameterSelectListener(cfr);
        /*
         * Register the listener with the variable
         */

        startParameterSelect.addValueChangeListener(startParameterSelectListener);
        /*
         * Define the screen reference
         */
        ScreenReference screenSystemSelect = new ScreenReference();
        // Captures cfr.isCfrRemote() once, when the screen is opened, so later changes in cfr are
        // not reflected in this value.
        final BooleanReference isCfrRemote = new BooleanReference(cfr.isCfrRemote());

        try {
            // Static arguments hand data to the screen, while outbound arguments carry the
            // variables whose changes fire the listeners registered above.
            Screen screen = cfr.getComplexToolApplication()
                    .openScreen(CFR_SYSTEM_SELECT,
                            new Argument[] {
                                    new StaticArgument("SYSTEMS", systemsListVariable),
                                    new OutboundArgument("SELECTED_SYSTEM_GROUPS",
                                            selectedSystemGroupsVariable),
                                    new OutboundArgument("SELECTED_MODULE_GROUPS",
                                            selectedModuleGroupsVariable),
                                    new StaticArgument("MODULES", modulesListVariable),
                                    new OutboundArgument("SELECTED_MODULES",
                                            selectedModulesVariable),
                                    new OutboundArgument("START_PARAMETER_SELECT",
                                            startParameterSelect),
                                    new OutboundArgument("RETRIEVED_MODULE_SELECT_SIGNAL_CONFIG_MAP",
                                            retrievedModuleSelectConfigVariable),
                                    new OutboundArgument("IS_CFR_MODE", isCfrMode),
                                    new OutboundArgument("IS_CFR_REMOTE", isCfrRemote) });
            // The reference is set only after a successful open. If the screen is unavailable, the
            // exception is wrapped with the screen name and rethrown, and it ends up logged in
            // run.
            screenSystemSelect.setValue(screen);
        } catch (ScreenNotAvailableException snae) {
            throw new FordEtisRuntimeException(NO_HMI_SCREEN_MESSAGE + CFR_SYSTEM_SELECT, snae);
        }

        // Latch on the screen reference unless running in test mode.
        if (!cfr.getTestFlag()) {
            runLatchParallelExecutor(1, screenSystemSelect);
        }
        LOG.trace("Datalogger : Tools Frame work: Read Listeners");
    }
}
