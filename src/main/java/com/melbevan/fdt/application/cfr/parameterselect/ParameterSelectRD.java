/*
 * Runs the parameter-selection step of a capture setup on its own thread. It gathers the commands
 * and signals of the selected modules and, on one path, registers rapid-rate modules. It then
 * opens an HMI selection screen with those lists and waits until that screen closes. showScreen
 * starts the thread, run calls doParamSelect, and waitForThread joins the thread and deregisters
 * the module-selection receiver that the constructor registered. A busy screen covers the data
 * gathering; busyScreen and bBusyScreenShowFlag hold its state, and the ping and query helpers
 * toggle it too. Static helpers match read DID responses against a module's DID map to yield valid
 * signals.
 */
package com.melbevan.fdt.application.cfr.parameterselect;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.BooleanLiteral;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.BooleanReference;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListVariable;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.MapVariable;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.MapWrapper;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StringLiteral;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.ScreenReference;
import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.mdx.resolver.MdxResolutionException;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.etis.runtime.services.ui.screens.arguments.BidiArgument;
import com.melbevan.etis.runtime.services.ui.screens.arguments.OutboundArgument;
import com.melbevan.etis.runtime.services.ui.screens.arguments.StaticArgument;
import com.melbevan.etis.runtime.services.ui.screens.exceptions.ScreenNotAvailableException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.data.DidValue;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.KeyedDataResponse;
import com.melbevan.fdrs.core.perf.Operation;
import com.melbevan.fdrs.core.perf.OperationManager;
import com.melbevan.fdt.application.cfr.CFRRdImpl;
import com.melbevan.fdt.application.cfr.RapidRate;
import com.melbevan.fdt.application.cfr.StartCFRSetupListenerRd;
import com.melbevan.fdt.application.cfr.comparator.ModuleComparator;
import com.melbevan.fdt.application.datalogger.comparator.PriorityModule;
import com.melbevan.fdt.application.cfr.did.DLDID;
import com.melbevan.fdt.application.cfr.did.DLModule;
import com.melbevan.fdt.application.cfr.parameterselect.pidsinuse.ParamSelectModuleSelectionCommandReceiverRd;
import com.melbevan.fdt.application.core.busyscreen.BusyScreen;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.CommonParamUtils;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.comms.ModuleController;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.hmi.core.device.DeviceHandlingResponse;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.datalogger.commands.ModuleSelectionCommandReceiver;
import com.melbevan.fdt.hmi.tools.common.CFRCaptureSettings;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.request.QueryStatus;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.request.SignalQueryReturn;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.otx.log.utils.Formatters;
import com.melbevan.otx.services.mdx.MdxHelper;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vehicle.model.SignalLiveDisplayConfiguration;
import com.melbevan.otx.services.vehicle.model.Command;
import com.melbevan.otx.services.vehicle.model.Group;
import com.melbevan.otx.services.vehicle.model.MDLItem;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.ModuleGroup;
import com.melbevan.otx.services.vehicle.model.Parameter;
import com.melbevan.otx.services.vehicle.model.Signal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves as the Runnable of the thread that showScreen creates, so all screen and comms work in
 * doParamSelect runs off the caller's thread.
 */
public class ParameterSelectRD extends Common implements Runnable {
   
    /**
     * Screen name passed to openScreen and repeated in the error raised when that screen is
     * unavailable.
     */
    private static final String CFR_PARAM_SELECT = "CfrRDParameterSelect";
    private static final Logger LOG = LoggerFactory.getLogger(ParameterSelect.class);
    /**
     * Prefix for the log line that reports how many signals ended up in the validated list.
     */
    private static final String PING_MESSAGE = "Total number of signal send to comms for pinging: ";
    /**
     * Module parameter read as each rapid-rate candidate's priority and checked again in
     * sortBasedOnPriority to decide whether the second pick is kept.
     */
    private static final String DATALOGGER_2A_PRIORITY = "DATALOGGER_2A_PRIORITY";
    /**
     * Module parameter that marks a module as a rapid-rate candidate when its value is "TRUE" in
     * any letter case.
     */
    private static final String DATALOGGER_RAPID_DATA = "DATALOGGER_RAPID_DATA";
    /**
     * Limit on rapid-rate modules; the priority sort only runs when more candidates than this are
     * found, and it returns at most this many.
     */
    private static final int MAX_RAPIDRATE_MODULE = 2;
    private final CFRRdImpl cfr;
    private String strTitle;
    /**
     * Both strings are loaded at the start of doParamSelect, before any busy screen is shown,
     * because showParamSelectBusyScreen passes them to every BusyScreen it creates.
     */
    private String strPingMsg;
    /**
     * Set by executeQuerySignals after a device loss that the user did not cancel, cleared at the
     * top of each ping loop pass and at the end of pingSignals; the loop in doParamSelect reads it
     * to decide whether to ping again.
     */
    private boolean bRetryPingSignals;

