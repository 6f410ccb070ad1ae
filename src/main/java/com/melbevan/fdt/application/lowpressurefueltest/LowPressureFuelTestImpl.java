/*
 * Runs a fuel pressure test against the module at PCM_NODE, in PVT or non-PVT mode, with KOEO and
 * KOER phases. startLowPressureFuelTest registers the command and tool-change receivers, picks the
 * mode from the module's FUEL_T_ADAPTER parameter, walks the hookup screens with ignition and
 * battery checks, and then deregisters. runModule acquires the application baton, opens a session
 * and stream, turns the pump on by IO control with fallback values, and starts ProcessLPFTSignals
 * feeding a KOEODisplay; createKOER builds the KOER display from the same processor's buffers.
 * When the fake-connection property is set, simulation engines feed the displays instead of the
 * vehicle. The stream, processSignals, the pump and retest flags and the result objects are shared
 * across these paths and are reset by the stop and retest methods.
 */
package com.melbevan.fdt.application.lowpressurefueltest;

import com.bosch.vcmm.measurement.MeasurementException;
import com.bosch.vcmm.measurement.vo.JMmApiConstants;
import com.melbevan.dsp.domain.vehicle.comms.exceptions.VehicleCommsException;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StreamVariable;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StreamWrapper;
import com.melbevan.etis.runtime.services.common.exceptions.DataDecodingException;
import com.melbevan.etis.runtime.services.measurement.core.utils.TimeUnits;
import com.melbevan.etis.runtime.services.vehicle.comms.core.Time;
import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.fdt.application.core.busyscreen.BusyScreen;
import com.melbevan.fdt.application.core.comms.CommsServicesValidateDIDValues;
import com.melbevan.fdt.application.core.iocontrol.SuperSignal;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.CommonParamUtils;
import com.melbevan.fdt.application.core.utils.UnitsConverter;
import com.melbevan.fdt.application.lowpressurefueltest.commands.LowPressureFuelTestCommandReceiver;
import com.melbevan.fdt.application.lowpressurefueltest.common.HookupScreenAndPopup;
import com.melbevan.fdt.application.lowpressurefueltest.results.KOEODisplay;
import com.melbevan.fdt.application.lowpressurefueltest.results.KOERDisplay;
import com.melbevan.fdt.application.lowpressurefueltest.select.ProcessLPFTSignals;
import com.melbevan.fdt.application.lowpressurefueltest.select.PumpValues;
import com.melbevan.fdt.application.lowpressurefueltest.services.PopupServices;
import com.melbevan.fdt.application.lowpressurefueltest.simulation.KOERSimulationEngine;
import com.melbevan.fdt.application.lowpressurefueltest.simulation.LPFTSimulationEngine;
import com.melbevan.fdt.application.lowpressurefueltest.util.AncillaryData;
import com.melbevan.fdt.application.lowpressurefueltest.util.InjectorControl;
import com.melbevan.fdt.application.lowpressurefueltest.util.LowPressureFuelTestLogData;
import com.melbevan.fdt.application.lowpressurefueltest.util.UtilityFunctions;
import com.melbevan.fdt.comms.ModuleController;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.comms.types.SessionName;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.application.HmiComplexToolApplication;
import com.melbevan.fdt.hmi.core.batonmanager.BatonManager;
import com.melbevan.fdt.hmi.core.batonmanager.ToolApplicationBatonListener;
import com.melbevan.fdt.hmi.core.batonmanager.command.DeregisterToolChangeListener;
import com.melbevan.fdt.hmi.core.batonmanager.command.RegisterToolChangeListener;
import com.melbevan.fdt.hmi.core.batonmanager.command.ToolChangeListener;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.device.DeviceHandlingResponse;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabBar;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabItem;
import com.melbevan.fdt.hmi.host.commands.NonAppCommandReceiver;
import com.melbevan.fdt.hmi.host.commands.NonAppReleaseFocusCommandReceiver;
import com.melbevan.fdt.hmi.host.moduletoolbox.Tool;
import com.melbevan.fdt.hmi.host.moduletoolbox.ToolboxUtils;
import com.melbevan.fdt.hmi.lowpressurefueltest.LPFuelTestApplicationView;
import com.melbevan.fdt.hmi.lowpressurefueltest.commands.FailurePumpOnCommand;
import com.melbevan.fdt.hmi.lowpressurefueltest.commands.KOEOTestCompleteCommand;
import com.melbevan.fdt.hmi.lowpressurefueltest.commands.LPFTCommandReceiver;
import com.melbevan.fdt.hmi.lowpressurefueltest.commands.PumpOffCommand;
import com.melbevan.fdt.hmi.lowpressurefueltest.commands.PumpOnCommand;
import com.melbevan.fdt.hmi.lowpressurefueltest.commands.RetestKOEOTestCommand;
import com.melbevan.fdt.hmi.lowpressurefueltest.commands.RetestKOERTestCommand;
import com.melbevan.fdt.hmi.lowpressurefueltest.common.FuelPressureLeakdownResult;
import com.melbevan.fdt.hmi.lowpressurefueltest.common.LeakdownResultDataBuffer;
import com.melbevan.fdt.hmi.tools.checkstate.CheckStatus;
import com.melbevan.fdt.hmi.tools.common.ApplicationUtil;
import com.melbevan.fdt.hmi.tools.common.MRFSDeviceErrorPopup;
import com.melbevan.fdt.hmi.tools.failurecheck.CheckFailures;
import com.melbevan.fdt.hmi.tools.ksm.KeyStateManager;
import com.melbevan.fdt.hmi.tools.signalprovider.SignalProvider;
import com.melbevan.fdt.hmi.tools.signalprovider.SignalProviderImpl;
import com.melbevan.fdt.runtime.dataAcquisition.core.channel.VcmmMinMaxType;
import com.melbevan.fdt.runtime.dataAcquisition.core.config.ActiveConfiguration;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.MeasurementSignal;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.stream.Stream;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.cfg.ActiveConfigurationImpl;
import com.melbevan.fdt.services.deviceselection.vcmm.ProbeReconnectHandler;
import com.melbevan.fdt.services.deviceselection.vcmm.PvtOperations;
import com.melbevan.fdt.services.deviceselection.vcmm.VcmmManager;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.services.application.command.GetBatonOwner;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.application.model.BatonOwner;
import com.melbevan.otx.services.mdx.MdxHelper;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.FPLDEnumType;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.vehicle.model.MMSignal;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.Signal;
import com.melbevan.otx.services.vehicle.model.mdx.TransmissionModeSupported;
import com.melbevan.service.application.model.ApplicationState;
import com.melbevan.service.application.model.ApplicationStateSubtype;
import com.melbevan.service.application.model.Severity;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tec.units.ri.quantity.NumberQuantity;

/**
 * Class LowPressureFuelTestImpl is used for Low Pressure Fuel Test.This class process the PCM module.
 */
