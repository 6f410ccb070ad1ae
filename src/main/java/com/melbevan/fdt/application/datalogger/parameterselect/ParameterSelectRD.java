/*
 * Runs the data logger's parameter-select step on a worker thread and then opens the selection
 * screen. The constructor registers a module-selection receiver, an instrumentation-settings
 * receiver and a unit-change listener. showScreen starts one thread that runs doParamSelect, and
 * waitForThread joins it and removes the two receivers. doParamSelect shows a busy screen,
 * collects commands from GDS modules, takes the application baton, fetches and filters each
 * module's signals, and picks rapid-rate modules. It then opens the screen, passing input lists
 * and outbound variables whose listeners are built with the shared dataLogger. The busy screen,
 * its show flag, its message and the list of modules without signals are instance state shared
 * across these steps.
 */
package com.melbevan.fdt.application.datalogger.parameterselect;

import com.melbevan.etis.runtime.apps.otx.utils.types.core.BooleanReference;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListVariable;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.MapVariable;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.MapWrapper;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StringLiteral;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.ScreenReference;
import com.melbevan.etis.runtime.mdx.resolver.MdxResolutionException;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.etis.runtime.services.ui.screens.arguments.OutboundArgument;
import com.melbevan.etis.runtime.services.ui.screens.arguments.StaticArgument;
import com.melbevan.etis.runtime.services.ui.screens.exceptions.ScreenNotAvailableException;
import com.melbevan.fdrs.core.perf.Operation;
import com.melbevan.fdrs.core.perf.OperationManager;
import com.melbevan.fdt.application.core.busyscreen.BusyScreen;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.CommonParamUtils;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.application.datalogger.RapidRate;
import com.melbevan.fdt.application.datalogger.comparator.ModuleComparator;
import com.melbevan.fdt.application.datalogger.comparator.PriorityModule;
import com.melbevan.fdt.application.datalogger.listener.ParameterSelectListenerRD;
import com.melbevan.fdt.application.datalogger.listener.SendToCfrListenerRD;
import com.melbevan.fdt.application.datalogger.listener.SignalConfigMapListenerRD;
import com.melbevan.fdt.application.datalogger.livedisplay.StartLiveDisplayListenerRD;
import com.melbevan.fdt.application.datalogger.parameterselect.pidsinuse.ParamSelectModuleSelectionCommandReceiverRD;
import com.melbevan.fdt.application.datalogger.remote.diag.DataLoggerRDImpl;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.batonmanager.BatonManager;
import com.melbevan.fdt.hmi.core.batonmanager.ToolApplicationBatonListener;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.units.command.DeregisterUnitChangeListener;
import com.melbevan.fdt.hmi.core.units.command.RegisterUnitChangeListener;
import com.melbevan.fdt.hmi.core.units.command.UnitChangeListener;
import com.melbevan.fdt.hmi.core.widgets.PropertyManager;
import com.melbevan.fdt.hmi.datalogger.DataLoggerRdApplicationView;
import com.melbevan.fdt.hmi.datalogger.SystemSelectWebApplicationTabView;
import com.melbevan.fdt.hmi.datalogger.commands.InstrumentationSettingsCommandReceiver;
import com.melbevan.fdt.hmi.datalogger.commands.ModuleSelectionCommandReceiver;
import com.melbevan.fdt.hmi.tools.common.InstrumentationSettings;
import com.melbevan.fdt.hmi.tools.common.VMMSignal;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.log.utils.Formatters;
import com.melbevan.otx.services.masterlists.mdl.MdlServiceException;
import com.melbevan.otx.services.mdx.MdxHelper;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vehicle.model.Command;
import com.melbevan.otx.services.vehicle.model.Group;
import com.melbevan.otx.services.vehicle.model.MDLItem;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.ModuleGroup;
import com.melbevan.otx.services.vehicle.model.Parameter;
import com.melbevan.otx.services.vehicle.model.Signal;
import com.melbevan.otx.services.vehicle.model.SignalLiveDisplayConfiguration;
import com.melbevan.service.application.model.ApplicationState;
import com.melbevan.service.application.model.ApplicationStateSubtype;
import com.melbevan.service.application.model.Severity;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is responsible for running the parameter select screen. Call
 * doParamSelect() to run this screen. Upon completion of this screen a variable
 * will be populated with the signals that were selected from the user.
 */