    private BusyScreen busyScreen = null;
    /**
     * Records whether the busy screen is currently up, so repeated show or hide requests do
     * nothing.
     */
    private boolean bBusyScreenShowFlag = false;
    private final Map<Integer, Long> maxElementsMap = new LinkedHashMap<>();

    /**
     * Created once by showScreen and never reset, so joining it in waitForThread waits for the
     * single selection run.
     */
    private Thread thread = null;
    /**
     * Handed to the screen as NOT_RESPONDED_MODULES; the list is copied into a ListVariable just
     * before the screen opens.
     */
    private final List<Module> notRespondedModules = new ArrayList<>();
    /**
     * Handed to the screen as NOT_DATA_MODULES in the same way.
     */
    private final List<Module> notDataModules = new ArrayList<>();

    public ParameterSelectRD(final CFRRdImpl dataLoggerImpl) {
        super();
        this.cfr = dataLoggerImpl;
        // Registration here is undone only by waitForThread, so each instance should be followed
        // by a waitForThread call.
        registerModuleSelectionCommandReceiver();
    }

    public Thread getThread() {
        return thread;
    }

    public void showScreen() {
        LOG.trace("Datalogger : Starting Parameter Select Screen...");
        // Only the first call starts a thread; later calls find it set and return without doing
        // anything.
        if (thread == null) {
            LOG.trace("Datalogger : Creating Parameter Select thread...");

            thread = new Thread(this);
            thread.start();
        }
    }

    public void closeScreen() {
    }

    public void waitForThread() {
        if (thread != null)
            try {
                thread.join();
            } catch (final InterruptedException e) {
                LOG.error("Datalogger : waitForThread was interrupted", e);
            }
        // Deregistration runs even when no thread was started or when the join was interrupted.
        unregisterModuleSelectionCommandReceiver();
    }

    @Override
    public void run() {
        // Only the four checked exceptions are caught and logged, which covers the
        // FordEtisRuntimeException raised for a missing screen; unchecked exceptions still end the
        // thread.
        try {
            doParamSelect();
        } catch (FordEtisRuntimeException | InterruptedException | FdtCommsException | ComplexToolException e) {
            LOG.error("Datalogger : doParamSelect failed", e);
        }
    }

    /**
     * Steps run in this order: load the strings, show the busy screen, collect commands, collect
     * signals, hide the busy screen, build the screen arguments, open the screen and wait for it.
     * A return or throw at any step skips the rest, and the finally block closes any busy screen
     * left open.
     */
    protected void doParamSelect() throws FordEtisRuntimeException, InterruptedException, FdtCommsException, ComplexToolException {
        LOG.trace("DataLogger application doing parameter selection.");

        //Performance measurements
        final Operation op = OperationManager.getOperation(ParameterSelect.class.getName(), "Datalogger ::Start Param Select:: starting busy screen and instruction screen ",
                "Datalogger ::Start Param Select");

        final Operation opCommands = OperationManager.getOperation(ParameterSelect.class.getName(), "Datalogger ::Start Param Select:: Getting Module information ",
                "Datalogger ::Start Param Select");

        final Operation opScreen = OperationManager.getOperation(ParameterSelect.class.getName(), "Datalogger ::Start Param Select:: HMI opening parameter select with pid ping results ",
                "Datalogger ::Start Param Select");

        // op times only the start-up part, up to the moment the busy screen is shown.
        op.start();
        try {
            strTitle = Translator.getMessage("cfr.title");
            strPingMsg = Translator.getMessage("datalogger.busy.pingingsignals");

            // With no modules selected, no busy screen is shown and no screen is opened; the
            // finally block finds busyScreen null and does nothing.
            if (cfr.getAllSelectedModules().isEmpty()) {
                return;
            }

            showParamSelectBusyScreen(true);
            op.succeed();
            final long startTime = System.currentTimeMillis();

            opCommands.start();
            populateValidatedCommands();
            opCommands.succeed();

            // The PING_SIGNALS_22 property defaults to false, which selects the pingSignals loop;
            // when it is true, pingSignals22C collects every signal unfiltered and also registers
            // rapid-rate modules.
            if (!Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.PING_SIGNALS_22, "false"))) {

                bRetryPingSignals = true;
                // After a false result from pingSignals, the loop runs again only if
                // bRetryPingSignals was set during that call; otherwise the run ends without
                // opening the screen. pingSignals returns false only when a fake connection is
                // active and every module was skipped for unreadable MDX data.
                do {
                    if (!bRetryPingSignals) {
                        break;
                    }

                    bRetryPingSignals = false;
                    if (pingSignals())
                        break;
                    if (bRetryPingSignals) {
                        continue;
                    }
                    LOG.trace("DataLogger application no parameter were selected.");
                    return;
                } while (true);
            }
            else {
                pingSignals22C();
            }
            // Logs the time elapsed since startTime, covering command collection and signal
            // collection.
            logTimings(startTime, "Ping Process");

