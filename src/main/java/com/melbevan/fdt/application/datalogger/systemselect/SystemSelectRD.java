/*
 * Runs the data logger's system selection on a worker thread of its own. showScreen starts that
 * thread once, run calls doSystemSelection, and waitForThread joins it. doSystemSelection shows a
 * busy screen while getModulesSystems loads every system and module into fields. It then attaches
 * value-change listeners to fresh, empty outbound variables and opens the system select screen
 * with both sets of variables. Choices made on the screen reach the data logger only through those
 * listeners, not through return values.
 */
package com.melbevan.fdt.application.datalogger.systemselect;

import com.melbevan.etis.runtime.apps.otx.utils.types.core.BooleanReference;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListVariable;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.MapVariable;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.ScreenReference;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.etis.runtime.services.ui.screens.arguments.OutboundArgument;
import com.melbevan.etis.runtime.services.ui.screens.arguments.StaticArgument;
import com.melbevan.etis.runtime.services.ui.screens.exceptions.ScreenNotAvailableException;
import com.melbevan.fdt.application.core.busyscreen.BusyScreen;
import com.melbevan.fdt.application.core.tools.framework.ModuleGroupsValueChangeListener;
import com.melbevan.fdt.application.core.tools.framework.ModulesValueChangeListener;
import com.melbevan.fdt.application.core.tools.framework.SystemGroupsValueChangeListener;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.datalogger.listener.RetrievedModuleSelectConfigListenerRD;
import com.melbevan.fdt.application.datalogger.listener.StartParameterSelectListenerRD;
import com.melbevan.fdt.application.datalogger.remote.diag.DataLoggerRDImpl;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vehicle.exception.VehicleServiceException;
import com.melbevan.otx.services.vehicle.model.Group;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.ModuleGroup;
import com.melbevan.otx.services.vehicle.model.SignalLiveDisplayConfiguration;
import com.melbevan.service.application.model.ApplicationState;
import com.melbevan.service.application.model.ApplicationStateSubtype;
import com.melbevan.service.application.model.Severity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class does the system select for the data logger.
 */
public class SystemSelectRD extends Common implements Runnable {

    /**
     * Data logger the selection is done for.
     */
    private DataLoggerRDImpl dataLogger;

    /**
     * Set by getModulesSystems and passed to the screen as the static SYSTEMS argument; it is
     * passed even when empty.
     */
    private ListVariable<com.melbevan.otx.services.vehicle.model.System> systemsListVariable;

    /**
     * Set by getModulesSystems right after the systems and passed to the screen as the static
     * MODULES argument.
     */
    private ListVariable<Module> modulesListVariable;

    /**
     * This listener and the next two are created again on each doSystemSelection call, so they
     * always belong to the latest screen opened.
     */
    private ModulesValueChangeListener modulesValueChangeListener;

    private SystemGroupsValueChangeListener systemGroupsValueChangeListener;

    private ModuleGroupsValueChangeListener moduleGroupsValueChangeListener;
    /**
     * Logger.
     */
    private static final Logger LOG = LoggerFactory.getLogger(SystemSelectRD.class);

    /**
     * Name of the system select screen.
     */
    private static final String DATA_LOGGER_SYSTEM_SELECT = "DataLoggerRDSystemSelect";

    /**
     * Message for a requested HMI screen that is not available.
     */
    private static final String NO_HMI_SCREEN_MESSAGE = "Requested HMI screen not available, request was for --> ";


    /**
     * System select thread variable.
     */
    private Thread thread = null;

    /**
     * Only stores the data logger; no thread is started and no data is read until showScreen.
     */
    public SystemSelectRD(final DataLoggerRDImpl dataLoggerImpl) {
        this.dataLogger = dataLoggerImpl;
    }