public class ParameterSelectRD extends Common implements Runnable, UnitChangeListener
{
    /** Strings used for setup of screen */
    private static final String DATA_LOGGER_PARAM_SELECT = "DataLoggerRDParameterSelect";
    /**
     * Class-wide SLF4J logger; the timing and signal-count messages below go to it as well as to
     * the author log.
     */
    private static final Logger LOG = LoggerFactory.getLogger(ParameterSelectRD.class);
    /**
     * Module parameter name; a module is a rapid-rate candidate only when this parameter reads
     * "TRUE", in any letter case.
     */
    private static final String DATALOGGER_RAPID_DATA = "DATALOGGER_RAPID_DATA";
    /**
     * Upper bound on how many candidate modules get a RapidRate entry. When more qualify, they are
     * sorted by priority and only this many are kept.
     */
    private static final int MAX_RAPIDRATE_MODULE = 2;

    /**
     * Module parameter holding the priority used to rank rapid-rate candidates. When the second
     * kept module has no value here, that module is dropped.
     */
    private static final String DATALOGGER_2A_PRIORITY = "DATALOGGER_2A_PRIORITY";

    /** Main instance */
    private final DataLoggerRDImpl dataLogger;

    /**
     * Built with an initial capacity of 6. getMaxElementsMap returns this same mutable map, so any
     * changes a caller makes are seen through this object.
     */
    private final Map<Integer, Integer> maxElementsMap = new HashMap<Integer, Integer>(6);

    /** Local variables */
    private String strTitle;
    /**
     * Message shown under the title on the busy screen. It is rebuilt for each module in
     * processPIDSignals and only takes effect the next time the busy screen is opened.
     */
    private String strPingMsg;
    /**
     * Non-null only while the busy screen is open. showParamSelectBusyScreen and the finally block
     * of doParamSelect set it back to null when they close the screen.
     */
    private BusyScreen busyScreen = null;
    /**
     * Records whether the busy screen is currently shown. showParamSelectBusyScreen compares
     * against it so that repeated show or hide requests do nothing.
     */
    private boolean bBusyScreenShowFlag = false;

    /**
     * Assigned once by showScreen and never cleared, so one instance runs the selection thread at
     * most once.
     */
    private Thread thread = null;

    /** Modules which are not data moduless **/
    private final List<Module> notDataModules = new ArrayList<Module>();

    /**
     * Constructor
     * 
     * @param dataLoggerImpl driving object
     */
    @SuppressFBWarnings("ST_WRITE_TO_STATIC_FROM_INSTANCE_METHOD")
    public ParameterSelectRD(final DataLoggerRDImpl dataLoggerImpl)
    {
        // All three registrations happen here, before any thread exists. The two command receivers
        // stay registered until waitForThread. The unit-change listener stays until doParamSelect
        // finishes, so if showScreen is never called that listener is never removed.
        this.dataLogger = dataLoggerImpl;

        registerModuleSelectionCommandReceiver();

        registerUnitChangeListener();

        registerInstrumentationSettingsCommandReceiver();

    }

    public Thread getThread()
    {
        // Returns null until showScreen has started the worker thread.
        return thread;
    }

    public void showScreen()
    {
        LOG.trace("Datalogger : Starting Parameter Select Screen...");

        // The null check means a second call on the same instance starts nothing, because the
        // field is never reset.
        if (thread == null)
        {
            LOG.trace("Datalogger : Creating Parameter Select thread...");

            thread = new Thread(this);
            // The new thread calls run, which calls doParamSelect, so the screen flow runs off the
            // caller's thread.
            thread.start();
        }
    }

    public void waitForThread()
    {
        if (thread != null)
        {
            try
            {
                // Blocks until doParamSelect has returned, including the wait on the opened
                // screen. On interruption it only logs and goes straight on to deregistration.
                thread.join();
            }
            catch (InterruptedException e)
            {
                LOG.error("Datalogger : waitForThread was interrupted", e);
            }
        }

        // Runs even when no thread was ever started, so the receivers registered in the
        // constructor are always removed here.
        unregisterModuleSelectionCommandReceiver();
        unregisterInstrumentationSettingsCommandReceiver();
    }

    /**
     * Entry point for this. It is required because this class is running in a
     * thread.
     */

    @Override
    public void run()
    {
        try
        {
            // Only the four checked exceptions are caught and logged. Runtime exceptions still end
            // the thread with an uncaught error.
            doParamSelect();
        }
        catch (FordEtisRuntimeException | InterruptedException | FdtCommsException | ComplexToolException e)
        {
            LOG.error("Datalogger : doParamSelect failed", e);
        }
    }