            opScreen.start();

            // initialize cfr variables every time start setup is done
            clearCfrRapidPacketsAndAddlogs(cfr);

            // Hidden here so it does not cover the selection screen; pingSignals may already have
            // hidden it for a data-issue popup, in which case this call does nothing.
            showParamSelectBusyScreen(false);

            // Commands are added before signals, so the screen receives one MDLItem list with all
            // validated commands followed by all validated signals.
            final ListVariable<MDLItem> validatedCommandsAndSignalsVariable = new ListVariable<>(MDLItem.class);
            // Add Validated Commands
            validatedCommandsAndSignalsVariable
                    .addAll(cfr.getCfrRdImplHelper2().getValidatedCommands().toArray(new Command[cfr.getCfrRdImplHelper2().getValidatedCommands().size()]));
            // Add Validated Signals
            validatedCommandsAndSignalsVariable
                    .addAll(cfr.getCfrRdImplHelper2().getValidatedSignals().toArray(new Signal[cfr.getCfrRdImplHelper2().getValidatedSignals().size()]));

            final ListVariable<Group> selectedSystemVariable = new ListVariable<>(Group.class);
            selectedSystemVariable.addAll(cfr.getSelectedSystemGroups().toArray(new Group[cfr.getSelectedSystemGroups().size()]));

            // Filled before the selected groups are cleared further down, so the screen still
            // receives the groups chosen earlier.
            final ListVariable<ModuleGroup> selectedModuleGroupsVariable = new ListVariable<>(ModuleGroup.class);
            selectedModuleGroupsVariable.addAll(cfr.getSelectedModuleGroups());

            final MapVariable<SignalId, SignalLiveDisplayConfiguration> retrievedConfigMapVariable = new MapVariable<>();
            retrievedConfigMapVariable.setValue(new MapWrapper<>(cfr.getCfrRdImplHelper().getRetrievedSignalConfigMap()));

            // List of not responded modules
            final ListVariable<Module> notRespondedModulesVariable = new ListVariable<>(Module.class);
            notRespondedModulesVariable.addAll(notRespondedModules);

            //List of not Data modules
            final ListVariable<Module> notDataModulesVariable = new ListVariable<>(Module.class);
            notDataModulesVariable.addAll(notDataModules);

            // The screen writes the user's choices into this and the following outbound or
            // bidirectional values; each attached listener pushes those changes back into cfr.
            final ListVariable<MDLItem> selectedCommandsAndSignalsVariable = new ListVariable<>(MDLItem.class);
            selectedCommandsAndSignalsVariable.addValueChangeListener(new ParameterSelectListenerRd(cfr));

            final BooleanReference showLiveDisplayVariable = new BooleanReference(false);
            showLiveDisplayVariable.addValueChangeListener(new ProceedFromParamSelectListenerRd(cfr));

            final BooleanReference sendToCfrVariable = new BooleanReference(false);
            sendToCfrVariable.addValueChangeListener(new StartCFRSetupListenerRd(cfr));

            final MapVariable<SignalId, SignalLiveDisplayConfiguration> signalConfigMapVariable = new MapVariable<>();
            signalConfigMapVariable.addValueChangeListener(new SignalConfigMapListenerRd(cfr));

            final CFRCaptureSettings captureDurationVar = new CFRCaptureSettings();
            final GuardedValue<CFRCaptureSettings> captureDurationValue = new GuardedValue<>(captureDurationVar);
            captureDurationValue.addValueChangeListener(new CFRCaptureSettingListenerRd(cfr));

            // clear selected module group lists
            cfr.setSelectedModuleGroups(Collections.emptyList());

            // Filled once openScreen succeeds and then passed to runParallelExecutor, which waits
            // on that screen.
            final ScreenReference screenSystemSelect = new ScreenReference();