public class LowPressureFuelTestImpl extends CommsServicesValidateDIDValues implements ToolChangeListener,
        NonAppCommandReceiver, NonAppReleaseFocusCommandReceiver {

    /** The logger. */
    private static final Logger LOG = LoggerFactory.getLogger(LowPressureFuelTestImpl.class);

    /** The Constant PCM_NODE. */
    static final int PCM_NODE = 0x07E0;

    /**
     * Default passed to System.getProperty for the two pop-up failure switches, so an unset
     * property parses as false and the real IO control response is kept unchanged.
     */
    private static final String INI_FALSE = "false";

    /** The fuel pressure leakdown result. */
    private FuelPressureLeakdownResult flpFuelPressureLeakdownResult;

    /**
     * Result for the frp trace in the KOER run, paired with flpFuelPressureLeakdownResult;
     * retestKOERTest replaces both with new objects so a KOER retest starts from empty results.
     */
    private FuelPressureLeakdownResult frpFuelPressureLeakdownResult;

    /**
     * Shows the hookup and instruction screens; built once in the constructor around this instance
     * and used by every flow step and by cancelHandler.
     */
    private final HookupScreenAndPopup hookupPopup;

    /**
     * Created lazily by getkeyStateManager. Several methods read this field directly for
     * isOtaNegResponse, so an earlier getkeyStateManager call in the same flow must already have
     * created it.
     */
    private KeyStateManager keyStateManager;

    /**
     * Created lazily by getCheckStatus; its BATTERY_CHARGE precondition request is the last gate
     * in checkIgnitionAndBattery.
     */
    private CheckStatus checkStatus;
    /**
     * Reset to false at the start of each runModule and set true when a comms failure or a failed
     * ignition check ends that run; other classes read it through getQuit.
     */
    private boolean quit = false;
    /**
     * Reads the stream and fills the leakdown buffers. initializeSession creates it only when
     * null, so retestKOEOTest nulls it to force a new processor bound to the new stream.
     */
    private ProcessLPFTSignals processSignals;
    /**
     * Wrapper around stream that is handed to ProcessLPFTSignals; the stop paths clear and null it
     * together with stream.
     */
    private StreamVariable streamVariable = null;
    /**
     * Stream of the current session; non-null only between initializeSession and a stop.
     * stopKOEOTest and stopApp use its non-null state to decide whether to tear the session down.
     */
    private Stream stream;
    /**
     * Simulation engine behind the KOEO display in fake-connection mode; replaced by each
     * showSimulatedDisplay call and stopped by stopKOEOTest or retestKOEOTest.
     */
    private LPFTSimulationEngine engine;
    /**
     * KOER simulation engine for the flp or PVT trace, built by createKOER in fake-connection mode
     * and stopped by stopKOERTest or retestKOERTest.
     */
    private KOERSimulationEngine flpEngine;
    /**
     * KOER simulation engine for the frp trace; created and stopped together with flpEngine.
     */
    private KOERSimulationEngine frpEngine;
    /**
     * KOEO screen from the latest runModule; its thread is what runModule waits on.
     */
    private KOEODisplay koeoDisplay;
    /**
     * Set only by koerHMIScreenIntegrate, so it stays null in fake mode and until a real KOER
     * screen is built; isKOERnotStarted, getKOER and stopKOERTest depend on that.
     */
    private KOERDisplay koerDisplay;
    /**
     * Set true only by a positive pump-on IO control response; runModule reads it to start
     * streaming and then resets it to false.
     */
    private boolean pumpStatus = false;
    /**
     * Set by createKOER and retestKOEOTest; with a null koerDisplay it tells isKOERnotStarted that
     * KOER was requested but not yet shown.
     */
    private boolean isRetestKoeo = false;
    private boolean isRetestKoer = false;
    /**
     * Set when pump-on IO control failed for the module value and every fallback; runModule then
     * shows the failure popup without streaming, and retestKOEOTest clears it instead of calling
     * stopKOEOTest.
     */
    private boolean pumpOnFail = false;
    /**
     * Set true only by retestKOEOTest after a pump-on failure; exposed through its getter and
     * setter.
     */
    private boolean pumpOnFailRetest = false;
    /**
     * Created lazily by getpopupServices; runModule sets it to null after connecting so later
     * popups use a new instance.
     */
    private PopupServices popupServices;
    /**
     * When true, fuelPumpOnOff returns at once without any IO control, and the flag is copied into
     * every display this class creates.
     */
    private boolean test = false;
    /**
     * Session logger for screen switches and leakdown author logs; created once in the constructor
     * with this instance.
     */
    private final LowPressureFuelTestLogData lpftLogData;
    /**
     * Result of performDownDecrementStrategy; when non-zero, runModule writes it as the max DID
     * count into the session configuration before comms start.
     */
    private int numOfPidsInRequest = 0;
    /**
     * Probe operations used for connection checks, zeroing, the channel handle and disconnecting;
     * built once in the constructor with an error popup wrapping checkFailures.
     */
    private final PvtOperations pvtOperations;
    /**
     * Last pump-on or pump-off bytes read from module parameters or from a fallback string; each
     * IO control attempt overwrites it.
     */
    private PumpValues pumpValues;
    /**
     * Set by createSignalProvider during startLowPressureFuelTest and left null when no module or
     * application was found; processModule, the pump methods and createSession need it set before
     * they run.
     */
    private SignalProvider signalProvider;
    /**
     * True until pvtSupportCheck replaces it; selects the PVT or non-PVT paths for hookup, the
     * signal list, session creation and channel disconnect.
     */
    private boolean pvtMode = true;
    /**
     * Read from the key state manager during start; selects the looping hybrid ignition checks
     * over a single KOEO or ENGINE_RUNNING request.
     */
    private boolean hybridMode = false;
    /**
     * Created in the constructor before pvtOperations, which needs it; getCheckFailures recreates
     * it if it is ever null.
     */
    private CheckFailures checkFailures;
    /**
     * True after the T-adapter screen is accepted; tAdapterRemoval acts only while this and PVT
     * mode are both true.
     */
    private boolean tAdapterConnected;
    /** Set when the tool is exiting. */
    private boolean toolExit = false;

    /**
     * Leakdown values keyed by name; when non-empty, stopKOEOTest and retestKOEOTest write a
     * leakdown author log before stopping or restarting.
     */
    private Map<String, Double> leakDownData = new HashMap<>();

    /**
     * Counter held for other classes through getKoeoTestCount and setKoeoTestCount.
     */
    private int koeoTestCount;


    /**
     * Instantiates a new low pressure fuel test.
     */
    public LowPressureFuelTestImpl() {
        // A null koerDisplay keeps getKOER false and lets isKOERnotStarted work until
        // koerHMIScreenIntegrate sets it.
        koerDisplay = null;
        // Both result objects exist from construction, so the getters return objects even before
        // any run.
        flpFuelPressureLeakdownResult = new FuelPressureLeakdownResult();
        frpFuelPressureLeakdownResult = new FuelPressureLeakdownResult();
        // hookupPopup and lpftLogData receive this instance so they can call back into the test.
        hookupPopup = new HookupScreenAndPopup(this);
        lpftLogData = new LowPressureFuelTestLogData(this);
        // Marks the comms service as used by the fuel application; stopApp clears this mark again.
        getCommsService().setIsFuelApplication(true);
        // checkFailures is built before pvtOperations because the device error popup passed to
        // PvtOperations wraps it.
        checkFailures = new CheckFailures(this);
        pvtOperations = new PvtOperations(this, new MRFSDeviceErrorPopup(checkFailures));
    }

    public int getKoeoTestCount() {
        return koeoTestCount;
    }

    public void setKoeoTestCount(final int koeoTestCount) {
        this.koeoTestCount = koeoTestCount;
    }

    /**
     * Returns the live map rather than a copy, so changes made by callers are seen by the isEmpty
     * checks in stopKOEOTest and retestKOEOTest.
     */
    public Map<String, Double> getLeakDownData() {
        return leakDownData;
    }

    /**
     * Replaces the map outright; a null map would make those isEmpty checks throw.
     */
    public void setLeakDownData(final Map<String, Double> leakDownData) {
        this.leakDownData = leakDownData;
    }

    public KOEODisplay getKoeoDisplay() {
        return koeoDisplay;
    }

    /**
     * Exposes lpftLogData to collaborators under a session-logger name.
     */
    public LowPressureFuelTestLogData getSessionLogger() {
        return lpftLogData;
    }

    /**
     * Gets the Fuel pressure leakdown result.
     *
     * @return the fuel pressure leakdown result
     */
    public FuelPressureLeakdownResult getFrpFuelPressureLeakdownResult() {
        return frpFuelPressureLeakdownResult;
    }

    /**
     * Replaces the frp result that koerHMIScreenIntegrate hands to the next KOER display.
     */
    public void setFrpFuelPressureLeakdownResult(final FuelPressureLeakdownResult frpFuelPressureLeakdownResult) {
        this.frpFuelPressureLeakdownResult = frpFuelPressureLeakdownResult;
    }

    /**
     * Gets the fuel leakdown pressure results.
     *
     * @return the fuel leakdown pressure results
     */
    public FuelPressureLeakdownResult getFuelLeakdownPressureResults() {
        return flpFuelPressureLeakdownResult;
    }

    /**
     * Sets the fuel leakdown pressure results.
     *
     * @param fuelPressureLeakdownResult the new fuel leakdown pressure results
     */
    public void setFuelPressureLeakdownResult(final FuelPressureLeakdownResult fuelPressureLeakdownResult) {
        this.flpFuelPressureLeakdownResult = fuelPressureLeakdownResult;
    }

    /**
     * Returns module address.
     *
     * @return the module address
     */
    @Override
    public int getModuleAddress() {
        // Always the fixed PCM_NODE address; it drives the module controller lookup, getModule and
        // the max DID setting in runModule.
        return PCM_NODE;
    }

    /**
     * {@inheritDoc}
     * <p>
     * This method implements as a part of {@link CommsServicesValidateDIDValues}
     *
     * @return the {@link Module}
     */
    @Override
    public Module getPCMModule() {
        // Calls the inherited loadPCMModule first and then returns the inherited pcmModule field.
        loadPCMModule();
        return pcmModule;
    }

    /**
     * Returns the instance of popup serivice.
     *
     * @return the popupServices support.
     */
    public PopupServices getpopupServices() {
        // Lazy creation; because runModule nulls the field, popups shown after that point use a
        // new instance.
        if (popupServices == null) {
            popupServices = new PopupServices(this);
        }
        return popupServices;
    }

    public SignalProvider getSignalProvider() {
        return signalProvider;
    }

    /**
     * Return the instance of CheckFailures.
     *
     * @return the CheckFailures instance.
     */
    public CheckFailures getCheckFailures() {
        if (checkFailures == null) {
            this.checkFailures = new CheckFailures(this);
        }
        return checkFailures;
    }

    /**
     * Handling tAdapterRemoval Call.
     */
    public void tAdapterRemoval() {
        // Acts only in PVT mode after the T-adapter step succeeded: it raises the adapter-removal
        // failure state and marks the tool as exiting.
        if (isPVTMode() && tAdapterConnected) {
            checkFailures.getFaliureState("FST_POPUP_FUEL_LINE_ADAPTER_REMOVAL");
            setToolExit(true);

        }
    }

    /**
     * Shows the simulated KOEO display.
     */
    public void showSimulatedDisplay() {
        // New result and buffer objects are used, so the simulation never writes into the flp
        // result of a real run.
        final FuelPressureLeakdownResult fplResult = new FuelPressureLeakdownResult();
        final LeakdownResultDataBuffer lprDataBuffer = new LeakdownResultDataBuffer();
        final KOEODisplay resultsDisplaySim = new KOEODisplay(this, fplResult, lprDataBuffer);
        resultsDisplaySim.setTest(isTest());
        resultsDisplaySim.showScreen();
        // Fixed values passed to LPFTSimulationEngine; createKOER passes arrays with the same
        // first and third values and the module's pressure limits in the last two slots.
        final float[] valueArray = { 0.0f, 1380.0f, 10.0f, 420.0f, 1100.0f };
        // In PVT mode the simulated trace uses the Fp signal, otherwise the flp signal, matching
        // the choice made in createKOER.
        final Signal signal = isPVTMode() ? signalProvider.getFpSignal() : signalProvider.getFlpSignal();
        engine = new LPFTSimulationEngine(this, fplResult, signal, valueArray);
        engine.setDataFrames(lprDataBuffer);
        // The engine starts only after its buffer is attached, so the display's buffer receives
        // every frame.
        engine.start();
        LOG.info("LPFT Live Display has Started");
        // Waits on the simulated display's thread, so the caller continues only after that screen
        // ends.
        resultsDisplaySim.waitForThread();
    }

    /**
     * Start low pressure fuel test.
     *
     * @throws ComplexToolException the complex tool exception
     * @throws FdtCommsException the fdt comms exception
     */
    public void startLowPressureFuelTest() throws ComplexToolException, FdtCommsException {
        AuthorLogUtil.createAuthorLogInfo(getApplication(), "Start Low Pressure Fuel Test implementation");
        // The helper is used only for the log line below; a null helper skips that line.
        MdxHelper mdxHelper = Common.getMDXHelper(PCM_NODE, getApplication());

        if (mdxHelper != null) {
            AuthorLogUtil.createAuthorLogInfo(getApplication(), "MDX Loaded: " + mdxHelper.getProcUID());
        }
        // From here on, the fall-through path reaches the deregistration at the end of this
        // method. The early returns below remove these registrations before returning.
        registerCommandReceiver();
        registerToolChangeListener();
        // Each start marks the adapter disconnected, so tAdapterRemoval does nothing before the
        // T-adapter step.
        setTAdapterDisconnected();
        // Probe errors raised later are routed to handlePvtReconnect, which refreshes or cancels.
        registerProbeListener();
        registerNonAppCommandReceiver();
        registerNonAppReleaseFocusCommandReceiver();
        // Must run before processModule and the hookup branch, since both read pvtMode.
        pvtSupportCheck();
        // Must precede processModule, which reads signalProvider for every signal it adds.
        createSignalProvider();
        processModule();
        Module module = getModule();
        LOG.info("mml hybrid: " + CommonParamUtils.getModuleParameter(module, "HYBRID_VEHICLE"));
        // Stored before any ignition check, because checkIgnitionAndBattery and isEngineRunning
        // branch on hybridMode.
        hybridMode = getkeyStateManager().checkHybrid();
        AuthorLogUtil.createAuthorLogInfo(getApplication(), "Hybrid: " + hybridMode);
        // A TOOL_MML_SET value of FALSE only files a configuration error report; the flow
        // continues regardless.
        if (CommonParamUtils.getModuleParameter(module, "TOOL_MML_SET").equals("FALSE")) {
            configErrorReport("LPFT - MML Error", "G1828988", new NullPointerException(
                    "MML was never looked at or verified for this MDX"), "Data: N/A");
        }
        // The PVT flow runs only with a real connection; in fake-connection mode the else branch
        // with its simulated display runs even when pvtMode is true.
        if (isPVTMode() && !Common.checkFakeConnection()) {
            // Without a working measurement connection the whole application stops and the
            // registrations made above are removed.
            final boolean checkVcmm = pvtOperations.validateMeasurementConection();
            if (!checkVcmm) {
                getComplexToolApplication().stopAll();
                deregisterStartReceivers();
                return;
            }
            // Each step returns false when the user leaves or a check fails, and every such return
            // removes the registrations first.
            boolean canContinue = introStep();
            if (!canContinue) {
                deregisterStartReceivers();
                return;
            }
            // The controller is stored in the inherited field before the extended session is
            // entered, so requestModuleController returns it.
            moduleController = getModuleController(getModuleAddress());
            setModuleController(moduleController);
            moduleController.enterDiagnosticSession(SessionName.EXTENDED, false);
            // Depressurizing happens while in the extended session and before the T-adapter screen
            // is shown.
            InjectorControl.depressurizeFuelSystem(this);
            canContinue = tAdapterStep();
            if (!canContinue) {
                deregisterStartReceivers();
                return;
            }
            canContinue = removeResidualPressureStep();
            if (!canContinue) {
                deregisterStartReceivers();
                return;
            }
            // The result of the final PVT hookup screen only affects the log line; the method
            // falls through to deregistration either way.
            if (hookupPopup.showModalHookupScreen("PVT", "FST_PVT_Hook-up", "pvt")) {
                LOG.info("Starting KOEO process");
            }

        } else {
            // In fake mode an accepted screen re-adds the signals and runs the simulated KOEO
            // display until it ends.
            if (hookupPopup.showModalHookupScreen("LowPressureFuelTestKOEOIntro", "FST_DI_LP_Hook-up", "koeo")) {
                LOG.info("Starting KOEO process");
                if (Common.checkFakeConnection()) {
                    processModule();
                    showSimulatedDisplay();
                }
            }
        }
        // Deregistration also stops the comms session in real mode, because
        // unregisterCommandReceiver and the two non-app deregister methods each call
        // stopCommsSession.
        unregisterCommandReceiver();
        deregisterToolChangeListener();
        deregisterNonAppCommandReceiver();
        deregisterNonAppReleaseFocusCommandReceiver();
    }

    /**
     * Intro step.
     *
     * @return canContinue true if proceeding through the flow
     */
    private boolean introStep() {
        // The ignition and battery check runs only when the intro screen returned true, by &&
        // short-circuit.
        boolean canContinue = hookupPopup.pvtHookupScreen("LowPressureFuelTestKOEOIntro", "koeo");
        return canContinue && checkIgnitionAndBattery();
    }

    /**
     * T adapter step
     * sets the adapter connected.
     *
     * @return canContinue true if proceeding through the flow
     */
    private boolean tAdapterStep() {
        // The adapter is marked connected as soon as its screen is accepted, before the ignition
        // check, so a failed check still leaves it connected.
        boolean canContinue = hookupPopup.pvtHookupScreen("T-Adapter", "tAdapter");
        if (canContinue) {
            setTAdapterConnected();
            canContinue = checkIgnitionAndBattery();
        }
        return canContinue;
    }

    /**
     * Keeps the local flag and the view's static PVT support flag in step; setTAdapterDisconnected
     * clears both.
     */
    private void setTAdapterConnected() {
        tAdapterConnected = true;
        LPFuelTestApplicationView.setSupportPVT(true);
    }

    private void setTAdapterDisconnected() {
        tAdapterConnected = false;
        LPFuelTestApplicationView.setSupportPVT(false);
    }

    /**
     * Same four calls as the end of startLowPressureFuelTest, used by its early returns.
     */
    private void deregisterStartReceivers() {
        unregisterCommandReceiver();
        deregisterToolChangeListener();
        deregisterNonAppCommandReceiver();
        deregisterNonAppReleaseFocusCommandReceiver();
    }

    /**
     * Zeroing out probe/Calibrating PVT on exit of screen.
     * proceeds directly to Busyscreen
     *
     * @return true if proceeding through the flow.
     */
    private boolean removeResidualPressureStep() {
        // The busy screen is created up front but shown only after the zeroing screen is accepted.
        final BusyScreen calibrationBusyScreen = new BusyScreen(getComplexToolApplication());
        // Stays false when the zeroing screen is declined, so the method returns false without the
        // ignition check.
        boolean canContinue = false;

        if (hookupPopup.pvtHookupScreen("PVT_Zeroing", "pvtZero")) {

            calibrationBusyScreen.showBusyScreen(Translator.getMessage("tools.lowpressurefueltest"),
                    "Calibrating PVT...");
            // A lost probe closes the busy screen here because the finally block below covers only
            // the zeroing try.
            canContinue = pvtOperations.checkProbeConnection();
            if (!canContinue) {
                LOG.error("issue with pvt probe connection... going back to instructions");
                calibrationBusyScreen.closeBusyScreen();
                return false;
            }
            try {
                pvtOperations.zeroingOutProbe();
                // The 1500 ms pause follows zeroing while the busy screen is still shown.
                TimeUnit.MILLISECONDS.sleep(1500);
            } catch (MeasurementException e) {
                LOG.error("could not zero out probe... \n{}", e);
                canContinue = false;
            } catch (InterruptedException e) {
                // An interrupted pause keeps canContinue true, since the probe was already zeroed.
                LOG.error("sleep was interrupted \n{}", e);

            } finally {
                // Closes the busy screen whether zeroing succeeded or threw.
                calibrationBusyScreen.closeBusyScreen();
            }
        }
        return canContinue && checkIgnitionAndBattery();

    }

    private void pvtSupportCheck() {
        // PVT mode is on only when the adapter id is exactly 1, 2 or 3; any other value turns it
        // off.
        final String fuelTAdapter = hookupPopup.hookupIdFromMML("FUEL_T_ADAPTER");
        pvtMode = fuelTAdapter.equals("1") || fuelTAdapter.equals("2") || fuelTAdapter.equals("3");

    }

    /**
     * Register command receiver.
     */
    public void registerCommandReceiver() {
        LOG.debug("Register LowPressureFuelTestCommandReceiver...");
        // Each call registers a new receiver bound to this instance under LPFTCommandReceiver;
        // with no invoker nothing is registered.
        final LowPressureFuelTestCommandReceiver commandReceiver = new LowPressureFuelTestCommandReceiver(this);
        final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            commandInvoker.registerReceiver(LPFTCommandReceiver.class, commandReceiver);
        }
    }

    /**
     * Unregister command receiver.
     */
    public void unregisterCommandReceiver() {
        LOG.debug("UnRegister LowPressureFuelTestCommandReceiver...");
        final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            commandInvoker.deregisterReceiver(LPFTCommandReceiver.class);
        }
        // Besides removing the receiver, also stops the comms session unless the fake connection
        // is active.
        if (!Common.checkFakeConnection()) {
            stopCommsSession();
        }
    }

    /**
     * Used to register for {@link NonAppCommandReceiver}.
     */
    public void registerNonAppCommandReceiver() {
        LOG.debug("Register LowPressureFuelTestCommandReceiver...");
        final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            // Registers this object itself, so non-app commands reach this class's overrides.
            commandInvoker.registerReceiver(NonAppCommandReceiver.class, this);
        }
    }

    /**
     * Used to deregister for {@link NonAppCommandReceiver}.
     */
    public void deregisterNonAppCommandReceiver() {
        LOG.debug("UnRegister LowPressureFuelTestCommandReceiver...");
        final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            commandInvoker.deregisterReceiver(NonAppCommandReceiver.class);
        }
        // Also stops the comms session in real mode, like unregisterCommandReceiver.
        if (!Common.checkFakeConnection()) {
            stopCommsSession();
        }
    }

    /**
     * Request module controller.
     *
     * @return the module controller
     */
    public ModuleController requestModuleController() {
        // Returns the inherited moduleController as last stored by runModule, the PVT start flow
        // or setModuleController.
        return moduleController;
    }

    /**
     * This method can used to set session without signals.
     *
     * @throws FdtCommsException Thrown if there is an exception during the interaction with the FDT Comms Service.
     */
    private void initializeSession(final boolean isKoeoTest) throws FdtCommsException {
        // create measurement session to read data points
        moduleController.enterDiagnosticSession(SessionName.DEFAULT, false);
        // clear the signals lists
        getRapidRatePackets().clear();
        // Both rapid-rate lists are emptied, so the session is built from the single-rate signals
        // added by processModule.
        getRapidRateNodeAdds().clear();

        // The stream must come from the session created here, which getSession returns.
        createSessionOnly();
        stream = getSession().createStream();
        // The stream is wrapped in a StreamWrapper inside a StreamVariable, and the stop paths
        // clear it through that wrapper.
        streamVariable = new StreamVariable(new StreamWrapper(stream));

        // initialize and start processing data
        if (processSignals == null) {
            LOG.info("processSignals is null, so create it");
            // An existing processor is kept together with the stream variable and test flag it was
            // built with.
            processSignals = new ProcessLPFTSignals(this, streamVariable, isKoeoTest);
        }
    }

    /**
     * Handle the FdtCommsException for KOEO test.
     *
     * @param e the FdtCommsException
     * @throws ComplexToolException when complex tool exception occurs
     */
    private void handleException(final FdtCommsException e) throws ComplexToolException {
        LOG.error("FdtCommsException failed, {}", e);
        // Marks the run as quit before any recovery, so getQuit reports the failure.
        quit = true;

        // An invalid module description file ends handling with a ComplexToolException instead of
        // offering a retest.
        if (!Common.validateMDXFile(getPCMModule(), getComplexToolApplication().getApplication())) {
            throw new ComplexToolException();
        }
        // A fresh KOEO ignition request decides the branch; with ignition failing and an OTA
        // negative response nothing more is done here, and the callers in runModule then stop the
        // application.
        final boolean ignitionState = getkeyStateManager().ignitionStateRequest("KOEO");
        final boolean isOtaNegResponse = keyStateManager.isOtaNegResponse();

        // check if the neg rsp is from manager or not.
        if (!ignitionState && isOtaNegResponse) {
            return;
        }
        // A retest happens only when ignition is in KOEO and the user accepts the retest popup;
        // otherwise the test is torn down and the whole start flow runs again from its hookup
        // screens.
        if (ignitionState && getpopupServices().showPopup("FST_POPUP_RETEST")) {
            retestKOEOTest();
        } else {
            unregisterCommandReceiver();
            deregisterNonAppCommandReceiver();
            stopKOEOTest();
            try {
                // The restart registers its receivers again, so those removed just above return; a
                // comms failure in it becomes a ComplexToolException.
                startLowPressureFuelTest();
            } catch (FdtCommsException e1) {
                LOG.debug("FdtCommsException failed", e1);
                throw new ComplexToolException();
            }
        }

    }

    /**
     * Run module.
     *
     * @throws ComplexToolException the complex tool exception
     */
    public void runModule() throws ComplexToolException {
        LOG.info("Low Pressure Fuel test runModule()");
        // Cleared for this run; the failure exits below set it again.
        quit = false;
        lpftLogData.logSwitchTest(FPLDEnumType.LAST_SCREEN_LOGGED, "Running KOEO");
        final ToolApplicationBatonListener applicationBatonListener = ToolApplicationBatonListener
                .getInstance(getApplication().getProcUid());
        // If another application holds the baton, the run ends at once with the listener marked
        // lock-free.
        if (!BatonManager.acquireApplicationBaton(getApplication(), false, applicationBatonListener)) {
            applicationBatonListener.setLockFreeStatus(true);
            return;
        }
        // From here the baton is held; each failure exit below marks the listener lock-free again,
        // and after a normal run stopKOEOTest does it.
        applicationBatonListener.setLockFreeStatus(false);

        try {
            // Each comms failure in this method gets the same recovery: release the lock, call
            // handleException, then stop the application if an OTA negative response was recorded.
            moduleController = getModuleController(getModuleAddress());
        } catch (FdtCommsException e) {
            applicationBatonListener.setLockFreeStatus(true);
            handleException(e);

            // Reached only when handleException returned, which happens after it called
            // getkeyStateManager, so keyStateManager is set here.
            final boolean isOtaNegResponse = keyStateManager.isOtaNegResponse();
            if (isOtaNegResponse) {
                // The flag is cleared before stopping, so later checks do not see this response
                // again.
                keyStateManager.setOtaNegResponse(false);
                getComplexToolApplication().stopAll();
                return;
            }
            return;
        }
        // The receiver is registered again and the signals are re-added before the down-decrement
        // query.
        registerCommandReceiver();
        processModule();
        try {
            // The returned count is kept in numOfPidsInRequest; zero leaves the session's max DID
            // setting untouched below.
            numOfPidsInRequest = performDownDecrementStrategy(moduleController);
        } catch (FdtCommsException e) {
            applicationBatonListener.setLockFreeStatus(true);
            handleException(e);

            final boolean isOtaNegResponse = keyStateManager.isOtaNegResponse();
            // check if the neg rsp is from manager or not.
            if (isOtaNegResponse) {
                keyStateManager.setOtaNegResponse(false);
                getComplexToolApplication().stopAll();
                return;
            }
            return;
        }
        // Dropping the instance makes the next getpopupServices call build a new PopupServices.
        popupServices = null;
        // A failed ignition or battery check stops the whole application, not just this run.
        boolean canContinue = checkIgnitionAndBattery();
        if (!canContinue) {
            quit = true;
            AuthorLogUtil.createAuthorLogInfo(getApplication(), "EXIT Selected - KOEO Ignition check");
            applicationBatonListener.setLockFreeStatus(true);
            getComplexToolApplication().stopAll();
            return;
        }

        LOG.info("Pre-conditions satisfied");
        AuthorLogUtil.createAuthorLogInfo(getApplication(), "Pre-conditions satisfied");
        try {
            // Passing true builds the signal processor in KOEO mode when none exists yet.
            initializeSession(true);
        } catch (FdtCommsException e) {
            applicationBatonListener.setLockFreeStatus(true);
            handleException(e);

            final boolean isOtaNegResponse = keyStateManager.isOtaNegResponse();
            // check if the neg rsp is from manager or not.
            if (isOtaNegResponse) {
                keyStateManager.setOtaNegResponse(false);
                getComplexToolApplication().stopAll();
                return;
            }
            return;
        }
        // The KOEO display reads this processor buffer, so initializeSession must have set
        // processSignals by now.
        final LeakdownResultDataBuffer leakdownResultDataBuffer = processSignals.getLeakdownResultDataBuffer();

        koeoDisplay = new KOEODisplay(this, flpFuelPressureLeakdownResult, leakdownResultDataBuffer);
        koeoDisplay.setTest(isTest());
        // The pump request runs before the screen is shown; its outcome is read below through
        // pumpOnFail and pumpStatus.
        fuelPumpOnOff(true);
        LOG.info("pumpOnFail: {}", pumpOnFail);
        koeoDisplay.showScreen();
        // On pump-on failure the popup, a 2 s delay and FailurePumpOnCommand follow so the screen
        // offers a retest, and no data processing starts.
        if (pumpOnFail) {
            applicationBatonListener.setLockFreeStatus(true);
            getpopupServices().showPopup("FST_POPUP_FUEL_PUMP_ON_FAILURE");
            UtilityFunctions.delaySeconds(2);
            LOG.info("Pump ON IO control failed. Call command to enable retest button");
            try {
                CommandHelper.getCommandInvoker().invoke(new FailurePumpOnCommand());
            } catch (CommandInvokerException e) {
                applicationBatonListener.setLockFreeStatus(true);
                LOG.error("FailurePumpOnCommand failed: " + e);
                AuthorLogUtil.createAuthorErrorLogSnapshot(getApplication(), "FailurePumpOnCommand failed:", e);
            }
        } else if (pumpStatus) {
            flpFuelPressureLeakdownResult.setPumpStatus("ON");
            LOG.info("Pump is ON");
            AuthorLogUtil.createAuthorLogInfo(getApplication(), "Pump is ON");
            UtilityFunctions.delaySeconds(2);
            try {
                CommandHelper.getCommandInvoker().invoke(new PumpOnCommand());
            } catch (CommandInvokerException e) {
                applicationBatonListener.setLockFreeStatus(true);
                LOG.error("PumpOnCommand failed: " + e);
                AuthorLogUtil.createAuthorErrorLogSnapshot(getApplication(), "PumpOnCommand failed:", e);
            }
            // Reset so the next run needs a new positive IO control response.
            pumpStatus = false;
            if (numOfPidsInRequest != 0) {
                LOG.info("Down decrement value: {}", numOfPidsInRequest);
                // The max DID value is written to the session configuration before
                // startCommsSession, so it is in place when comms start.
                getSession().getConfiguration().setMaxDid(getModuleAddress(), numOfPidsInRequest);
            }
            startCommsSession();
            // Processing starts only after comms are up.
            processSignals.start();
        }
        // Waits on the KOEO display thread until that screen ends.
        koeoDisplay.waitForThread();
    }

    /**
     * KOER HMI screen integrate.
     */
    public void koerHMIScreenIntegrate() {
        // Both buffers come from the running processSignals, so initializeSession must have
        // created it.
        final LeakdownResultDataBuffer flpLeakdownResultDataBuffer = processSignals.getLeakdownResultDataBuffer();
        final LeakdownResultDataBuffer frpLeakdownResultDataBuffer = processSignals.getfrpLeakdownResultDataBuffer();
        if (isPVTMode()) {
            flpFuelPressureLeakdownResult.setFlpPidTitle("PVT");
        } else {
            flpFuelPressureLeakdownResult.setFlpPidTitle("FLP");
        }
        // Building koerDisplay makes isKOERnotStarted false and lets getKOER report the display's
        // own flag.
        koerDisplay = new KOERDisplay(this, flpFuelPressureLeakdownResult, flpLeakdownResultDataBuffer,
                frpFuelPressureLeakdownResult, frpLeakdownResultDataBuffer);
        koerDisplay.setTest(isTest());
        koerDisplay.showScreen();
    }

    /**
     * Gets the PCMModule.
     *
     * @return the module
     */
    public Module getModule() {
        // Requests modules for the PCM address only and returns the first non-null one, or null
        // when none is found.
        final List<Integer> addressList = new ArrayList<Integer>();
        addressList.add(getModuleAddress());
        final List<Module> modules = getModulesAndSystems().getModules(addressList);
        for (Module module : modules) {
            if (module != null) {
                return module;
            }
        }
        return null;
    }

    /**
     * Create a signal provider object to get signals from OTX.
     */
    private void createSignalProvider() {
        // A null application or module leaves signalProvider unset; the provider gets its own
        // PvtOperations rather than the pvtOperations field.
        final Application application = checkApplication();
        final Module module = getModule();
        if (module != null && application != null) {
            signalProvider = new SignalProviderImpl(module, application, new PvtOperations(this,
                    new MRFSDeviceErrorPopup(getCheckFailures())));
        }
    }

    /**
     * Process a module. If used to save pcm module instance for further usage.
     *
     * @throws ComplexToolException if there's an issue getting signals for module
     */
    public void processModule() throws ComplexToolException {

        LOG.info("Low Pressure Fuel test processModule()");

        // The module and its node address go into the inherited selection lists used when the
        // session is built.
        final Module module = getModule();

        // PCM added for signal parsing
        getSelectedModules().add(module);
        // single rate signals from PCM module

        getSingleRateNodeAdds().add(module.getNodeAddress());

        // Single-rate signals are taken from the provider; in PVT mode the flp signal is left out
        // and createSession adds the PVT signal separately.
        addSingleRateSignals(signalProvider.getFrpSignal());
        addSingleRateSignals(signalProvider.getRpmSignal());
        addSingleRateSignals(signalProvider.getIgnSwSignal());
        addSingleRateSignals(signalProvider.getFpSignal());
        addSingleRateSignals(signalProvider.getInjectorSignal());
        if (!isPVTMode()) {
            addSingleRateSignals(signalProvider.getFlpSignal());

        }

    }

    /**
     * Gets the application of the complex tool.
     *
     * @return If has application available, it returns the application. Else, it will return null
     */
    private Application checkApplication() {
        Application application = null;
        try {
            // A failure is logged and becomes a null return, which createSignalProvider treats as
            // no provider.
            application = getComplexToolApplication().getApplication();
            LOG.info("Application exists, continue the test");

        } catch (ComplexToolException e) {
            LOG.error("Unable to get the application!" + e);
        }
        return application;
    }

    /**
     * Process pump off.
     *
     * @param size ,Signal MDX Did Size
     * @param superSignal ,Supersignal set with Signal and value
     * @param lpfsSignal ,Signal
     */
    private void processPumpOff(final int size, final SuperSignal superSignal, final Signal lpfsSignal) {
        LOG.info("Reading pump Off values from mml");
        // The module's own pump-off value is tried first; only on a negative response are the
        // fixed fallback values tried, and the combined outcome decides the follow-up in
        // requestPumpOffCommand.
        pumpValues = AncillaryData.readPumpOffValueFromMML(getModule());
        LOG.info("Requesting IOControl for pump Off by mml pump Off value ");

        boolean commPosResponse = requestIOControlPumpOff(pumpValues, size, superSignal);

        if (!commPosResponse) {
            LOG.info("IOControl return negative response for pump Off by passing mml pump Off value ");
            LOG.info("After getting the negative response on the mml pump Off value."
                    + "Handling Negative response using custom Pump Off values.");
            commPosResponse = handlePumpOffNRCFromMML(size, superSignal);
        } else {
            LOG.info("IO Control return Positive Response for mml fuel pump off value");
        }
        requestPumpOffCommand(commPosResponse, lpfsSignal);
    }

    /**
     * Method to request pump off command.
     */
    public void requestPumpOffCommand(final boolean commPosResponse, final Signal lpfsSignal) {
        // On success the result shows OFF and PumpOffCommand is sent; on failure a service 22
        // error is logged with a comms log extract of 6 lines, a popup is shown and the KOEO test
        // is stopped.
        if (commPosResponse) {
            flpFuelPressureLeakdownResult.setPumpStatus("OFF");
            LOG.info("Request I/O control... : {}", lpfsSignal);
            try {
                CommandHelper.getCommandInvoker().invoke(new PumpOffCommand());
            } catch (CommandInvokerException e) {
                LOG.error("PumpOffCommand failed", e);
            }
        } else {
            LOG.info("Failed I/O control enter...");
            final Exception exception = new Exception("Negative Response from Service 22 for Low Pressure Fuel Test application");
            generateAuthorLogsForServiceFailure(exception, 6, "LPFT - PumpOff Fail", Severity.MEDIUM,
                    ApplicationStateSubtype.SERVICE_22_ERROR);
            getpopupServices().showPopup("FST_POPUP_FUEL_PUMP_OFF_FAILURE");
            stopKOEOTest();
        }
        // IO control is exited in both cases, after the outcome has been handled.
        requestExitIOControl(lpfsSignal);
    }

    /**
     * Method to exit IO Control.
     */
    public void requestExitIOControl(final Signal lpfsSignal) {
        // A negative exit response shows the same pump-off failure popup and stops the KOEO test.
        final boolean commPosResponse = exitIOControl(lpfsSignal, true);

        if (commPosResponse) {
            LOG.info("Stop I/O control... : {}", lpfsSignal);
        } else {
            LOG.info("Failed I/O control exit...");
            getpopupServices().showPopup("FST_POPUP_FUEL_PUMP_OFF_FAILURE");
            stopKOEOTest();
        }

    }

    /**
     * Turns the fuel pump on or off.
     *
     * @param reqType request type, true for on
     */
    public void fuelPumpOnOff(final boolean reqType) {
        // Test mode skips all IO control, leaving pumpStatus and pumpOnFail unchanged.
        if (isTest()) {
            return;
        }
        // For pump off both bytes stay zero here; processPumpOff replaces the super signal's value
        // with pump-off bytes before sending.
        final byte[] valueOn = new byte[2];
        if (reqType) {
            LOG.info("Reading pump On values from mml");
            pumpValues = AncillaryData.readPumpOnValueFromMML(getModule());
            valueOn[0] = pumpValues.getPumpOnFirstElement();
            valueOn[1] = pumpValues.getPumpOnSecondElement();
        }

        // Without an Fp signal nothing is sent and neither pump flag changes.
        final Signal lpfsSignal = signalProvider.getFpSignal();
        if (lpfsSignal != null) {
            // The DID size from the module description sizes the ByteCollection built from the two
            // value bytes.
            final int size = (int) Common.getSignalMdxDidSize(lpfsSignal, getApplication());
            LOG.info(" Signal MDX Did Size = {}", size);
            final ByteCollection mask = new ByteCollection(0);

            LOG.info("Signal Id: " + lpfsSignal.getSignalId() + " and name: " + lpfsSignal.getName());
            final SuperSignal superSignal = new SuperSignal(lpfsSignal);
            final ByteCollection currentValue = new ByteCollection(valueOn, size);
            superSignal.setValue(currentValue);
            superSignal.setMask(mask);

            // Pump on builds its own super signal inside requestIOControlPumpOn, so the one
            // prepared here is used only for pump off.
            if (reqType) {
                LOG.info("Handling Fuel pump ON ");
                AuthorLogUtil.createAuthorLogInfo(getApplication(), "Handling Fuel pump ON");
                handlePumpOn(reqType, valueOn, lpfsSignal);
            } else {
                LOG.info("Process Fuel pump Off ");
                AuthorLogUtil.createAuthorLogInfo(getApplication(), "Process Fuel pump Off");
                processPumpOff(size, superSignal, lpfsSignal);
            }
        }
    }

    /**
     * Method to handlePump ON.
     *
     * @param reqType request type
     * @param valueOn value ON data
     * @param lpfsSignal signal
     */
    public void handlePumpOn(final boolean reqType, final byte[] valueOn, final Signal lpfsSignal) {
        LOG.info("Requesting IOControl for pump On by mml pump On value ");
        // The module's pump-on bytes are tried first, then the fixed fallback list.
        boolean commPosResponse = requestIOControlPumpOn(reqType, pumpValues);

        if (!commPosResponse) {
            LOG.info("IOControl return negative response for pump On by passing mml pump On value ");
            LOG.info("After getting the negative response on the mml pump on value."
                    + "Handling Negative response using custom Pump ON values.");
            commPosResponse = handleNRCFromMML(reqType);
        } else {
            LOG.info("IO Control return Positive Response for mml fuel pump on value");
        }

        // if IOcontrol failed for both MML signal and its custom pump on
        // value
        if (!commPosResponse) {
            // Set only when every value was rejected; the failure is logged as a service 2F error
            // and IO control on the Fp signal is exited.
            pumpOnFail = true;
            final Exception exception = new Exception("Negative Response from Service 2F for Low Pressure Fuel Test application");
            generateAuthorLogsForServiceFailure(exception, 6, "LPFT - PumpOn Fail", Severity.MEDIUM,
                    ApplicationStateSubtype.SERVICE_2F_ERROR);
            LOG.info("Failed I/O control enter...");
            exitIOControl(lpfsSignal, true);
        }

    }

    /**
     * Handle pump Off when NRC received from module.
     *
     * @param size mdx DID size
     * @param superSignal supersignal input.
     * @return true on setting success
     */
    public boolean handlePumpOffNRCFromMML(final int size, final SuperSignal superSignal) {
        boolean commPosResponse = false;
        // Fallback pump-off values are tried in this order and the loop stops at the first
        // positive response; false means all three were rejected, and pumpValues keeps the last
        // value tried.
        final String[] nrcHandlingPumpOffValues = { "0000", "6147", "6000" };

        for (String pumpOffValue : nrcHandlingPumpOffValues) {
            LOG.info(
                    "After getting the negative response on the mml parameter pump off value, inside the for loop starting IOControl request for custom  pump off value: {}",
                    pumpOffValue);
            pumpValues = AncillaryData.getDecimalPumpValue(pumpOffValue, false, true);
            LOG.info("Requesting IOControl for pump Off by custom pump Off value: {}", pumpOffValue);
            commPosResponse = requestIOControlPumpOff(pumpValues, size, superSignal);
            if (commPosResponse) {
                LOG.info("IO Control return Positive Response for custom fuel pump Off value: {}", pumpOffValue);
                break;
            } else {
                LOG.info("IOControl return negative response for custom fuel pump Off value: {}", pumpOffValue);
            }
        }
        return commPosResponse;
    }

    /**
     * Handle pump On when NRC received from module.
     *
     * @param reqType request type
     * @return IOResponse
     */
    public boolean handleNRCFromMML(final boolean reqType) {
        boolean commPosResponse = false;

        // Two fallback pump-on values, tried in order until one is accepted;
        // requestIOControlPumpOn sets pumpStatus on success, so the caller sees it.
        final String[] nrcHandlingPumpOnValues = { "3D70", "8000" };
        for (String pumpOnValue : nrcHandlingPumpOnValues) {
            LOG.info(
                    "After getting the negative response on the mml parameter pump on value, inside the for loop starting IOControl request for custom  pump on value: {}",
                    pumpOnValue);
            pumpValues = AncillaryData.getDecimalPumpValue(pumpOnValue, true, false);
            LOG.info("Requesting IOControl for pump On by custom pump On value: {}", pumpOnValue);
            commPosResponse = requestIOControlPumpOn(reqType, pumpValues);
            if (commPosResponse) {
                LOG.info("IO Control return Positive Response for custom fuel pump on value: {}", pumpOnValue);
                break;
            } else {
                LOG.info("IOControl return negative response for custom fuel pump On value: {}", pumpOnValue);
            }
        }
        return commPosResponse;
    }

    /**
     * On Request IOControl for pump off.
     *
     * @param pumpValues pumpvalues
     * @param size signal length
     * @param superSignal value set for signal pump off
     * @return IOControl Response
     */
    public boolean requestIOControlPumpOff(final PumpValues pumpValues, final int size, final SuperSignal superSignal) {
        // Only the pump-off bytes are used; the parameter shadows the pumpValues field.
        final byte[] valueOff = { pumpValues.getPumpOffFirstElement(), pumpValues.getPumpOffSecondElement() };

        final ByteCollection currentValue = new ByteCollection(valueOff, size);
        // Replaces only the value on the caller's super signal, so the mask set in fuelPumpOnOff
        // is kept.
        superSignal.setValue(currentValue);
        LOG.info("Call Pump OFF");

        LOG.info("Getting  decimal value for PumpOff: First Element Decimal value :"
                + pumpValues.getPumpOffFirstElement() + " , Second Element Decimal value :"
                + pumpValues.getPumpOffSecondElement());

        LOG.info("Requesting IO Control with supersignal value");

        boolean commPosResponse = enterIOControl(superSignal);
        final String pumpoffFailure = "popfailure.pumpoff";
        // When the popfailure.pumpoff system property is true the response is forced negative,
        // which drives the fallback and failure paths with a module that answers positively.
        if (Boolean.parseBoolean(System.getProperty(pumpoffFailure, INI_FALSE))) {
            commPosResponse = false;
        }
        return commPosResponse;
    }

    /**
     * Request IOControl for pump on.
     *
     * @param reqType requestType
     * @param pumpValues input pump values
     * @return IO Control response
     */
    public boolean requestIOControlPumpOn(final boolean reqType, final PumpValues pumpValues) {
        // A new super signal is built from the Fp signal on each call.
        final byte[] valueOn = { pumpValues.getPumpOnFirstElement(), pumpValues.getPumpOnSecondElement() };
        boolean commPosResponse = false;

        final Signal lpfsSignal = signalProvider.getFpSignal();
        if (lpfsSignal != null) {
            final int size = (int) Common.getSignalMdxDidSize(lpfsSignal, getApplication());
            LOG.info("Signal Mdx Did Size = {}", size);
            final ByteCollection mask = new ByteCollection(0);

            LOG.info("Signal Id: " + lpfsSignal.getSignalId() + " and name: " + lpfsSignal.getName());
            final SuperSignal superSignal = new SuperSignal(lpfsSignal);
            final ByteCollection currentValue = new ByteCollection(valueOn, size);
            superSignal.setValue(currentValue);
            superSignal.setMask(mask);

            // With reqType false nothing is sent and false is returned.
            if (reqType) {
                LOG.info("Call Pump ON");
                AuthorLogUtil.createAuthorLogInfo(getApplication(), "Call Pump ON");

                LOG.info("Getting  decimal value for PumpOn: First Element Decimal value :"
                        + pumpValues.getPumpOnFirstElement() + " , Second Element Decimal value :"
                        + pumpValues.getPumpOnSecondElement());

                LOG.info("Requesting IO Control with supersignal value");
                commPosResponse = enterIOControl(superSignal);
                final String pumpOnFailure = "popfailure.pumpon";

                // The popfailure.pumpon property forces a negative result the same way, so
                // pumpStatus stays false.
                if (Boolean.parseBoolean(System.getProperty(pumpOnFailure, INI_FALSE))) {
                    commPosResponse = false;
                }
                if (commPosResponse) {
                    LOG.info("IO Control return positive Response and setting pump status as true");
                    AuthorLogUtil.createAuthorLogInfo(getApplication(),
                            "IO Control return positive Response and setting pump status as true");
                    // The only place pumpStatus becomes true.
                    pumpStatus = true;
                    LOG.info("Request I/O control... : {}", lpfsSignal);
                }
            }
        }
        return commPosResponse;
    }

    /**
     * Gets converted signal value.
     *
     * @param signal mdx signal
     * @param rawValue raw byte value.
     * @return double value
     * @throws DataDecodingException the data decoding exception
     * @throws FdtCommsException the fdt comms exception
     */
    public double getConverterSignal(final Signal signal, final ByteCollection rawValue)
            throws DataDecodingException, FdtCommsException {

        // Converts raw bytes through the comms service; decoding and comms failures propagate to
        // the caller.
        return getCommsService().getConvertedValueInDouble(signal, rawValue);

    }

    /**
     * Sends tester presents to the PCM.
     *
     * @return true, if successful
     */
    public boolean testerPresent() {
        // Turns a comms failure into a false return instead of an exception.
        boolean returnVal = false;
        try {
            startTesterPresent();
            returnVal = true;
        } catch (FdtCommsException e) {
            LOG.error("startTesterPresent failed", e);
        }
        return returnVal;

    }

    /**
     * Stop koeo test.
     */
    public void stopKOEOTest() {
        // The stop is logged first, and the leakdown author log is written only when data was
        // collected.
        lpftLogData.logSwitchTest(FPLDEnumType.LAST_SCREEN_LOGGED, "Stopped KOEO");
        if (!leakDownData.isEmpty()) {
            lpftLogData.addLeakDownTestAuthorLog();
        }
        final ToolApplicationBatonListener applicationBatonListener = ToolApplicationBatonListener
                .getInstance(getApplication().getProcUid());
        // The lock is marked free before any teardown, in fake mode too.
        applicationBatonListener.setLockFreeStatus(true);
        if (Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION))) {
            // In fake-connection mode only the simulation engine stops, so showSimulatedDisplay
            // must have created engine.
            engine.stopKOEOTest();
        } else {
            LOG.info("Stopping KOEO Test");
            // The processor is stopped but kept; retestKOEOTest nulls it to get a new one.
            if (processSignals != null)
                processSignals.stop();

            // stream is nulled inside this block, so a second call skips the teardown.
            if (stream != null) {
                stream.clear();
                ((StreamWrapper) streamVariable.getValue()).clear();
                stream = null;
                streamVariable = null;
                // Comms stop after the stream is cleared, and the probe channel handler is cleared
                // last.
                stopCommsSession();
                clearChannelHandler();
            }
        }
    }

    /**
     * Creates the KOER screens when the user switches from KOEO to KOER or chooses RETEST KOER.
     */
    public void createKOER() {

        // Set here as well as in retestKOEOTest, so isKOERnotStarted can tell that KOER was
        // requested but not yet shown.
        isRetestKoeo = true;

        lpftLogData.logSwitchTest(FPLDEnumType.LAST_SCREEN_LOGGED, "User Switched to KOER");
        registerCommandReceiver();
        // Fake mode builds its own results, buffers and two simulation engines; the real path uses
        // koerHMIScreenIntegrate with the buffers of processSignals.
        if (Common.checkFakeConnection()) {
            try {
                // A failure here is only logged at debug level and the simulation continues.
                processModule();
            } catch (ComplexToolException e) {
                LOG.debug("processModule failed", e);
            }
            // Module parameters supply the pressure limits placed in the last two slots of each
            // array.
            final AncillaryData ancillaryData = new AncillaryData(getPCMModule());
            ancillaryData.buildParams();
            final FuelPressureLeakdownResult flpResult = new FuelPressureLeakdownResult();
            final LeakdownResultDataBuffer flpDataBuffer = new LeakdownResultDataBuffer();
            final FuelPressureLeakdownResult frpResult = new FuelPressureLeakdownResult();
            final LeakdownResultDataBuffer frpDataBuffer = new LeakdownResultDataBuffer();
            final float[] flpArray = { 0.0f, 1380.0f, 10.0f, ancillaryData.getErLPFSMinPress(),
                ancillaryData.getErLPFSMaxPress() };
            final Signal signal = isPVTMode() ? signalProvider.getFpSignal() : signalProvider.getFlpSignal();
            flpEngine = new KOERSimulationEngine(this, flpResult, signal, flpArray);
            if (isPVTMode()) {
                flpResult.setFlpPidTitle("PVT");
            } else {
                flpResult.setFlpPidTitle("FLP");
            }
            flpEngine.setDataFrames(flpDataBuffer);
            flpEngine.start();
            final float[] frpArray = { 0.0f, 20000.0f, 10.0f, ancillaryData.getErHPFSMinPress(),
                ancillaryData.getErHPFSMaxPress() };
            // The frp engine gets 20000 in the second slot and the values of getErHPFSMinPress and
            // getErHPFSMaxPress in the last two.
            frpEngine = new KOERSimulationEngine(this, frpResult, signalProvider.getFrpSignal(), frpArray);
            frpEngine.setDataFrames(frpDataBuffer);
            frpEngine.start();
            // This display is local, so koerDisplay stays null in fake mode and getKOER keeps
            // returning false there.
            final KOERDisplay koerDisplayRetest = new KOERDisplay(this, flpResult, flpDataBuffer, frpResult,
                    frpDataBuffer);
            koerDisplayRetest.setTest(isTest());
            koerDisplayRetest.showScreen();
        } else {
            koerHMIScreenIntegrate();
        }
    }

    /**
     * Stop koer test.
     */
    public void stopKOERTest() {
        lpftLogData.logSwitchTest(FPLDEnumType.LAST_SCREEN_LOGGED, "Stopped KOER");
        // Fake mode stops both simulation engines, which createKOER must have built.
        if (Common.checkFakeConnection()) {
            flpEngine.stopKOERTest();
            frpEngine.stopKOERTest();
        } else {
            // koerDisplay is null until a real KOER screen exists, hence the check; comms and the
            // channel handler stop either way.
            if (koerDisplay != null) {
                koerDisplay.stopDataBuffer();
            }
            LOG.info("Stop comms because user selected STOP");
            stopCommsSession();
            clearChannelHandler();
        }
    }

    /**
     * Used to retest KOER buttton.
     */

    public void retestKOERTest() {
        LOG.info("Inside retestKOERTest()");
        // Recorded for isRetestKoer and never cleared in this class.
        isRetestKoer = true;
        if (Common.checkFakeConnection()) {
            LOG.info("Retest KOER in fake mode");
            // The running engines are stopped before createKOER starts new ones.
            flpEngine.stop();
            frpEngine.stop();
            registerCommandReceiver();
            createKOER();
        } else {
            LOG.info("Retest KOER in real mode");
            // The current KOER run stops first, then both result objects are replaced so the new
            // display starts from empty results.
            stopKOERTest();
            registerCommandReceiver();
            flpFuelPressureLeakdownResult = new FuelPressureLeakdownResult();
            frpFuelPressureLeakdownResult = new FuelPressureLeakdownResult();
            try {
                // If this fails, the error is logged and the KOER screens are not created.
                initializeSession(false);
            } catch (FdtCommsException e) {
                LOG.error("{}", e);
                return;
            }
            createKOER();
        }
    }

    /**
     * For back and forward swiping.
     *
     * @return true/false
     */
    public boolean isKOERnotStarted() {
        // True only after KOER was requested and before koerHMIScreenIntegrate ran; in fake mode
        // it stays true because koerDisplay is never set there.
        if ((isRetestKoeo) && (koerDisplay == null)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Used to retest KOEO button
     */
    public void retestKOEOTest() {
        LOG.info("Inside retestKOEOTest()");
        // Collected leakdown data is logged before the retest replaces the run.
        if (!leakDownData.isEmpty()) {
            lpftLogData.addLeakDownTestAuthorLog();
        }
        isRetestKoeo = true;
        try {
            // Fake mode stops the old engine, re-adds signals and registers the receiver, then
            // after a 2 s pause starts a new simulated display.
            if (Common.checkFakeConnection()) {
                LOG.info("Retest KOEO in fake mode");
                engine.stop();
                processModule();
                registerCommandReceiver();
                Thread.sleep(2000);
                showSimulatedDisplay();
            } else {
                LOG.info("Retest KOEO in real mode");
                // After a pump-on failure no processing was started, so stopKOEOTest is skipped
                // and the failure becomes the pumpOnFailRetest flag.
                if (!pumpOnFail) {
                    stopKOEOTest();
                } else {
                    pumpOnFailRetest = true;
                    pumpOnFail = false; // reset the pumponFailure
                }
                // Nulling the processor makes initializeSession build a new one on the new stream.
                processSignals = null;
                Thread.sleep(2000);
                registerCommandReceiver();
                // A new flp result feeds the new KOEO display; runModule then repeats the whole
                // baton, session and pump sequence.
                flpFuelPressureLeakdownResult = new FuelPressureLeakdownResult();
                processModule();
                runModule();
            }
        } catch (ComplexToolException | InterruptedException e) {
            LOG.info("Failed to restart KOEO: " + e);
        }
    }

    /**
     * Check to see if pump is on failed retest
     *
     * @return pumpOnFailRetest
     */
    public boolean isPumpOnFailRetest() {
        // Set true only by retestKOEOTest; cleared through setPumpOnFailRetest.
        return pumpOnFailRetest;
    }

    /**
     * Set pump on failed retest
     *
     */
    public void setPumpOnFailRetest(final boolean pumpOnFailRetest) {
        this.pumpOnFailRetest = pumpOnFailRetest;
    }

    /**
     * Check to see if user reselected KOER from KOEO
     *
     * @return isRetestKoer
     */
    public boolean isRetestKoer() {
        return isRetestKoer;
    }

    /**
     * Check to see if user reselected KOEO from KOER
     *
     * @return isRetestKoeo
     */
    public boolean isRetestKoeo() {
        // Set by createKOER and retestKOEOTest and never cleared in this class.
        return isRetestKoeo;
    }

    /**
     * set the test boolean
     *
     *
     */
    public void setTest(final boolean isTest) {
        // Must be set before a run starts, because displays copy it when they are built and
        // fuelPumpOnOff reads it before any IO control.
        test = isTest;
    }

    /**
     * get the test boolean
     *
     *
     * @return true or false
     */
    public boolean isTest() {
        return test;
    }

    /**
     * gets the number of PIDS that got exceuted in one request
     *
     *
     * @return numOfPidsInRequest
     */
    public int getNumOfPidsInRequest() {
        // Zero until the down-decrement query in runModule succeeds.
        return numOfPidsInRequest;
    }

    /**
     * Gets the keyStateManager.
     *
     * @return the keyStateManager
     */
    public KeyStateManager getkeyStateManager() {
        // Lazy creation; the instance carries the OTA negative-response and exit-button flags that
        // other methods set and clear.
        if (keyStateManager == null) {
            keyStateManager = new KeyStateManager(this);
        }
        return keyStateManager;
    }

    /**
     * Gets the checkStatus.
     *
     * @return the checkStatus
     */
    public CheckStatus getCheckStatus() {
        // Lazy creation, built with this instance on first use.
        if (checkStatus == null) {
            checkStatus = new CheckStatus(this);
        }
        return checkStatus;
    }

    /**
     * Gets the hookupPopup.
     *
     * @return the hookupPopup
     */
    public HookupScreenAndPopup getHookupPopup() {
        return hookupPopup;
    }

    /**
     * Gets true if the user has switched to KOER screen.
     *
     * @return true if KOER, false if KOEO
     */
    public boolean getKOER() {
        // Without a real KOER display this is false, so cancelHandler takes the KOEO branch.
        if (koerDisplay != null)
            return koerDisplay.isKoerFlag();
        else
            return false;
    }

    /**
     * canelHandler when cancel button is clicked. Initialized and used by popup panel.
     */
    public void cancelHandler() {
        new VehicleCommsException("Unable to communicate with device");
        // Stops whichever test getKOER points to and resets the view; if the user accepts the
        // hookup screen, the retest command runs asynchronously so this handler returns first.
        AuthorLogUtil.createAuthorLogInfo(getApplication(), "User clicked Cancel");
        if (getKOER()) {
            stopKOERTest();
            LPFuelTestApplicationView.stopKOERTest();
            if (getHookupPopup().showModalHookupScreen("LowPressureFuelTestKOERIntroRetest",
                    "FST_EngineRunning_Hook-up", "koer")) {
                CommandUtil.invokeCommandAsync(new RetestKOERTestCommand());
            }

        } else {
            // KOEO branch: stops the KOEO run and its view before offering the KOEO retest.
            stopKOEOTest();
            LPFuelTestApplicationView.stopKOEOTest();
            if (getHookupPopup().showModalHookupScreen("lpftKoeoInstruction", "FST_DI_LP_Hook-up", "koer")) {
                CommandUtil.invokeCommandAsync(new RetestKOEOTestCommand());
            }
        }
    }

    /**
     * Gets the value of the field quit.
     *
     * @return weather to quit or not.
     */
    public boolean getQuit() {
        // Reports the quit flag managed by runModule and handleException.
        return quit;
    }

    /**
     * Sets the calue of the quit.
     *
     * @param quit weather to quit or not.
     */
    public void setQuit(final boolean quit) {
        this.quit = quit;
    }
    /**
     * Performs the necessary clean up when the tool is requested to stop: stops signal processing, clears the
     * stream, disconnects the VCMM channels and stops the comms session.
     */
    @Override
    public void stopApp() {
        // Clears the fuel-application mark set in the constructor, in both modes; the rest runs
        // only with a real connection.
        getCommsService().setIsFuelApplication(false);
        if (!Common.checkFakeConnection()) {
            LOG.info("LowPressureFuelTest tool has stopped.");
            // toolExit is raised before the teardown that follows.
            setToolExit(true);
            if (processSignals != null)
                processSignals.stop();

            // The same stream cleanup as stopKOEOTest; the null check skips it when no session
            // exists.
            if (stream != null) {
                stream.clear();
                ((StreamWrapper) streamVariable.getValue()).clear();
                stream = null;
                streamVariable = null;
            }

            // Probe channels are disconnected before the comms session stops.
            disconnectVCMMChannels();
            stopCommsSession();
            if (koerDisplay != null) {
                // The KOER display's buffer is stopped before its thread is interrupted.
                koerDisplay.stopDataBuffer();
                koerDisplay.getThread().interrupt();

            }
            // Stops the KOEO display thread too, so the tool's main thread, which waits for it,
            // ends and the tool closes.
            if (koeoDisplay != null) {
                koeoDisplay.interrupt();
            }
        }
    }

    /**
     * Disconnect the VCMM channels.
     */
    public void disconnectVCMMChannels() {
        // Only PVT mode has probe channels; a measurement error is logged and not rethrown.
        if (isPVTMode()) {
            try {
                pvtOperations.disconnectChannel();
            } catch (MeasurementException e) {
                LOG.error("Measurement error in disconnecting channel", e);
            }
        }
    }

    /**
     * Method to convert device value to user units.
     *
     * @param initialValue ,value as given by device
     * @param signal Signal MDX object
     * @return the double
     */
    public double convertToUserUnits(final double initialValue, final Signal signal) {
        // Converts to user units, then rounds by formatting with the signal's precision and
        // parsing back; for example 12.3456 with precision 2 is formatted as 12.35 and parsed to
        // 12.35.
        double convertedDoubleVal = convertValueMdxToUserUnits(signal, initialValue);
        LOG.trace("Value is ," + initialValue);
        final int precisionValue = getDisplayPrecision(signal);
        final String formatSpec = "%." + precisionValue + "f";

        try {
            final NumberFormat nf = NumberFormat.getInstance();
            // String.format and NumberFormat.getInstance both use the default format locale, so
            // the decimal separator matches; on a parse error the unrounded value is returned.
            convertedDoubleVal = nf.parse(String.format(formatSpec, convertedDoubleVal)).doubleValue();
            LOG.trace(" Converted value is " + convertedDoubleVal);

        } catch (ParseException ex) {
            LOG.error("convertToUserUnits failed", ex);
        }
        return convertedDoubleVal;

    }

    /**
     * Method to convert device value to user units.
     *
     * @param signal Signal MDX object
     * @param value the value to convert
     */
    private double convertValueMdxToUserUnits(final Signal signal, final double value) {

        try {
            // Without an application the value is returned unchanged, so the caller still gets a
            // number, in device units.
            final UnitsConverter unitsConverter = new UnitsConverter(signal, getComplexToolApplication()
                    .getApplication());
            return unitsConverter.convertValueMdxToUserUnits(value, true);
        } catch (ComplexToolException e) {
            LOG.error("" + e);
            LOG.error("No application found, return from conversion of user units");
            return value;
        }
    }

    /**
     * Gets the display precision of the signal from the mml, 1 if not set.
     *
     * @param signal - the Signal form which the precision should be found.
     */
    private int getDisplayPrecision(final Signal signal) {
        final int defVal = 1;
        final String param = CommonParamUtils.getSignalParameter(signal, "DATALOGGER_DISPLAY_PRECISION");

        // Without the parameter the precision is 1; any other text must be an integer, or parseInt
        // throws NumberFormatException.
        return param.isEmpty() ? defVal : Integer.parseInt(param);
    }

    /**
     * Checks for ignition state and returns a boolean ( control path) based on input from keystatemanager.
     *
     * @return flag
     */
    public boolean isEngineRunning() {
        // The OTA flag is read before the new ignition request, so it reflects earlier requests;
        // keyStateManager must already exist here.
        final boolean isOtaNegResponse = keyStateManager.isOtaNegResponse();

        boolean ignitionState = false;
        // Hybrid vehicles loop until running is reported or exit is clicked; others make a single
        // ENGINE_RUNNING request.
        if (isHybridMode()) {
            ignitionState = handleHybridMode(isOtaNegResponse);
        } else {
            // non-hybrid
            ignitionState = getkeyStateManager().ignitionStateRequest("ENGINE_RUNNING");
            // Exit on the key-state popup released the baton: the tool ends there, as it does on
            // an OTA negative response.
            if (!ignitionState && (isOtaNegResponse || ApplicationUtil.getGNumFromBaton().isEmpty())) {
                // The flag is cleared and the application stopped, and false tells the caller not
                // to continue.
                keyStateManager.setOtaNegResponse(false);
                getComplexToolApplication().stopAll();
                return false;
            }
        }
        return ignitionState;
    }

    private boolean handleHybridMode(boolean isOtaNegResponse) {
        // Repeats the HYBRID_KOER request until it reports true; an exit click breaks out with
        // ignitionState still false.
        boolean ignitionState = false;
        try {
            do {
                LOG.info("ignitionStateRequest: HYBRID_KOER...");
                ignitionState = getkeyStateManager().ignitionStateRequest("HYBRID_KOER");
                if (getkeyStateManager().isExitButtonClicked()) {
                    handleExitButtonClicked(isOtaNegResponse);
                    break;
                }
            } while (!ignitionState);
            // Runs after the loop whichever way it ended; its failure is only logged.
            startTesterPresent();
        } catch (FdtCommsException e) {
            LOG.error("startTesterPresent failed", e);
        }
        return ignitionState;
    }

    private void handleExitButtonClicked(boolean isOtaNegResponse) {

        // Receives the OTA flag as read before the loop; it clears that flag if set, resets the
        // exit flag for later checks and stops the application.
        if (isOtaNegResponse) {
            keyStateManager.setOtaNegResponse(false);
        }
        getkeyStateManager().setExitButtonClicked(false);
        getComplexToolApplication().stopAll();
    }

    /**
     * Refresh is to start the hookup screen for RETEST button based upon the last pressed button KOEO/KOER.
     */
    public void refresh() {
        try {
            // Signals are re-added first; a failure is only logged and the retest choice still
            // runs.
            processModule();
        } catch (ComplexToolException e) {
            LOG.error("refresh " + e);
        }
        final String value = getkeyStateManager().getCurrentIgnitionState();
        final int rpmVal = getkeyStateManager().getRpm();
        // An OTA negative response only sets the flag and returns, leaving later ignition checks
        // to act on it.
        if (value.equals("OTA_NEGATIVE_RESPONSE")) {
            LOG.info("Keystate rpm Negative Response: ");
            getkeyStateManager().setOtaNegResponse(true);
            return;
        } else {
            // A reading of exactly -400 starts neither retest; above 5 rpm KOER is retested, so
            // 800 goes to retestKOERTest while 0 or 5 goes to retestKOEOTest.
            if (rpmVal != -400) {
                if (rpmVal > 5) {
                    retestKOERTest();
                } else {
                    retestKOEOTest();
                }
            }
        }

    }

    /**
     * Create the session based on supported transmission modes.
     *
     * @param transmissionModes is a Map containing the {@link TransmissionModeSupported} for the selected modules.
     * @throws FdtCommsException Thrown if there is an exception during the interaction with the FDT Comms Service.
     */
    public void createSession(final Map<Module, TransmissionModeSupported> transmissionModes) throws FdtCommsException {

        // PVT mode builds a session that also carries the PVT probe signal, with a 1 s time value
        // and buffer size 1000; other modes use 5 s and the buffer size from the ini file.
        if (isPVTMode()) {
            final int streamBufferSize = 1000;
            final List<MMSignal> pvtSignal = new ArrayList<MMSignal>();
            pvtSignal.add(signalProvider.getPvtSignal());
            session = getCommsService().createSession(getSingleRateSignals(), getRapidRatePackets(),
                    new Time(1, TimeUnit.SECONDS), streamBufferSize, transmissionModes, false, pvtSignal);
            final ActiveConfiguration activeConfiguration = session.getConfiguration();
            // The probe settings below apply only when the configuration is the concrete
            // ActiveConfigurationImpl, whose measurement signal list they change.
            if (activeConfiguration instanceof ActiveConfigurationImpl) {

                final int samplingRating = 50;
                // A 2 s capture time and a 100 µs FPGA sample period are set for the whole
                // configuration.
                activeConfiguration.setMeasurementCaptureTime(NumberQuantity.of(2, TimeUnits.Time_s));
                activeConfiguration.getVCMMSettings().setFpgaSamplePeriod(NumberQuantity.of(100, TimeUnits.Time_us));
                final ActiveConfigurationImpl activeCon = (ActiveConfigurationImpl) activeConfiguration;
                for (MeasurementSignal measurementSignal : activeCon.getMeasurementSignalList()) {
                    // Every measurement signal gets the same settings: an IO control pair with
                    // average acquire mode, max-only min/max type, display timing on, and 50 ms
                    // live and sample periods.
                    measurementSignal.getChannelConfig().addIoCtlPair(1610616841,
                            JMmApiConstants.MM_API_IOCTL_TYPE.MM_IOCTL_ENUM, JMmApiConstants.ACQUIRE_MODE.MM_AVERAGE);
                    measurementSignal.getChannelConfig().setMinMaxType(VcmmMinMaxType.MAX_ONLY);
                    measurementSignal.getChannelConfig().setDisplayTimingEnabled(true);
                    measurementSignal.getChannelConfig().setLiveSamplePeriod(NumberQuantity.of(50, TimeUnits.Time_ms));
                    measurementSignal.getChannelConfig().setSamplePeriod(NumberQuantity.of(50, TimeUnits.Time_ms));
                    // A handle of zero from pvtOperations is passed as null, so the channel gets
                    // no preset handle.
                    final int channelHandler = pvtOperations.getChannelHandler();
                    measurementSignal.getChannelConfig()
                            .setChannelHandle(channelHandler != 0 ? channelHandler : null);
                }
            }

        } else {
            session = getCommsService().createSession(getSingleRateSignals(), getRapidRatePackets(),
                    new Time(5, TimeUnit.SECONDS), this.getSteamBufferSizeFromIniFile(), transmissionModes);

        }

    }

    /**
     * Initially true to support either T adapter or Plug in support.
     *
     * @return boolean which mode is supported.
     */
    public boolean isPVTMode() {
        // Reports the mode set by pvtSupportCheck, true before that check runs.
        return pvtMode;
    }

    /**
     * To check if the app is hybrid supported or gas.
     *
     * @return boolean hybrid or lean
     */
    public boolean isHybridMode() {
        return hybridMode;
    }

    /**
     * To get the number of cylinders.
     *
     * @return int number of cylinders
     */
    public int getNumberOfCylinders() {
        final Module module = getModule();
        // Counts the comma-separated entries in FIRING_ORDER, so 1,3,4,2 gives 4 cylinders.
        final String firingOrder = CommonParamUtils.getModuleParameter(module, "FIRING_ORDER");
        return firingOrder.split(",").length;

    }

    /**
     * Saves the supplied module controller.
     *
     * @param moduleController - module controller instance to be save
     *            to be called during tool startup.
     */
    public void setModuleController(final ModuleController moduleController) {
        // Called by the PVT start flow; the stored controller is what requestModuleController
        // returns.
        this.moduleController = moduleController;
    }

    /**
     * Returns true only when the ignition request passes and the BATTERY_CHARGE precondition
     * holds; hybrid mode repeats HYBRID_KOE0 until it passes and returns false on an exit click or
     * an OTA negative response, while other vehicles make one KOEO request.
     */
    public boolean checkIgnitionAndBattery() {
        boolean ignitionState;

        if (hybridMode) {
            LOG.info("Checking KOEO in hybrid mode");
            AuthorLogUtil.createAuthorLogInfo(getApplication(), "Checking KOEO in hybrid mode");
            do {
                LOG.info("ignitionStateRequest: HYBRID_KOE0...");
                AuthorLogUtil
                .createAuthorLogInfo(getApplication(), "ignitionStateRequest: HYBRID_KOE0...");
                ignitionState = getkeyStateManager().ignitionStateRequest("HYBRID_KOE0");

                if (getkeyStateManager().isExitButtonClicked()) {
                    getkeyStateManager().setExitButtonClicked(false);
                    return false;
                }
                // In hybrid mode an OTA negative response stops the application and returns false
                // even if ignition passed.
                final boolean isOtaNegResponse = keyStateManager.isOtaNegResponse();
                if (isOtaNegResponse) {
                    keyStateManager.setOtaNegResponse(false);
                    getComplexToolApplication().stopApplication();
                    return false;
                }
            } while (!ignitionState);

        } else {
            LOG.info("Checking KOEO in gas mode");
            AuthorLogUtil.createAuthorLogInfo(getApplication(), "Checking KOEO in gas mode");
            AuthorLogUtil.createAuthorLogInfo(getApplication(), "ignitionStateRequest: KOE0");
            ignitionState = getkeyStateManager().ignitionStateRequest("KOEO");
            final boolean isOtaNegResponse = keyStateManager.isOtaNegResponse();
            // In gas mode the application stops only when ignition fails with an OTA negative
            // response; a plain failure returns false and leaves the choice to the caller.
            if (!ignitionState && isOtaNegResponse) {
                keyStateManager.setOtaNegResponse(false);
                getComplexToolApplication().stopApplication();
                return false;
            }
        }
        // The battery check is skipped whenever ignition failed, by && short-circuit.
        return ignitionState && getCheckStatus().preCondtionsStateRequest("BATTERY_CHARGE");

    }

    /**
     * Registers listener for the error handling.
     */
    private void registerProbeListener() {
        // On a probe error, retry rebuilds the run through refresh and declining goes through
        // cancelHandler.
        pvtOperations.registerErrorHandler(new ProbeReconnectHandler() {

            @Override
            public void handleReconnect(final boolean retry) {
                handlePvtReconnect(retry);

            }

        });
    }

    /**
     * Enter extended diagnostic session.
     *
     * @throws FdtCommsException the fdt comms exception
     */
    public void enterExtendedDiagnosticSession() throws FdtCommsException {
        // Looks up a controller by address instead of using the moduleController field, and does
        // not store it.
        final ModuleController moduleController = getModuleController(getModuleAddress());
        moduleController.enterDiagnosticSession(SessionName.EXTENDED, false);
        LOG.trace("Session on Extended Diagnostic mode");
    }

    /**
     * Handles pvt reconnect on try again.
     *
     * @param retry the retry
     */
    private void handlePvtReconnect(final boolean retry) {
        if (retry)
            refresh();
        else
            cancelHandler();

    }

    /**
     * This method will be called from the popup when exception occurs.
     *
     * @param lastException last fdt comms exception that was caught
     * @return true, if successful
     */
    public boolean sendLPFTCommsResetPopupCommandToApplication(final Exception lastException) {
        // Saves the exception on the application, then handles the loss: PVT mode goes through
        // handleCommsLossPVT, whose result is not used; otherwise CANCEL runs cancelHandler and
        // returns true and any other answer runs refresh. Every other path returns false,
        // including a null application.
        final HmiComplexToolApplication hmiComplexApp = getComplexToolApplication();
        if (hmiComplexApp != null) {
            hmiComplexApp.saveLastException(lastException);
            if (isPVTMode()) {
                handleCommsLossPVT();
            } else {
                final DeviceHandlingResponse deviceHandlingResponse = handleDeviceLoss(lastException);
                if (deviceHandlingResponse == DeviceHandlingResponse.CANCEL) {
                    cancelHandler();
                    return true;
                } else {
                    refresh();
                }
            }
        }
        return false;
    }

    /**
     * This method handles the device comms loss in case of PVT support.
     */
    private boolean handleCommsLossPVT() {

        // With a saved exception, both answers clear it, reset comms and the probe, then cancel or
        // refresh; the non-cancel path returns the connection information result. With no saved
        // exception it returns true and does nothing.
        final HmiComplexToolApplication hmiComplexApp = getComplexToolApplication();
        if (hmiComplexApp != null) {
            if (hmiComplexApp.getLastException() != null) {
                final DeviceHandlingResponse deviceHandlingResponse = handleDeviceLossDL(hmiComplexApp.getLastException());
                if (deviceHandlingResponse == DeviceHandlingResponse.CANCEL) {
                    hmiComplexApp.saveLastException(null);
                    resetCommsClean();
                    pvtOperations.reset();
                    cancelHandler();
                    return true;
                } else {
                    // The argument is evaluated before the saved exception is cleared on the next
                    // line.
                    final boolean ret = hmiComplexApp.getDeviceConnectionInformation(hmiComplexApp.getLastException() != null);
                    hmiComplexApp.saveLastException(null);
                    resetCommsClean();
                    pvtOperations.reset();
                    refresh();
                    return ret;
                }
            } else {
                return true;
            }

        }
        return false;
    }

    /**
     * Resets the necessary comms channel.
     */
    private void resetCommsClean() {

        final HmiComplexToolApplication hmiComplexApp = getComplexToolApplication();
        if (hmiComplexApp != null) {
            // Resets the connection, then deinitializes the measurement device when the
            // VcmmManager instance exists; without an application nothing is done.
            resetConnection();
            final VcmmManager vcmmManager = VcmmManager.getInstance();
            if (vcmmManager != null) {
                vcmmManager.deinitMeasurementDevice();
            }
        }

    }

    /**
     * clear channel handler API from measurement.
     */
    public void clearChannelHandler() {
        // Delegates to pvtOperations; stopKOEOTest, stopKOERTest and the stop paths call it after
        // stopping comms.
        pvtOperations.clearChannelHandler();
    }

    /**
     * Used for determining whether the tool exit is requested/finished..
     *
     * @return Returns true if the tool exit is requested.
     */
    public boolean isToolExit() {
        return toolExit;
    }

    /**
     * Sets the tool exit flag. This is used to determine whether the tool exit is requested.
     *
     * @param toolExit flag to know if the tool exit is requested.
     */
    public void setToolExit(final boolean toolExit) {
        this.toolExit = toolExit;
    }

    /**
     * Registers the LPFT tool as a listener with the Baton Manager.
     */
    private void registerToolChangeListener() {
        try {
            final CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
            if (cmdInvoker != null) {
                cmdInvoker.invoke(new RegisterToolChangeListener(this));
            }
        } catch (final CommandInvokerException ex) {
            LOG.error("Failed to call RegisterToolChangeListener!", ex);
        }
    }

    /**
     * DeRegisters the LPFT tool as a listener with the Baton Manager.
     */
    private void deregisterToolChangeListener() {
        try {
            final CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
            if (cmdInvoker != null) {
                cmdInvoker.invoke(new DeregisterToolChangeListener(this));
            }
        } catch (final CommandInvokerException ex) {
            LOG.error("Failed to call DeregisterToolChangeListener!", ex);
        }
    }

    /**
     * This method shall be called by Host application to notify listeners to clean up the resource.
     *
     * @param strTool the str tool
     */
    public void toolReleaseResourceNotification(final String strTool) {

        // Acts only for this tool's own id, compared ignoring case.
        if (strTool.compareToIgnoreCase("G1828988") == 0) {

            LOG.info("Calling global clean up for :" + strTool);

            final ToolApplicationBatonListener applicationBatonListener = ToolApplicationBatonListener
                    .getInstance(getApplication().getProcUid());
            // Cleanup runs only if the baton can be acquired; each tab is then re-announced to the
            // view, comms stop in real mode and the lock is marked free.
            if (applicationBatonListener.acquireApplicationBaton()) {

                final Tool tool = ToolboxUtils.getToolfromProcUid(strTool);
                if (tool != null) {

                    // tabChanged is called for every tab, not just the selected one.
                    final TabBar tabBar = LPFuelTestApplicationView.getSingleton().getTabBar();
                    for (final TabItem tabItem : tabBar.getTabItems()) {
                        LPFuelTestApplicationView.getSingleton().tabChanged(tabItem, tabBar);
                    }
                }
                if (!Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION))) {
                    stopCommsSession();
                }
                applicationBatonListener.setLockFreeStatus(true);
                LOG.info("Successfully cleaned resources for the tool " + strTool);
            }

        }
    }

    /**
     * Reacts only to notifications for this tool: if it already owns the baton, comms restart and
     * retest is enabled when the KOEO tab is selected; otherwise the baton is acquired, then fake
     * mode reruns the selected tab's retest and real mode restarts comms, refreshes units and
     * enables retest.
     */
    @Override
    public void toolChangeNotification(final String strTool) {
        // Checking for the tool id G1828988 LowPressureFuelTest
        if (strTool.compareToIgnoreCase("G1828988") == 0) {
            final CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
            final BatonOwner batonOwner = cmdInvoker.invoke(new GetBatonOwner());
            if (batonOwner != null && batonOwner.getApplication() != null
                    && batonOwner.getApplication().getProcUid().equalsIgnoreCase("G1828988")) {
                final TabBar tabBar = LPFuelTestApplicationView.getSingleton().getTabBar();
                for (final TabItem tabItem : tabBar.getTabItems()) {
                    // Exceptions from starting comms are caught for each tab, so the loop finishes
                    // and the method returns.
                    if (tabItem != null && tabItem.isSelected() && tabItem.getTabId().equals("LPFT_KOEO_TAB")) {
                        try {
                            startCommsSession();
                            enableRetestButton();
                        } catch (Exception e) {
                            LOG.error("Exception is", e);
                        }
                    }
                }
                return;
            }

            final ToolApplicationBatonListener applicationBatonListener = ToolApplicationBatonListener
                    .getInstance(getApplication().getProcUid());
            // If the baton cannot be acquired, the listener is marked lock-free and handling ends.
            if (!BatonManager.acquireApplicationBaton(getApplication(), false, applicationBatonListener)) {
                AuthorLogUtil.createAuthorLogInfo(getApplication(), "Baton has been released for application "
                        + strTool);
                applicationBatonListener.setLockFreeStatus(true);
                return;
            }

            // In fake mode the selected KOEO or KOER tab is retested instead of restarting comms,
            // and the lock state is left as it is.
            if (Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION))) {
                final TabBar tabBar = LPFuelTestApplicationView.getSingleton().getTabBar();
                for (final TabItem tabItem : tabBar.getTabItems()) {
                    if (tabItem != null && tabItem.isSelected() && tabItem.getTabId().equals("LPFT_KOEO_TAB")) {
                        retestKOEOTest();
                    }

                    if (tabItem != null && tabItem.isSelected() && tabItem.getTabId().equals("LPFT_KOER_TAB")) {
                        retestKOERTest();
                    }
                }
                return;
            }
            startCommsSession();
            AuthorLogUtil.createAuthorLogInfo(getApplication(), "Baton has been acquired for application " + strTool);
            // In real mode the listener is marked as holding the lock once comms have restarted.
            applicationBatonListener.setLockFreeStatus(false);
            // The unit change notification runs only when the view reports unit change enabled.
            if (LPFuelTestApplicationView.getSingleton().isUnitChangeEnabled()) {
                LPFuelTestApplicationView.getSingleton().unitChangeNotification();
            }
            enableRetestButton();

        }
        LOG.debug("Tool change notification received.");
    }

    /**
     * Enables retest button when comms is established after releasing the baton.
     */
    private void enableRetestButton() {
        // Sends KOEOTestCompleteCommand when an invoker exists; an invoke failure is only logged.
        final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            try {
                commandInvoker.invoke(new KOEOTestCompleteCommand());
            } catch (final CommandInvokerException ex) {
                LOG.error("KOEOTestCompleteCommand failed", ex);
            }
        }
    }

    /**
     * Re-announces every tab to the view and marks the baton listener lock-free; no comms are
     * stopped here.
     */
    @Override
    public void stopServiceReq() {
        final ToolApplicationBatonListener applicationBatonListener = ToolApplicationBatonListener
                .getInstance(getApplication().getProcUid());
        final TabBar tabBar = LPFuelTestApplicationView.getSingleton().getTabBar();
        for (final TabItem tabItem : tabBar.getTabItems()) {
            LPFuelTestApplicationView.getSingleton().tabChanged(tabItem, tabBar);
        }

        applicationBatonListener.setLockFreeStatus(true);

    }

    /**
     * Use to register webservice to Release focus receiver.
     */
    public void registerNonAppReleaseFocusCommandReceiver() {
        LOG.debug("Register NonAppReleaseFocusCommandReceiver...");
        final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            // Registers this object itself for release-focus commands.
            commandInvoker.registerReceiver(NonAppReleaseFocusCommandReceiver.class, this);
        }
    }

    /**
     * Use to deregister webservice to Release focus receiver.
     */
    public void deregisterNonAppReleaseFocusCommandReceiver() {
        LOG.debug("UnRegister NonAppReleaseFocusCommandReceiver...");
        final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            commandInvoker.deregisterReceiver(NonAppReleaseFocusCommandReceiver.class);
        }
        // Like the other deregister methods, it also stops comms in real mode.
        if (!Common.checkFakeConnection()) {
            stopCommsSession();
        }

    }

    /**
     * To start services on Application startup.
     */
    public void startService() {
        // At startup, if this tool already owns the baton, it runs toolChangeNotification as if
        // notified for itself.
        final BatonOwner batonOwner = CommandHelper.getCommandInvoker().invoke(new GetBatonOwner());
        if (batonOwner != null && batonOwner.getApplication() != null
                && batonOwner.getApplication().getProcUid().equalsIgnoreCase("G1828988")) {

            toolChangeNotification("G1828988");
        }
    }

    /**
     * Method can be used to generate the author logs for the service failure.
     *
     * @param totalLineToDisplay int totalLineToDisplay
     * @param errorMessageString error
     */
    private void generateAuthorLogsForServiceFailure(final Exception exception, final int totalLineToDisplay,
            final String errorMessageString, Severity severity, ApplicationStateSubtype applicationStateSubtype) {
        // Writes three records: recent comms log lines as info, an error snapshot with a new
        // ComplexToolException, and the given exception stored as an application error with its
        // severity and subtype.
        AuthorLogUtil.createAuthorLogInfo(getApplication(),
                ApplicationUtil.extractCommsLog(totalLineToDisplay, getApplication().getProcUid()));
        AuthorLogUtil.createAuthorErrorLogSnapshot(getApplication(), errorMessageString, new ComplexToolException());
        AuthorLogUtil.storeApplicationError(getApplication(), exception, ApplicationState.APP_ERROR, severity,
                applicationStateSubtype);

    }
}