    protected void doParamSelect() throws FordEtisRuntimeException, InterruptedException, FdtCommsException, ComplexToolException
    {
        // Two timed operations share one group tag and take their timeout from the
        // "dl.operation.timeout" property, which defaults to -1. The first covers the busy-screen
        // setup and the second covers command collection.
        final Operation op = OperationManager.getOperation(ParameterSelect.class.getName(), "Starting busy screen and instruction screen ",
                "DL-Perf-ParamSelect", PropertyManager.getIntProperty("dl.operation.timeout", -1));
        final Operation opCommands = OperationManager.getOperation(ParameterSelect.class.getName(), "Getting Module information ",
                "DL-Perf-ParamSelect", PropertyManager.getIntProperty("dl.operation.timeout", -1));
        op.start();
        try
        {
            // Title and message must be set before the first showParamSelectBusyScreen(true),
            // because opening the busy screen reads both fields.
            this.strTitle = Translator.getMessage("datalogger.title");

            this.strPingMsg = Translator.getMessage("retrieving.app.data");

            showParamSelectBusyScreen(true);
            op.succeed();

            final long startTime = System.currentTimeMillis();

            opCommands.start();

            // Fills the logger's validated commands from GDS modules only. This happens before the
            // baton is taken, so it runs even when the method later returns early.
            populateValidatedCommands();
            opCommands.succeed();

            final ToolApplicationBatonListener applicationBatonListener = ToolApplicationBatonListener.getInstance(
                    this.dataLogger.getApplication().getProcUid());

            // If the baton cannot be acquired, lock-free status is set back to true and the method
            // returns. No signals are processed and no screen opens, but the finally block still
            // closes the busy screen and removes the unit-change listener.
            if (!BatonManager.acquireApplicationBaton(this.dataLogger.getApplication(), false, applicationBatonListener))
            {
                applicationBatonListener.setLockFreeStatus(true);
                return;
            }
            applicationBatonListener.setLockFreeStatus(false);

            // Lock-free status stays false only while signals are processed. The finally block
            // restores it to true even when processPIDSignals throws.
            try
            {
                this.processPIDSignals();
            }
            finally
            {
                applicationBatonListener.setLockFreeStatus(true);
            }

            // Each timing call is passed the start time taken just before it, so it covers the
            // span up to that call.
            logTimings(startTime, "Ping Process");
            final long startTimeDownDec = System.currentTimeMillis();

            logTimings(startTimeDownDec, "DownDecrementStrategy");

            // If the validated signals is not empty, you hit the normal path
            if (!dataLogger.getValidatedSignals().isEmpty())
            {

                // The loop over every command and signal is wrapped in a level check, so large
                // lists are not walked when debug logging is off.
                if (LOG.isDebugEnabled())
                {
                    LOG.debug("Datalogger : Parameter Select validated Commands:");
                    for (Command command : dataLogger.getValidatedCommands())
                    {
                        LOG.debug("Datalogger : Validated Command: {}", command);
                    }
                    LOG.debug("Parameter Select validated Signals:");
                    for (Signal signal : dataLogger.getValidatedSignals())
                    {
                        LOG.debug("Validated Signal: " + signal);
                    }
                }

                // The busy screen must be closed before the selection screen opens, or it would
                // remain over it.
                showParamSelectBusyScreen(false);

                // Commands are added before signals, so the screen receives one MDL item list with
                // all commands first and then all signals.
                final ListVariable<MDLItem> validatedCommandsAndSignalsVariable = new ListVariable(MDLItem.class);
                validatedCommandsAndSignalsVariable.addAll((MDLItem[]) dataLogger.getValidatedCommands().
                        toArray(new Command[dataLogger.getValidatedCommands().size()]));
                validatedCommandsAndSignalsVariable.addAll((MDLItem[]) dataLogger.getValidatedSignals().
                        toArray(new Signal[dataLogger.getValidatedSignals().size()]));

                final ListVariable<Group> selectedSystemVariable = new ListVariable(Group.class);
                selectedSystemVariable
                        .addAll(dataLogger.getSelectedSystemGroups()
                                .toArray(new Group[dataLogger.getSelectedSystemGroups().size()]));

                final ListVariable<ModuleGroup> selectedModuleGroupsVariable = new ListVariable(ModuleGroup.class);
                // This reads the selected module groups from the logger before they are cleared a
                // few lines below.
                selectedModuleGroupsVariable.addAll(dataLogger.getSelectedModuleGroups());

                // Passes the logger's previously retrieved signal configuration map to the screen
                // as a read-only input.
                final MapVariable<SignalId, SignalLiveDisplayConfiguration> retrievedConfigMapVariable = new MapVariable();
                retrievedConfigMapVariable.setValue(new MapWrapper(dataLogger.getRetrievedSignalConfigMap()));

                final ListVariable<Module> notDataModulesVariable = new ListVariable(Module.class);
                // Holds the modules that returned no signals, collected in processPIDSignals, so
                // the screen can tell them apart.
                notDataModulesVariable.addAll(this.notDataModules);

                final ListVariable<MDLItem> selectedCommandsAndSignalsVariable = new ListVariable(MDLItem.class);
                // Each outbound variable gets its value-change listener before openScreen is
                // called, so every value the screen writes back reaches a listener built with
                // dataLogger.
                selectedCommandsAndSignalsVariable.addValueChangeListener(new ParameterSelectListenerRD(dataLogger));

                final BooleanReference showLiveDisplayVariable = new BooleanReference(false);
                showLiveDisplayVariable.addValueChangeListener(new StartLiveDisplayListenerRD(dataLogger));

                final MapVariable<SignalId, SignalLiveDisplayConfiguration> signalConfigMapVariable = new MapVariable();
                signalConfigMapVariable.addValueChangeListener(new SignalConfigMapListenerRD(dataLogger));

                final BooleanReference sendToCfrVariable = new BooleanReference(false);
                sendToCfrVariable.addValueChangeListener(new SendToCfrListenerRD(dataLogger));

                // Ensure selectedModuleGroups is emptied after
                // validating Modules on navigating to next screen
                dataLogger.setSelectedModuleGroups(Collections.emptyList());

                // Launch screen 1
                final ScreenReference screenSystemSelect = new ScreenReference();

                try
                {
                    // Opens the screen with five inputs (StaticArgument) and four outputs
                    // (OutboundArgument). The outputs are the variables whose listeners handle the
                    // user's selection, signal configuration, live-display request and send-to-CFR
                    // request.
                    final Screen screen = dataLogger.getComplexToolApplication()
                            .openScreen(
                                    new StringLiteral(DATA_LOGGER_PARAM_SELECT).getValue(),
                                    new Argument[] {
                                            new StaticArgument(
                                                    new StringLiteral("VALIDATED_COMMANDS_AND_SIGNALS").getValue(),
                                                    validatedCommandsAndSignalsVariable),
                                            new StaticArgument(
                                                    new StringLiteral("SELECTED_SYSTEMS").getValue(),
                                                    selectedSystemVariable),
                                            new StaticArgument(
                                                    new StringLiteral("SELECTED_MODULE_GROUPS").getValue(),
                                                    selectedModuleGroupsVariable),
                                            new StaticArgument(
                                                    new StringLiteral("RETRIEVED_MODULE_SELECT_CONFIG").getValue(),
                                                    retrievedConfigMapVariable),
                                            new OutboundArgument(
                                                    new StringLiteral("SELECTED_COMMANDS_AND_SIGNALS").getValue(),
                                                    selectedCommandsAndSignalsVariable),
                                            new OutboundArgument(
                                                    new StringLiteral("SIGNAL_CONFIG_MAP").getValue(),
                                                    signalConfigMapVariable),
                                            new OutboundArgument(
                                                    new StringLiteral("SHOW_LIVE_DISPLAY").getValue(),
                                                    showLiveDisplayVariable),
                                            new OutboundArgument(
                                                    new StringLiteral("SEND_TO_CFR").getValue(),
                                                    sendToCfrVariable),
                                            new StaticArgument(
                                                    new StringLiteral("NOT_DATA_MODULES").getValue(),
                                                    notDataModulesVariable) });

                    // Stores the opened screen in a reference so the executor call below can work
                    // with it.
                    screenSystemSelect.setValue(screen);
                }
                catch (final ScreenNotAvailableException snae)
                {
                    // The screen-not-available failure is rethrown as a runtime exception naming
                    // the requested screen. run then logs it, and the finally block still tidies
                    // up.
                    throw new FordEtisRuntimeException("Requested HMI screen not available, request was for --> "
                            + new StringLiteral(DATA_LOGGER_PARAM_SELECT).getValue(), snae);
                }

                // Hands the screen reference to the inherited executor with a count of one. The
                // method continues only after that call returns.
                runLatchParallelExecutor(1, screenSystemSelect);

                LOG.debug("Tools Frame work: Read Listeners");

            }
            else
            {
                // No signals were validated, so go back to module select
                LOG.info("Going back to Module select as user cancelled on keystate/device popup");
                // This branch is taken when processPIDSignals left no validated signals, for
                // example when the baton step produced nothing or every module failed its MDX
                // check. The user is sent back toward module selection.
                AuthorLogUtil.createAuthorLogInfo(this.dataLogger.getApplication(),
                        "Datalogger: Going back to Module select as user cancelled on keystate/device popup");
                // The system-select tab view is fetched from the application view singleton and
                // passed to its own broadcastButtonVisiblity, which refreshes the button state on
                // that tab.
                final SystemSelectWebApplicationTabView systemSelectTabView = DataLoggerRdApplicationView.getSingleton(false)
                        .getSystemSelectTabView();
                DataLoggerRdApplicationView.getSingleton(false).getSystemSelectTabView()
                        .broadcastButtonVisiblity(systemSelectTabView);
            }
        }
        finally
        {
            // Closes any busy screen that is still open on every exit path, including the early
            // return when the baton is refused and any thrown exception.
            if (this.busyScreen != null)
            {
                this.busyScreen.closeBusyScreen();
                this.busyScreen = null;
            }
            // The unit-change listener is removed here, once per run, while the command receivers
            // are removed only in waitForThread.
            deregisterUnitChangeListener();
        }
    }