            // A ScreenNotAvailableException is wrapped in a FordEtisRuntimeException, which run
            // catches and logs.
            try {
                final Screen screen = cfr.getComplexToolApplication().openScreen(
                 new StringLiteral(CFR_PARAM_SELECT).getValue(),
                        new Argument[]{new StaticArgument(new StringLiteral("IS_CFR_MODE").getValue(), new BooleanLiteral(true)),
                                new StaticArgument(new StringLiteral("VALIDATED_COMMANDS_AND_SIGNALS").getValue(), validatedCommandsAndSignalsVariable),
                                new StaticArgument(new StringLiteral("SELECTED_SYSTEMS").getValue(), selectedSystemVariable),
                                new StaticArgument(new StringLiteral("SELECTED_MODULE_GROUPS").getValue(), selectedModuleGroupsVariable),
                                new StaticArgument(new StringLiteral("RETRIEVED_MODULE_SELECT_CONFIG").getValue(), retrievedConfigMapVariable),
                                new OutboundArgument( new StringLiteral("SELECTED_COMMANDS_AND_SIGNALS").getValue(), selectedCommandsAndSignalsVariable),
                                new OutboundArgument( new StringLiteral("SIGNAL_CONFIG_MAP").getValue(), signalConfigMapVariable),
                                new OutboundArgument(new StringLiteral("SHOW_LIVE_DISPLAY").getValue(), showLiveDisplayVariable),
                                new OutboundArgument(new StringLiteral("SEND_TO_CFR").getValue(), sendToCfrVariable),
                                new BidiArgument(new StringLiteral("CAPTURE_DURATION").getValue(), captureDurationValue),
                                new StaticArgument(new StringLiteral("NOT_RESPONDED_MODULES").getValue(), notRespondedModulesVariable),
                                new StaticArgument(new StringLiteral("NOT_DATA_MODULES").getValue(), notDataModulesVariable)});
                // set reference for that screen
                screenSystemSelect.setValue(screen);

                opScreen.succeed();
            } catch (final ScreenNotAvailableException snae) {
                opScreen.fail("ScreenNotAvailableException");
                throw new FordEtisRuntimeException("Requested HMI screen not available, request was for --> " + new StringLiteral(CFR_PARAM_SELECT).getValue(), snae);
            }