    /**
     * This starts the system select thread if it is not running yet.
     */
    public void showScreen() {

        LOG.trace("Datalogger RD: Starting System Select Screen...");

        // Guards against a second thread, because thread is never reset to null here. Later calls
        // only log and return, so the selection runs at most once per instance.
        if (thread == null) {
            LOG.trace("Datalogger  RD : Creating System Select thread...");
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

    public void closeScreen() {
    }

    /**
     * This reads all systems and modules.
     */
    protected void getModulesSystems() {
        LOG.trace("Datalogger RD : getModulesSystems - doing system selection.");
        AuthorLogUtil.createAuthorLogInfo(dataLogger.getApplication(),
                "Datalogger : getModulesSystems - doing system selection.");

        LOG.trace("Datalogger : Reading all systems.");
        systemsListVariable = dataLogger.getModulesAndSystems().getAllSystems();
        // An empty result is recorded but does not stop the flow. Modules are still read and the
        // screen is still opened with the empty system list.
        if (systemsListVariable.getValue().isEmpty()) {
            LOG.error("Datalogger : Failed to get System details.");
            VehicleServiceException vehicleExcep = new VehicleServiceException(
                    "VehicleServiceException: Cannot read System values ");
            AuthorLogUtil.createAuthorErrorLogSnapshot(dataLogger.getApplication(),
                    "VehicleServiceException: System details is not available", vehicleExcep);
            // Stores the error with the application as a medium-severity data error of subtype
            // SYSTEM, next to the snapshot written above.
            AuthorLogUtil.storeApplicationError(dataLogger.getApplication(), vehicleExcep, ApplicationState.DATA_ERROR,
                    Severity.MEDIUM, ApplicationStateSubtype.SYSTEM);
            
        }
        LOG.trace("Datalogger : Reading all modules.");
        modulesListVariable = dataLogger.getModulesAndSystems().getAllModules();
    }

    /**
     * Waits for the system select thread to finish.
     */
    public void waitForThread() {

        // If showScreen was never called there is nothing to join, so this returns at once.
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                LOG.error("Datalogger : waitForThread was interrupted");
                // Restores the interrupt flag cleared by the caught exception, so the calling
                // thread can still see that it was interrupted.
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public void run() {
        // The two checked exceptions are logged and the thread ends without telling the caller. An
        // unchecked exception would still leave run uncaught.
        try {
            doSystemSelection();
        } catch (FordEtisRuntimeException | InterruptedException e) {
            LOG.error("Datalogger : doSystemSelection failed", e);
        }
    }

    /**
     * This performs the system selection.
     * @throws com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException Exception thrown if the system select screen is not available.
     * @throws java.lang.InterruptedException Exception thrown by worker thread's closing screen.
     */
    protected void doSystemSelection() throws FordEtisRuntimeException, InterruptedException {

        LOG.info("Datalogger RD: Doing system selection...");

        // Starts as null so the finally block closes the busy screen only if it was actually
        // built.
        BusyScreen busyScreen = null;
        try {
            busyScreen = new BusyScreen(dataLogger.getComplexToolApplication());
            busyScreen.showBusyScreen(Translator.getMessage("datalogger.title"),
                    Translator.getMessage("datalogger.busy.readallmodsys"));
            getModulesSystems();
        } finally {
            if (busyScreen != null) {
                busyScreen.closeBusyScreen();
            }
        }

        // These outbound variables start empty. The screen writes the user's selections into them,
        // and each attached listener passes the change on to the data logger.
        ListVariable<Group> selectedSystemGroupsVariable = new ListVariable<Group>(Group.class);
        ListVariable<ModuleGroup> selectedModuleGroupsVariable = new ListVariable<ModuleGroup>(ModuleGroup.class);

        modulesValueChangeListener = new ModulesValueChangeListener(dataLogger);
        systemGroupsValueChangeListener = new SystemGroupsValueChangeListener(dataLogger);
        moduleGroupsValueChangeListener = new ModuleGroupsValueChangeListener(dataLogger);

        selectedSystemGroupsVariable.addValueChangeListener(systemGroupsValueChangeListener);
        selectedModuleGroupsVariable.addValueChangeListener(moduleGroupsValueChangeListener);

        ListVariable<Module> selectedModulesVariable = new ListVariable<Module>(Module.class);
        selectedModulesVariable.addValueChangeListener(modulesValueChangeListener);

        // Receives the signal configuration map that the screen produces for the chosen modules.
        // Its listener hands that map to the data logger.
        MapVariable<SignalId, SignalLiveDisplayConfiguration> retrievedModuleSelectConfigVariable =
                new MapVariable<SignalId, SignalLiveDisplayConfiguration>();

        retrievedModuleSelectConfigVariable.addValueChangeListener(new RetrievedModuleSelectConfigListenerRD(dataLogger));

        // Starts false, so its listener reacts only when the screen sets the value, which signals
        // that parameter selection should begin.
        BooleanReference startParameterSelect = new BooleanReference(false);
        startParameterSelect.addValueChangeListener(new StartParameterSelectListenerRD(dataLogger));

        // Holds the opened screen so it can be passed on to runLatchParallelExecutor after
        // opening.
        ScreenReference screenSystemSelect = new ScreenReference();
        try {
            Screen screen = dataLogger.getComplexToolApplication().openScreen(DATA_LOGGER_SYSTEM_SELECT,
                    new Argument[]{
                        new StaticArgument("SYSTEMS", systemsListVariable),
                        new OutboundArgument("SELECTED_SYSTEM_GROUPS", selectedSystemGroupsVariable),
                        new OutboundArgument("SELECTED_MODULE_GROUPS", selectedModuleGroupsVariable),
                        new StaticArgument("MODULES", modulesListVariable),
                        new OutboundArgument("SELECTED_MODULES", selectedModulesVariable),
                        new OutboundArgument("RETRIEVED_MODULE_SELECT_SIGNAL_CONFIG_MAP", retrievedModuleSelectConfigVariable),
                        new OutboundArgument("START_PARAMETER_SELECT",
                                startParameterSelect)});

            screenSystemSelect.setValue(screen);

        } catch (ScreenNotAvailableException snae) {
            throw new FordEtisRuntimeException(NO_HMI_SCREEN_MESSAGE
                    + DATA_LOGGER_SYSTEM_SELECT, snae);
        }

        // Called only after the screen opened, so a missing screen leaves playback unstarted.
        dataLogger.startPlayback();
        // Hands the open screen to runLatchParallelExecutor, inherited from Common, with a count
        // of 1. Any InterruptedException it raises travels up to run.
        runLatchParallelExecutor(1, screenSystemSelect);
        LOG.trace("Datalogger : Tools Frame work: Read Listeners");
    }
}