    private void populateValidatedCommands() throws ComplexToolException
    {
        // Commands are gathered across all selected modules into one list. If no module is GDS, an
        // empty list is stored as the validated commands.
        final List<Command> allCommands = new ArrayList<Command>();

        for (Module module : this.dataLogger.getAllSelectedModules())
        {
            // The spec is compared case-insensitively, so "gds" also matches. Modules with any
            // other spec contribute no commands.
            if (module.getSpec().equalsIgnoreCase("GDS"))
            {
                List<Command> moduleCommands = getModuleCommands(module,
                        this.dataLogger.getComplexToolApplication().getApplication());
                allCommands.addAll(moduleCommands);
            }
        }
        this.dataLogger.setValidatedCommands(allCommands);
    }

    /**
     * Register a ModuleSelectionCommandReceiver. This is needed so the current
     * set of modules selected can be sent to other places within the
     * application.
     */
    private void registerModuleSelectionCommandReceiver()
    {
        LOG.debug("Register ModuleSelectionCommandReceiver...");

        // Registered from the constructor under the ModuleSelectionCommandReceiver type, and
        // removed only when waitForThread deregisters that same type.
        CommandUtil.registerReceiver(ModuleSelectionCommandReceiver.class,
                new ParamSelectModuleSelectionCommandReceiverRD(this.dataLogger));
    }