            // Blocks this thread until the selection screen closes, unless the test flag is set.
            runParallelExecutor(screenSystemSelect);
            LOG.info("Tools Frame work: Read Listeners");

        } finally {
            // Any busy screen still showing is closed, whichever way the method ends.
            closebusyScreen();
        }
    }

    /**
     * Shows the result screen by the means of the parallel executor, that would wait until the screen closure stopping the execution flow until the result screen is closed.
     *
     * @param screenSystemSelect
     *            The screen reference to be opened by the parallel executor
     * @throws InterruptedException
     *             Should the parallel executor interrupt
     **/
    private void runParallelExecutor(final ScreenReference screenSystemSelect) throws InterruptedException {
        // With the test flag set, nothing waits for the screen, so doParamSelect returns right
        // after opening it.
        if (!cfr.getTestFlag())
            runLatchParallelExecutor(1, screenSystemSelect);

    }

    /**
     * Does nothing when no busy screen exists.
     */
    private void closebusyScreen() {
        if (busyScreen != null) {
            busyScreen.closeBusyScreen();
            busyScreen = null;
        }
    }

    /**
     * Clears the stored rapid-rate packets only when a comms service is present, then logs the
     * validated commands and signals that will be sent to the screen.
     */
    private void clearCfrRapidPacketsAndAddlogs(final CFRRdImpl cfr) {

        if (cfr.getCommsService() != null)
            cfr.getRapidRatePackets().clear();

        LOG.trace("Datalogger : Parameter Select validated Commands:");
        for (final Command command : cfr.getCfrRdImplHelper2().getValidatedCommands()) {
            LOG.info("Datalogger : Validated Command: {}", command);
        }
        LOG.info("Parameter Select validated Signals:");
        for (final Signal signal : cfr.getCfrRdImplHelper2().getValidatedSignals()) {
            LOG.trace("Validated Signal: "+ signal);
        }

    }

    /**
     * Replaces the validated command list with the commands of every selected module, in module
     * order; a module for which getModuleCommands returns null adds nothing.
     */
    private void populateValidatedCommands() throws ComplexToolException {
        List<Command> commands;

        final List<Command> allCommands = new ArrayList<>();

        for (final Module module : cfr.getAllSelectedModules()) {
            // add commands for all selected modules
            commands = Common.getModuleCommands(module, cfr.getComplexToolApplication().getApplication());
            if (commands != null) {
                allCommands.addAll(commands);
            }
        }
        cfr.getCfrRdImplHelper2().setValidatedCommands(allCommands);
    }
    

    /**
     * Builds the validated signal list from every selected module that has signals or readable MDX
     * data, applying the preselect filter to each module. A module with no signals and MDX that
     * fails validation gets a data-issue popup and is skipped. The return value tells
     * doParamSelect whether to open the selection screen.
     */
    public boolean pingSignals() throws FdtCommsException, ComplexToolException {
        boolean bReturn = false;

        LOG.debug("Datalogger : Pinging signals - start.");
        final List<Signal> allSignals = new ArrayList<>();
        final List<com.melbevan.otx.services.vehicle.model.Module> moduleList = cfr.getAllSelectedModules();
        for (final com.melbevan.otx.services.vehicle.model.Module module : moduleList) {
            final Operation op = OperationManager.getOperation(ParameterSelect.class.getName(), "Datalogger ::Start Param Select:: load signals and keystate verification for module "
                    + module.getAcronym(),
                    "Datalogger ::Start Param Select");

            op.start();

            final List<Signal> moduleSignals = Common.getModuleSignals(module, cfr.getComplexToolApplication().getApplication());
            // The busy screen is hidden so the popup can be seen, and it is not shown again in
            // this method.
            if (moduleSignals.isEmpty() && !Common.validateMDXFile(module, cfr.getComplexToolApplication().getApplication())) {
                showParamSelectBusyScreen(false);
                LOG.info("Cannot read MDX for {} ", module.getAcronym());
                final String[] messages = new String[]{"fdt.dataIssue.message1{: " + module.getAcronym()+ " }fdt.dataIssue.message2"};
                SimplePopupRunnable.showPopup("fdt.dataIssue", messages, "fdt.ok");
                continue;
            }

            final List<Signal> filteredModSignals = filterPreSelected(moduleSignals);
            // With a fake connection the signals are still added, but op is left without succeed.
            if (Common.checkFakeConnection()) {
                bReturn =true;
                for (final Signal s : filteredModSignals) {
                    allSignals.add(s);
                }
                continue;
            }

            for (final Signal s : filteredModSignals) {
                allSignals.add(s);
            }
            op.succeed();
            bReturn = true;
        }

        // Both branches store the same list; only the fake-connection branch logs its size, and
        // only the real-connection branch forces a true result even when every module was skipped.
        if (Common.checkFakeConnection()) {
            LOG.trace("{} {}", PING_MESSAGE, allSignals.size());

            cfr.getCfrRdImplHelper2().setValidatedSignals(allSignals);
        } else {
             cfr.getCfrRdImplHelper2().setValidatedSignals(allSignals);

            bReturn = true;
        }

        LOG.trace("Datalogger : Pinging signals - end.");

        // Cleared so the loop in doParamSelect does not retry after a completed pass.
        bRetryPingSignals = false;
        return bReturn;
    }

    /**
     * Returns true unless a query came back empty or with NORESPONSE; in those cases it defers to
     * repeatValidateQuerySignal, which queries again. With several results, the last one decides
     * the outcome. Example: with count 0 and no response each time, the signal is queried again at
     * counts 1, 2 and 3, and the result is false once count reaches 3.
     */
    public boolean validateQuerySignal(final SignalQueryReturn[] querySignalsResults, final Signal signal, final int count, final Module module) throws FdtCommsException {
        boolean bReturn = true;

        if (querySignalsResults.length > 0) {
            for (final SignalQueryReturn sqr : querySignalsResults) {

                LOG.trace("Query MODULE [{}, {}]; signal Node:{} PID:{}; Response for query Signal: {}", module.getTitle(), module.getNodeAddress(),
                        Formatters.hex4uc(0xFFFF & signal.getNodeAddress()), Formatters.hex4uc(0xFFFF & signal.getName()), sqr.getStatus());

                if (sqr.getStatus() == QueryStatus.NORESPONSE) {
                    bReturn = repeatValidateQuerySignal(signal, count, module);
                } else {
                    bReturn = true;
                }

            }
        } else {
            LOG.trace("Query MODULE [{}, {}]; signal Node:{}; PID:{}; Response for query Signal: EMPTY", module.getTitle(), module.getNodeAddress(),
                    Formatters.hex4uc(0xFFFF & signal.getNodeAddress()),
                    Formatters.hex4uc(0xFFFF & signal.getName()));

            bReturn = repeatValidateQuerySignal(signal, count, module);
        }

        return bReturn;
    }

    /**
     * Stops with false when the count equals 3; otherwise it increments the count, queries this
     * one signal again and validates the new result recursively. An exception from the query,
     * including the one executeQuerySignals rethrows after a device loss, is logged here and gives
     * false.
     */
    private boolean repeatValidateQuerySignal(final Signal signal, final int count, final Module module) throws FdtCommsException {
        SignalQueryReturn[] resultSignalQuery;
        boolean bReturn = false;
        int pingCount = count;
        final List<Signal> querySignal = new ArrayList<>();
        querySignal.add(signal);

        if (pingCount == 3) {

            LOG.trace("Datalogger :repeatValidateQuerySignal No Response for the module : {}", module.getAcronym());
            return bReturn;

        }
        pingCount++;
        try {
            resultSignalQuery = executeQuerySignals(querySignal);

            bReturn = validateQuerySignal(resultSignalQuery, signal, pingCount, module);
        } catch (final Exception e) {

            LOG.error("repeatValidateQuerySignal Exception", e);

        }
        return bReturn;
    }

    /**
     * Takes every signal of every selected module without the preselect filter or the MDX check
     * that pingSignals applies, and registers rapid-rate modules before storing the list. Both
     * connection branches store the same list; only the fake branch logs the count.
     */
    public void pingSignals22C() throws ComplexToolException {

        LOG.debug("Datalogger : Pinging signals(22C) - start.");
        final List<Signal> allSignals = new ArrayList<>();

        for (final com.melbevan.otx.services.vehicle.model.Module module : cfr.getAllSelectedModules()) {
            final List<Signal> moduleSignals = Common.getModuleSignals(module, cfr.getComplexToolApplication().getApplication());
            for (final Signal s : moduleSignals) {
                allSignals.add(s);
            }
        }

        determineRapidRateModule();

        LOG.info("Datalogger : Number of signals before validation {}", allSignals.size());

        if (Common.checkFakeConnection()) {
        	LOG.info(PING_MESSAGE + allSignals.size());
        	LOG.trace("Datalogger : {} {}", PING_MESSAGE, allSignals.size());
            cfr.getCfrRdImplHelper2().setValidatedSignals(allSignals);
        } else {
            cfr.getCfrRdImplHelper2().setValidatedSignals(allSignals);

        }

        LOG.trace("Datalogger : Pinging signals - end.");

    }

    /**
     * Candidates are the selected modules whose DATALOGGER_RAPID_DATA parameter is "TRUE". When
     * there are more than MAX_RAPIDRATE_MODULE candidates, only the sorted top picks are kept.
     * Each kept module whose MDX reports at least one rapid packet gets a RapidRate with its
     * packet count and bytes per packet. Example: three candidates lead to a sort, two picks, and
     * possibly one if the second pick has no priority.
     */
    public void determineRapidRateModule() {
        List<Module> modulesToCheck;
        final List<Module> finalModuleList = new ArrayList<>();
        final List<PriorityModule> priorityModuleList = new ArrayList<>();

        for (final Module module : cfr.getAllSelectedModules()) {
            groupPriorityModules(module, priorityModuleList, finalModuleList);
        }


        if (finalModuleList.size() > MAX_RAPIDRATE_MODULE) {
            modulesToCheck = sortBasedOnPriority(priorityModuleList);
        } else {
            modulesToCheck = finalModuleList;
        }

        for (final Module module : modulesToCheck) {
            try {
                // A resolution failure is logged for that module only, and the loop goes on with
                // the remaining modules.
                final MdxHelper mdxHelper = Common.getMDXHelper(module.getNodeAddress(), cfr.getApplication());
                if (mdxHelper != null && mdxHelper.getNumberOfRapidPackets() > 0) {
                    final long maxActivePeriodicIds = mdxHelper.getNumberOfRapidPackets();
                    final long maxPeriodicIdSize = mdxHelper.getNumberOfBytesPerRapidPacket();
                    LOG.info(module.getAcronym() + "\t MaxActivePeriodicIds =" + maxActivePeriodicIds + "\t MaxumberOfBytesPerRapidPacket =" + maxPeriodicIdSize);
                    final RapidRate rapidRate = new RapidRate();
                    rapidRate.setMaxActivePeriodicIds(maxActivePeriodicIds);
                    rapidRate.setMaxPeriodicIdSize(maxPeriodicIdSize);
                    cfr.setRapidRateNode(module.getNodeAddress(), rapidRate);
                }
            } catch (final MdxResolutionException e) {
                LOG.error("Datalogger : Cannot retrieve the CommandInvoker or MdxHelper", e);
            }
        }

    }

    /**
     * Adds a candidate to both lists at once, so finalModuleList and priorityModuleList always
     * hold the same modules in the same order.
     */
    private void groupPriorityModules(final Module module, final List<PriorityModule> priorityModuleList, final List<Module> finalModuleList) {
        final String value = CommonParamUtils.getModuleParameter(module, DATALOGGER_RAPID_DATA);

        if (!value.isEmpty() && "TRUE".equalsIgnoreCase(value)) {
            // The priority is kept as the raw parameter string; ModuleComparator decides how these
            // strings order the candidates.
            final String priority = CommonParamUtils.getModuleParameter(module, DATALOGGER_2A_PRIORITY);
            LOG.info(module.getAcronym() + "\t Priority =" + priority);
            finalModuleList.add(module);
            final PriorityModule priorityModule = new PriorityModule(module, priority);
            priorityModuleList.add(priorityModule);
        }
    }

    /**
     * Expects at least MAX_RAPIDRATE_MODULE entries, which holds because it is only called when
     * there are more. It sorts the list in place with ModuleComparator and takes the first two
     * modules. The second pick is dropped when its DATALOGGER_2A_PRIORITY parameter is missing or
     * empty, leaving one module.
     */
    private List<Module> sortBasedOnPriority(final List<PriorityModule> priorityModuleList) {
        final List<Module> topModules = new ArrayList<>();

        Collections.sort(priorityModuleList, new ModuleComparator());

        for (int i = 0; i < MAX_RAPIDRATE_MODULE; i++) {
            topModules.add(priorityModuleList.get(i).getModule());
        }
        final Module module = topModules.get(MAX_RAPIDRATE_MODULE - 1);
        String priority = "";

        // Reads the parameter from the module itself rather than from the priority string stored
        // in PriorityModule.
        final Parameter parameter1 = module.getParameter(DATALOGGER_2A_PRIORITY);
        if (parameter1 != null) {
            priority = parameter1.getValue();
        }
        if (priority.isEmpty()) {
            topModules.remove(MAX_RAPIDRATE_MODULE - 1);
        }

        return topModules;
    }

     /**
      * Logs the FdtCommsException and returns null, so callers must handle a null controller.
      */
     public ModuleController getModuleController(final int nodeAddr) {
        try {
            return cfr.getModuleController(nodeAddr);
        } catch (final FdtCommsException e) {
            LOG.error("Datalogger : Failed to create Module controller...", e);
        }
        return null;
    }

    /**
     * Returns null when no controller could be obtained; otherwise it returns whatever the
     * controller's multi-DID read gives back.
     */
    List<KeyedDataResponse<Did, DidValue>> readMultiDidDataByIdentifier(final int nodeAddress, final List<Integer> didList) {
        List<KeyedDataResponse<Did, DidValue>> readMultiDidByIdentifier = null;
        final ModuleController moduleController = getModuleController(nodeAddress);
        if (moduleController != null) {
            readMultiDidByIdentifier = moduleController.readMultiDidDataByIdentifier(didList);
        }
        return readMultiDidByIdentifier;
    }

    /**
     * Returns an empty list for a null or empty response list. Each response is processed
     * separately, so an exception in one is logged and the others are still used.
     */
    public static List<Signal> validateKeyedDataResponse(final List<KeyedDataResponse<Did, DidValue>> readDidByIdentifier, final DLModule module) {
        final List<Signal> validSignals = new ArrayList<>();
        Map<Integer, DLDID> didMap;
        if (readDidByIdentifier != null && !readDidByIdentifier.isEmpty()) {
            didMap = module.getDidMap();
            for (final KeyedDataResponse<Did, DidValue> response : readDidByIdentifier) {
                try {
                    getDataKeysFromResponse(module, validSignals, didMap, response);
                } catch (final Exception e) {
                    LOG.error("Datalogger : validateKeyedDataResponse failed", e);
                }
            }
        } else {
            LOG.trace("Datalogger : No results recieved for readMultiDidDataByIdentifier");
        }
        return validSignals;
    }

    /**
     * Null responses, null key lists and null DIDs are skipped without error.
     */
    private static void getDataKeysFromResponse(final DLModule module, final List<Signal> validSignals, final Map<Integer, DLDID> didMap,
            final KeyedDataResponse<Did, DidValue> response) {
        if (response != null) {
            if (response.getDataKeys() != null) {
                for (final Did did : response.getDataKeys()) {
                    if (did != null) {
                        addValidatedSignals(module, validSignals, didMap, did);
                    }
                }
            }
        }
    }

    /**
     * Adds a DID's signals only when the DID number is in the module's map and the map's size
     * equals the byte size in the response. Example: a map size of 4 with a 4-byte response adds
     * the DID's signal set, while a 3-byte response adds nothing. A DID that appears in several
     * responses adds its signals again each time.
     */
    private static void addValidatedSignals(final DLModule module, final List<Signal> validSignals, final Map<Integer, DLDID> didMap, final Did did) {
        DLDID dlDid = null;
        if (didMap.containsKey(did.getNumber())) {
            dlDid = didMap.get(did.getNumber());
        }
        if (dlDid != null && dlDid.getDidSize() == did.getByteSize()) {
            LOG.info("DID [{}, {}] match size", Formatters.hex4uc(module.getNodeAddress()), Formatters.hex4uc(dlDid.getDidID()));
            validSignals.addAll(dlDid.getSignalSet());
        }
    }

    private void registerModuleSelectionCommandReceiver() {
        LOG.debug("Register ModuleSelectionCommandReceiver...");
        // The receiver is keyed by the ModuleSelectionCommandReceiver class, so deregistering that
        // class removes it.
        CommandUtil.registerReceiver(ModuleSelectionCommandReceiver.class, new ParamSelectModuleSelectionCommandReceiverRd(cfr));
    }

    private void unregisterModuleSelectionCommandReceiver() {
        CommandUtil.deregisterReceiver(ModuleSelectionCommandReceiver.class);
    }

    public Map<Integer, Long> getMaxElementsMap() {
        return maxElementsMap;
    }

    /**
     * Returns the input list itself when the SYSPROP_FILTER_SIGNAL_LIST property is off or no
     * module group is selected. Otherwise only the first selected group is used: a signal is kept
     * when it belongs to one of that group's modules and its MDL id is in that module's
     * preselected set. Example: if none of 10 signals matches, all 10 are returned unfiltered.
     */
    public List<Signal> filterPreSelected(final List<Signal> moduleSignals) {
        LOG.info("moduleSignals size is:: {}", moduleSignals.size());
        List<Signal> filteredSignals = new ArrayList<>();

        final boolean onlyPreselect = Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.SYSPROP_FILTER_SIGNAL_LIST,
                                                                                      "false"));

        // With the filter off or no group selected, the input list itself is returned rather than
        // a copy.
        if (!onlyPreselect || cfr.getSelectedModuleGroups()==null || cfr.getSelectedModuleGroups().isEmpty()) {
            //the selection of preselected list is disabled
            filteredSignals = moduleSignals;
        } else {
            final ModuleGroup moduleGroup = cfr.getSelectedModuleGroups().get(0);
            for (final Module module : moduleGroup.getModules()) {
                final Set<Integer> preselectedMDLItemMdlIds = module.getPreselectedMDLItemMdlIds();
                for (final Signal signal : moduleSignals) {
                    if ((module.compareTo(signal.getModule()) == 0) && preselectedMDLItemMdlIds.contains(signal.getMdlId())) {
                        filteredSignals.add(signal);
                    }
                }
            }
            if(filteredSignals.isEmpty()){
                filteredSignals = moduleSignals;
            }

        }
        LOG.info("filteredSignals size is:: {}", filteredSignals.size());

        return filteredSignals;
    }

    /**
     * Acts only when the requested state differs from the recorded one. Showing creates a fresh
     * BusyScreen with the title and ping message, and hiding closes it and drops the reference.
     */
    private void showParamSelectBusyScreen(final boolean bShow) {
        if (bShow != bBusyScreenShowFlag) {
            if (bShow) {

                busyScreen =new BusyScreen(cfr.getComplexToolApplication());
                busyScreen.showBusyScreen(strTitle, strPingMsg);
            } else {
                busyScreen.closeBusyScreen();
                busyScreen = null;
            }
            bBusyScreenShowFlag = bShow;
        }
    }

    /**
     * A null result from the comms service becomes an empty array, which validateQuerySignal
     * treats as no response. On any exception the busy screen is hidden and the device-loss
     * handler is asked what to do; unless the user cancels, the retry flag is set and the busy
     * screen is shown again. The exception is rethrown in both cases.
     */
    private SignalQueryReturn[] executeQuerySignals(final List<Signal> querySignals) throws Exception {

        SignalQueryReturn[] results = null;
        try {
            results = cfr.getCommsService().querySignals(querySignals);

            if (results == null) {
                results = new SignalQueryReturn[0];
            }

            return results;

        } catch (final Exception e) {
            LOG.info(" executeQuerySignals - Exception received ");

            // Close Busy screens
            showParamSelectBusyScreen(false);

            final
            DeviceHandlingResponse bRetStatus = cfr.handleDeviceLossDL(e);
            if (bRetStatus == DeviceHandlingResponse.CANCEL) {
                LOG.info("User cancelled");

            } else {
                bRetryPingSignals = true;
                showParamSelectBusyScreen(true);
            }
            throw e;
        }
    }
}