    /**
     * Deregister a ModuleSelectionCommandReceiver.
     */
    private void unregisterModuleSelectionCommandReceiver()
    {
        CommandUtil.deregisterReceiver(ModuleSelectionCommandReceiver.class);
    }

    private void registerInstrumentationSettingsCommandReceiver()
    {
        // The anonymous receiver forwards each configure call unchanged to dataLogger, so settings
        // changed on the screen land in the logger's model.
        CommandUtil.registerReceiver(InstrumentationSettingsCommandReceiver.class, new InstrumentationSettingsCommandReceiver()
        {

            @Override
            public void configureInstrumentationSettings(final VMMSignal runtimeSignal,
                    final InstrumentationSettings instrumentationSettings)
            {
                ParameterSelectRD.this.dataLogger.configureInstrumentationSettings(runtimeSignal, instrumentationSettings);
            }
        });
    }

    private void unregisterInstrumentationSettingsCommandReceiver()
    {
        // Deregisters by type, matching the registration made in the constructor.
        CommandUtil.deregisterReceiver(InstrumentationSettingsCommandReceiver.class);
    }

    public Map<Integer, Integer> getMaxElementsMap()
    {
        return this.maxElementsMap;
    }

    /*
     * Register Unit Change Listener
     */
    private void registerUnitChangeListener()
    {
        try
        {
            // When no invoker is available, registration is skipped silently. A failed invoke is
            // only logged, so the constructor never fails because of it.
            CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
            if (cmdInvoker != null)
            {
                cmdInvoker.invoke(new RegisterUnitChangeListener(this));
            }
        }
        catch (CommandInvokerException e)
        {
            LOG.error("Failed to call RegisterUnitChangeListener!", e);
        }
    }

    /*
     * Unregister Unit Change Listener
     */

    private void deregisterUnitChangeListener()
    {
        try
        {
            // Mirrors the registration: skipped silently when there is no invoker, and only logged
            // on failure.
            CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
            if (cmdInvoker != null)
            {
                cmdInvoker.invoke(new DeregisterUnitChangeListener(this));
            }
        }
        catch (CommandInvokerException e)
        {
            LOG.error("Failed to call DeregisterUnitChangeListener!", e);
        }
    }

    /*
     * Implementation to receive notifications of units change from
     * UnitChangeCommand
     */
    @Override
    public void unitChangeNotification()
    {
        // A unit change only writes a debug line. Nothing on this object is recalculated.
        LOG.debug("Unit change notification recieved.");
    }

    private void showParamSelectBusyScreen(boolean bShow)
    {
        // Acts only when the requested state differs from the current one. Two show calls in a row
        // create a single BusyScreen, and a hide call while nothing is shown does nothing.
        if (bShow != this.bBusyScreenShowFlag)
        {
            if (bShow)
            {
                // A new BusyScreen is built on every show. Hiding and then showing again is the
                // way to display an updated strPingMsg.
                this.busyScreen = new BusyScreen(this.dataLogger.getComplexToolApplication());
                this.busyScreen.showBusyScreen(this.strTitle, this.strPingMsg);
            }
            else
            {
                this.busyScreen.closeBusyScreen();
                this.busyScreen = null;
            }

            // The flag is updated only after the screen has actually been shown or closed, so it
            // keeps matching whether busyScreen is null.
            this.bBusyScreenShowFlag = bShow;
        }
    }

    /**
     * Retrieves the signals of all selected modules, records the modules that
     * have no signals and stores the collected signals as the validated signals.
     * 
     * @throws ComplexToolException if the module signals cannot be retrieved
     */
    private void processPIDSignals() throws ComplexToolException
    {
        LOG.debug("Datalogger : Pinging signals - start.");

        // allSignals collects filtered signals from every usable module, and validatedSignals
        // becomes the stored result outside the fake-connection path.
        final List<Signal> allSignals = new ArrayList<Signal>();
        final List<Signal> validatedSignals = new ArrayList<Signal>();
        final List<Signal> commSignals = new ArrayList<Signal>();
        final List<Module> moduleList = this.dataLogger.getAllSelectedModules();

        List<String> moduleAcronym = new ArrayList<String>();

        for (Module module : moduleList)
        {
            // Closing, updating the message and reopening forces a new busy screen for each
            // module, because showParamSelectBusyScreen ignores a repeated show.
            showParamSelectBusyScreen(false);
            this.strPingMsg = Translator.getMessage("retrieving.app.data");
            showParamSelectBusyScreen(true);

            final List<Signal> moduleSignals = Common.getModuleSignals(module,
                    this.dataLogger.getComplexToolApplication().getApplication());

            // The module is recorded here even if it is later skipped by the MDX check.
            // notDataModules is an instance list that is never cleared, so a second run on the
            // same object adds to it again.
            if(moduleSignals.isEmpty())
            {
                this.notDataModules.add(module);
            }

            LOG.info("GetSignal response from framework for " + module.getAcronym() + " :Number of signals : "
                    + moduleSignals.size());

            AuthorLogUtil.createAuthorLogInfo(this.dataLogger.getApplication(),
                    "Datalogger: GetSignal response from framework for " + module.getAcronym() + " :Number of signals:   "
                            + moduleSignals.size());

            // A module is skipped only when it has no signals and its MDX file also fails
            // validation. In that case a popup is shown, errors are logged and stored, and the
            // module adds no signals.
            if (moduleSignals.isEmpty() && !Common.validateMDXFile(module, this.dataLogger.getComplexToolApplication().getApplication()))
            {
                LOG.info("Cannot read MDX for {} ", module.getAcronym());
                final String str = String.format("Cannot read MDX for %s ", module.getAcronym());
                AuthorLogUtil.createAuthorLogInfo(this.dataLogger.getApplication(), str);

                // The message is built from two translation keys with the module acronym placed
                // between them inside the braces.
                String[] messages = { "fdt.dataIssue.message1{: " + module.getAcronym() + " }fdt.dataIssue.message2" };
                SimplePopupRunnable.showPopup("fdt.dataIssue", messages, "fdt.ok");

                AuthorLogUtil.createAuthorErrorLogSnapshot(this.dataLogger.getApplication(),
                        "Datalogger: Cannot read MDX for " + module.getAcronym(),
                        new MdxResolutionException("MdxResolutionException: Cannot read MDX"));

                final MdxResolutionException error = new MdxResolutionException("MdxResolutionException: Cannot read MDX for "
                        + module.getAcronym());
                AuthorLogUtil.storeApplicationError(this.dataLogger.getApplication(), error, ApplicationState.DATA_FATAL_ERROR,
                        Severity.HIGH, ApplicationStateSubtype.MDX);

                continue;
            }

            // Filtering runs before the fake-connection check, so both paths keep only the
            // preselected signals when that filter applies.
            List<Signal> filteredModSignals = filterPreSelected(moduleSignals);
            // Code for Sample logger
            if (Common.checkFakeConnection() == true)
            {
                allSignals.addAll(filteredModSignals);
                continue;
            }
            // End of Code for Sample logger

            if (!filteredModSignals.isEmpty())
            {
                // Closes the busy screen after a module yields signals. The next loop pass reopens
                // it with a fresh message.
                showParamSelectBusyScreen(false);
                this.strPingMsg = Translator.getMessage("requesting.module.data.from") + moduleAcronym.toString();

                allSignals.addAll(filteredModSignals);
            }
        }
        // After the loop, every module that returned no signals is reported together as one MDL2
        // data-fatal error. For example, two such modules with acronyms X and Y give the text "[X,
        // Y]".
        if (!this.notDataModules.isEmpty())
        {
            final String[] notDataModulesStr = new String[this.notDataModules.size()];

            for (int i = 0; i < this.notDataModules.size(); i++)
            {
                notDataModulesStr[i] = this.notDataModules.get(i).getAcronym();
            }

            // Arrays.toString produces the bracketed, comma-separated acronym list that is used in
            // both the exception and the author log.
            final String selectedModules = Arrays.toString(notDataModulesStr);
            final MdlServiceException mdlExcep = new MdlServiceException("MdlServiceException: Cannot read Signals from MDL "
                    + selectedModules);

            AuthorLogUtil.createAuthorErrorLogSnapshot(this.dataLogger.getApplication(), this.dataLogger.getApplication().getTitle()
                    + ": Module Signals List is Empty Due to Missing Signals in the MDL2 " + selectedModules, mdlExcep);

            AuthorLogUtil.storeApplicationError(this.dataLogger.getApplication(), mdlExcep, ApplicationState.DATA_FATAL_ERROR,
                    Severity.HIGH, ApplicationStateSubtype.MDL2);
        }

        // Rapid-rate setup is based on all selected modules, not only those that returned signals,
        // so modules skipped above can still get a RapidRate entry.
        determineRapidRateModule();

        // Code for Sample logger
        if (Common.checkFakeConnection() == true)
        {
            // With a simulated connection, every collected signal is stored as validated, without
            // the per-signal trace or the data-issue check.
            groupSignalsAndPrintlogs(allSignals);
            this.dataLogger.setValidatedSignals(allSignals);
        }
        else
        {
            for (Signal signal : allSignals)
            {
                // Node address and signal name are logged as four-digit uppercase hex for each
                // signal copied into the validated list.
                LOG.trace("Datalogger : SIGNAL [{}, {}]", Formatters.hex4uc(signal.getNodeAddress()),
                          Formatters.hex4uc(signal.getName()));
                validatedSignals.add(signal);
            }

            groupSignalsAndPrintlogs(validatedSignals);

            // The MDX data-fatal error is stored only when the application reports a data issue
            // and one of the two lists is empty. The validated signals are stored afterwards
            // either way.
            if ((commSignals.size() == 0 || validatedSignals.size() == 0) && this.dataLogger.getApplication().isDataIssue())
            {
                final MdxResolutionException e = new MdxResolutionException("Data issue while retrieving signals.");
                AuthorLogUtil.createAuthorErrorLogSnapshot(this.dataLogger.getApplication(),
                        "MDX data error while validating signals", e);

                AuthorLogUtil.storeApplicationError(this.dataLogger.getApplication(), e, ApplicationState.DATA_FATAL_ERROR,
                        Severity.HIGH, ApplicationStateSubtype.MDX);
            }
            this.dataLogger.setValidatedSignals(validatedSignals);
        }

        LOG.trace("Datalogger : PID signals - end.");
    }

    private List<Signal> filterPreSelected(List<Signal> moduleSignals)
    {
        LOG.debug("moduleSignals size is:: {}", moduleSignals.size());

        AuthorLogUtil.createAuthorLogInfo(this.dataLogger.getApplication(), "ModuleSignal Size is:" + moduleSignals.size());

        List<Signal> filteredSignals = new ArrayList<Signal>();

        // Filtering is off unless the system property parses as "true". When it is off, the input
        // list object itself is returned, not a copy.
        boolean onlyPreselect = Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.SYSPROP_FILTER_SIGNAL_LIST,
                "false"));

        // With no selected module groups, or a null list of them, there is nothing to compare
        // against, so all module signals are kept.
        if (!onlyPreselect || this.dataLogger.getSelectedModuleGroups() == null
                || this.dataLogger.getSelectedModuleGroups().isEmpty())
        {
            filteredSignals = moduleSignals;
        }
        else
        {
            // Only the first selected module group is used for the check, even when several are
            // selected.
            ModuleGroup moduleGroup = this.dataLogger.getSelectedModuleGroups().get(0);

            for (Module module : moduleGroup.getModules())
            {
                Set<Integer> preselectedMDLItemMdlIds = module.getPreselectedMDLItemMdlIds();
                for (Signal signal : moduleSignals)
                {
                    // A signal is kept when its module compares equal to a module in the group and
                    // its MDL id is in that module's preselected set. If the group lists the same
                    // module twice, matching signals are added twice.
                    if ((module.compareTo(signal.getModule()) == 0) && preselectedMDLItemMdlIds.contains((signal.getMdlId())))
                    {
                        filteredSignals.add(signal);
                    }
                }
            }

            // If no signal matches, all signals are kept. For example, 10 signals with 3
            // preselected matches give 3, while 10 signals with no matches give all 10.
            if (filteredSignals.isEmpty())
            {
                filteredSignals = moduleSignals;
            }
        }

        LOG.debug("filteredSignals size is:: {}", filteredSignals.size());

        return filteredSignals;
    }

    public void determineRapidRateModule()
    {
        List<Module> finalModuleList = new ArrayList<Module>();
        List<PriorityModule> priorityModuleList = new ArrayList<PriorityModule>();

        for (Module module : this.dataLogger.getAllSelectedModules())
        {
            final String value = CommonParamUtils.getModuleParameter(module, DATALOGGER_RAPID_DATA);

            // Only modules whose rapid-data parameter equals "TRUE" in any case become candidates.
            // Each candidate is paired with its priority value for sorting.
            if (!value.isEmpty() && "TRUE".equalsIgnoreCase(value))
            {
                final String priority = CommonParamUtils.getModuleParameter(module, DATALOGGER_2A_PRIORITY);
                LOG.debug(module.getAcronym() + "\t Priority =" + priority);
                finalModuleList.add(module);
                PriorityModule priorityModule = new PriorityModule(module, priority); 
                priorityModuleList.add(priorityModule); 
            }
        }    

        // With two candidates or fewer, all are kept and priorities are never checked. Only when
        // there are more are the candidates sorted and cut down.
        if(finalModuleList.size() > MAX_RAPIDRATE_MODULE)
        {
            // ModuleComparator orders the PriorityModule wrappers, and the first
            // MAX_RAPIDRATE_MODULE entries in that order are kept.
            Collections.sort(priorityModuleList, new ModuleComparator());

            finalModuleList = new ArrayList<Module>();

            for(int i = 0; i< MAX_RAPIDRATE_MODULE; i++)
            {
                finalModuleList.add(priorityModuleList.get(i).getModule());
            }

            // Index 1 always exists here, because this branch runs only when more than two
            // candidates existed and two were copied over.
            final Module module = finalModuleList.get(1);                

            String priority = "";

            // The priority is read again directly from the module's parameter. A missing parameter
            // and an empty value both count as empty.
            final Parameter priorityParameter = module.getParameter(DATALOGGER_2A_PRIORITY);

            if (priorityParameter != null)
            {
                priority = priorityParameter.getValue();
            }

            if (priority.isEmpty())
            {
                // When the second kept module has no priority, it is removed. For example, with
                // candidates A, B and C sorted as A, B, if B has no priority only A gets
                // rapid-rate data.
                finalModuleList.remove(1);
            }
        }

        for (Module module : finalModuleList)
        {
            try
            {
                final MdxHelper mdxHelper = Common.getMDXHelper(module.getNodeAddress(),this.dataLogger.getApplication());

                // A module gets a RapidRate entry only when its MDX helper exists and reports at
                // least one rapid packet. The entry records the packet count and the bytes per
                // packet, keyed by node address.
                if (mdxHelper != null && mdxHelper.getNumberOfRapidPackets() > 0)
                {
                    final long maxActivePeriodicIds = mdxHelper.getNumberOfRapidPackets();
                    final long maxPeriodicIdSize = mdxHelper.getNumberOfBytesPerRapidPacket();
                    LOG.debug(module.getAcronym() + "\t MaxActivePeriodicIds =" + maxActivePeriodicIds
                            + "\t MaxumberOfBytesPerRapidPacket =" + maxPeriodicIdSize);

                    // update in dl model data structure
                    RapidRate rapidRate = new RapidRate();
                    rapidRate.setMaxActivePeriodicIds(maxActivePeriodicIds);
                    rapidRate.setMaxPeriodicIdSize(maxPeriodicIdSize);
                    this.dataLogger.setRapidRateNode(module.getNodeAddress(), rapidRate);
                }
            }
            catch (MdxResolutionException e)
            {
                // A resolution failure affects only that module. The loop goes on with the
                // remaining modules.
                LOG.error("Datalogger : Cannot retrieve the CommandInvoker or MdxHelper", e);
            }
        }
    }

    private void groupSignalsAndPrintlogs(List<Signal> signals)
    {
        // Counts signals per module with a HashMap keyed on Module. For example, signals from
        // modules A, A and B give A=2 and B=1.
        Map<Module, Integer> moduleSignals = new HashMap<Module, Integer>();

        for (Signal signal : signals)
        {
            if (moduleSignals.containsKey(signal.getModule()))
            {
                moduleSignals.put(signal.getModule(), moduleSignals.get(signal.getModule()) + 1);
            }
            else
            {
                moduleSignals.put(signal.getModule(), 1);
            }
        }

        // One debug line and one author-log line are written per module, in HashMap iteration
        // order rather than the order of the input list.
        for (Map.Entry<Module, Integer> oneMod : moduleSignals.entrySet())
        {
            LOG.debug("Datalogger : Total number of  signals responded positive for " + oneMod.getKey().getAcronym()
                    + " from pid ping : " + oneMod.getValue());

            AuthorLogUtil.createAuthorLogInfo(this.dataLogger.getApplication(),
                    "Datalogger : Total number of  signals responded positive for " + oneMod.getKey().getAcronym()
                            + " from pid ping : " + oneMod.getValue());
        }
    }
}
