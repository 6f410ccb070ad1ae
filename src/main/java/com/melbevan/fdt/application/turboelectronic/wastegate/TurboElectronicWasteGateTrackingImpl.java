/*
 * Runs an electronic turbo wastegate test against the powertrain module at address 0x7E0 and shows
 * pass, fail or abort rows for it. startApp registers the command receiver and shows the hookup
 * screen. startTurboWasteGateTest then picks single or twin turbo from the DIDs the module
 * answers, confirms key-on engine-off, loads converters, starts the data buffer and live display,
 * and runs park, wide-open-throttle, return and release checks in order. Each check writes a
 * ResultsRow into the shared results map and sets the shared appStop flag on failure, which later
 * checks poll. Comms failures go through checkDeviceandCableConnection, which can reset state and
 * restart the whole run via retestTurboWastegateTest.
 */
package com.melbevan.fdt.application.turboelectronic.wastegate;

import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListWrapper;
import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.services.vehicle.comms.core.data.DidValue;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.KeyedDataResponse;
import com.melbevan.fdt.application.core.Signal.GenericConverterProvider;
import com.melbevan.fdt.application.core.busyscreen.BusyScreen;
import com.melbevan.fdt.application.core.comms.CommsServicesReadPCM;
import com.melbevan.fdt.application.core.hookup.HookupPopupHelper;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.CommonParamUtils;
import com.melbevan.fdt.application.turboelectronic.wastegate.template.LiveDisplay;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.batonmanager.BatonManager;
import com.melbevan.fdt.hmi.core.batonmanager.ToolApplicationBatonListener;
import com.melbevan.fdt.hmi.core.batonmanager.command.ToolChangeListener;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.host.popups.DeviceNotConnectedPopUp;
import com.melbevan.fdt.hmi.tools.ksm.KeyStateManager;
import com.melbevan.fdt.hmi.turboelectronic.wastegate.TurboElectronicWasteGateApplicationView;
import com.melbevan.fdt.hmi.turboelectronic.wastegate.commands.PerformWasteGateCommandReceiver;
import com.melbevan.fdt.hmi.turboelectronic.wastegate.livedisplay.ResultsRow;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.Converter;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.stream.Stream;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.application.command.GetBatonOwner;
import com.melbevan.otx.services.application.model.BatonOwner;
import com.melbevan.otx.services.masterlists.mdl.MdlServiceException;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.Signal;
import com.melbevan.service.application.model.ApplicationState;
import com.melbevan.service.application.model.ApplicationStateSubtype;
import com.melbevan.service.application.model.Severity;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Receives both tool-change notifications and wastegate commands. The mutable fields below hold
 * per-run state; initializeObjects resets the run-specific ones before a retest, while the
 * converter cache, signal helper, busy screen and run counter persist across runs.
 */
public class TurboElectronicWasteGateTrackingImpl extends CommsServicesReadPCM
        implements ToolChangeListener, PerformWasteGateCommandReceiver {

    private static final Logger LOG = LoggerFactory.getLogger(TurboElectronicWasteGateTrackingImpl.class);
    /**
     * Used both to look up the module and as the target for every DID read.
     */
    private static final int PCM_NODE = 0x7E0;

    private static final double APP_RELEASE_THRESHOLD_PCT = 0.0;
    /**
     * Target for the pedal wait, and the exact value APP must keep during the 5-second hold; a
     * reading below it during the hold aborts the test.
     */
    private static final double APP_FULL_THROTTLE_THRESHOLD_PCT = 100.0;
    /**
     * A wastegate sample counts as fully closed at or below this value after rounding to two
     * decimals, so 1.004 rounds to 1.0 and counts.
     */
    private static final double WGATE_FULLY_CLOSED_THRESHOLD_PCT = 1.0;
    /**
     * A wastegate sample counts as fully open at or above this value after rounding to two
     * decimals, so 98.996 rounds to 99.0 and counts.
     */
    private static final double WGATE_FULLY_OPEN_THRESHOLD_PCT = 99;
    private static final long APP_RELEASE_WINDOW_MS = 5_000;

    /**
     * Keyed by signal id. initializeObjects does not clear it, so a converter fetched once is
     * reused by later retests.
     */
    private final Map<String, Converter<?>> converterCache = new HashMap<String, Converter<?>>();
    protected TurboWasteGateSignalImpl turboWasteGateSignal;
    /**
     * An empty list is what makes startTurboWasteGateTest probe the DIDs again; initializeObjects
     * replaces it with a new empty list for that reason.
     */
    private List<Integer> respondedDidList = new ArrayList<>();
    private ToolApplicationBatonListener applicationBatonListener = null;
    private KeyStateManager keyStateManager;
    private BusyScreen busyScreen;
    private boolean isDeviceConnected;
    /**
     * Reentry guard for checkDeviceandCableConnection: set while a device error is being handled
     * and cleared just before the retest starts.
     */
    private boolean deviceErrorHandled = false;
    /**
     * Incremented at the start of each run. A run compares its own number with this field to
     * detect that a nested retest has already run the test.
     */
    private int testRun = 0;
    /**
     * Lets other code stop the running phases, since every wait and sampling loop checks appStop.
     */
    public void setAppStop(boolean appStop) {
		this.appStop = appStop;
	}

	/**
	 * Shared stop flag. It is set by a failed check, a timeout, an exit from the key-state popup
	 * or an empty DID read. It is cleared only at the start of a run.
	 */
	private boolean appStop = false;
    /**
     * Park-position readings taken in phase 1 and compared with the final readings in phase 4.
     */
    private Double intialAposValue = 0d;
    private Double intialBposValue = 0d;
    private Stream stream;
    private TurboElectronicWasteGateDataBufferImpl turboElectronicWasteGateDataBuffer;
    private LiveDisplay liveDisplay;
    private  static final long WAIT_5_SEC = 5000;
    private  static final long WAIT_3_SEC = 3000;
    private  static final long WAIT_100_MS = 100;
    private List<Signal> respondedSignals = new LinkedList<>();
    /**
     * Insertion order is the display order. Putting an existing key again, such as a failed "Park
     * Check" followed by another, replaces the row but keeps its original position.
     */
    private Map<String, ResultsRow> results = new LinkedHashMap<>();
    /**
     * A pedal-hold span must exceed this value to pass the stuck check. It is also added into both
     * pedal timeouts.
     */
    private static final long PEDAL_MIN_TIME_MS = 4_000;
    private HookupPopupHelper hookupHelper;

    public void setStream(Stream stream) {
        this.stream = stream;
    }

    @Override
    public void initialize() {
        logAuthorLogInfo("Initialising TurboElectronicWasteGate Test");
        try {
            if (getComplexToolApplication() != null) {
                getFeedbackInstance().createEventFactory(getComplexToolApplication().getApplication());
            }
        } catch (ComplexToolException ex) {
            logAuthorErrorLogSnapshot("TurboElectronicWasteGate Test failed", ex);
        }
    }

    public void logAuthorLogInfo(String expMessage) {
        // Any failure to reach the application is logged to SLF4J instead of being thrown, so
        // callers can log from any phase.
        try {
            AuthorLogUtil.createAuthorLogInfo(getComplexToolApplication().getApplication(), expMessage);
        } catch (ComplexToolException e) {
            LOG.error("TurboElectronicWasteGate: unable to get complex tool application", e);
        }
    }

    private void registerCommandReceiver() {
        // Routes wastegate commands to this instance until stopApp deregisters it.
        CommandUtil.registerReceiver(PerformWasteGateCommandReceiver.class, this);
    }

    private void deRegisterCommandReceiver() {
        CommandUtil.deregisterReceiver(PerformWasteGateCommandReceiver.class);
    }

    public void logAuthorErrorLogSnapshot(String expMessage, Exception exp) {
        try {
            AuthorLogUtil.createAuthorErrorLogSnapshot(getComplexToolApplication().getApplication(), expMessage, exp);
        } catch (ComplexToolException e) {
            LOG.error("TurboElectronicWasteGate: unable to get complex tool application", e);
        }
    }

    @Override
    public void startApp() {
        LOG.info("TurboElectronicWasteGate Test app started");
        registerCommandReceiver();
        if (showHookupScreen()) {
            startTest();
        }
    }

    private void startTest() {
    	TurboElectronicWasteGateApplicationView.getSingleton().showTestScreen();
        startTurboWasteGateTest();
    }

    private HookupPopupHelper getHookupHelper() {
        // Created lazily, once, and reused by every retest.
        if (hookupHelper == null) {
            hookupHelper = new HookupPopupHelper(this, "TURBO_WASTEGATE_INSTRUCTIONS");
        }
        return hookupHelper;
    }

    private boolean showHookupScreen() {
        // The continue button is hidden; the helper's boolean result decides whether the test
        // runs.
        List<String> screen = new ArrayList<String>();
        screen.add("G2544109");
        getHookupHelper().setHideContinue(true);
        return getHookupHelper().showHookupOrPopupScreen(screen, false, "G2534232-TurboWasteGateInstructionScreen");
    }


    private void startTurboWasteGateTest() {
    	// appStop is reset here, not in initializeObjects, so a retest clears any stop left by the
    	// failed run. The run number is captured before any step that can trigger a nested retest.
    	appStop = false;
    	final int run = ++testRun;
        // The signal helper and busy screen are created once and kept across retests.
        if (null == turboWasteGateSignal) {
            turboWasteGateSignal = new TurboWasteGateSignalImpl(this);
        }
        if (null == busyScreen) {
            busyScreen = new BusyScreen(getComplexToolApplication());
        }

        busyScreen.showBusyScreen("Turbo Wastegate Test", "checking turbo type");

        // pcmModule feeds the EWG_* parameter lookups used by every check; a null module from
        // getModule is passed through as is.
        pcmModule = getModule(PCM_NODE);
        TurboType turboType = detectTurboType(PCM_NODE);
        LOG.info("turboType : {}", turboType);
        // A retest started during setup has already run the whole test.
        if (run != testRun) {
            return;
        }


        // Under a fake connection the key-state check is skipped, so simulated runs never show the
        // KOEO popup.
        if(!Common.checkFakeConnection()){
        	checkKOEO();
        }   
        if (appStop) {
            closeBusyScreen();
            return;
        }

        // Only a first run or a run after initializeObjects probes the DIDs. respondedSignals is
        // derived from whatever DIDs answered, and converters are loaded for that same set.
        if (respondedDidList.isEmpty()) {
            performDidCheckBeforeToolLaunch(turboType);
            respondedSignals = turboWasteGateSignal.getRespondedSignalList(respondedDidList);
         // load converters
            loadConverters();
        }
        // The DID check can call checkDeviceandCableConnection, which restarts the test; this
        // second check stops the outer run from repeating the phases.
        if (run != testRun) {
            return;
        }

        try {
        	// The data buffer opens a comms session only on a real connection; the simulated path
        	// never reads from it.
        	if(turboElectronicWasteGateDataBuffer == null) {
        		turboElectronicWasteGateDataBuffer = new TurboElectronicWasteGateDataBufferImpl(this, respondedSignals, turboWasteGateSignal);
        		if(!Common.checkFakeConnection()){        			
        			turboElectronicWasteGateDataBuffer.createSession();
        		}        		
        	}

        	if (liveDisplay == null) {
        		liveDisplay = new LiveDisplay(this, respondedSignals, stream);
        		liveDisplay.showScreen();
        	}

        	// The phases must run in this order. Each later phase returns at once when appStop is
        	// already set. The buffers are paused only after all phases have returned.
        	if(!Common.checkFakeConnection()){
        		checkParkPosition(turboType, respondedSignals);
        		performWideOpenThrottle(respondedSignals, turboType);
        		performPhase3(respondedSignals, turboType);
        		TurboElectronicWasteGateApplicationView.getSingleton().getLiveDisplayScreen().pauseDataBuffer();
                turboElectronicWasteGateDataBuffer.pauseDataBuffer();
        	} else {
        		// Simulated runs wait 5 seconds with a countdown and then fill fixed rows, so the
        		// screens can be exercised without a vehicle.
        		waitWithProgress("performing turbo wastegate test", WAIT_5_SEC);
        		populateSimulatedValues();
        	}

        	// appStop still false means every phase passed. Any stop instead produces the FAILED
        	// page with a generic fail row added if none exists.
        	if (!appStop) {
                closeBusyScreen();
                TurboElectronicWasteGateApplicationView.getSingleton().updateResult(this.results, "PASSED");
                stopCommsSession();
            } else {
                showResultsPage();
            }

		} catch (FdtCommsException ex) {
			LOG.error("Comms Exception Checking Device Connection", ex);
			checkDeviceandCableConnection();
		} catch (InterruptedException e) {
	    	// On interruption the live display and buffer are torn down, the session is stopped,
	    	// and the fields are cleared before a full retest.
	    	LOG.error("Failed to Start app", e);
	    	appStop=true;
	    	if(null != TurboElectronicWasteGateApplicationView.getSingleton().getLiveDisplayScreen()) {
				TurboElectronicWasteGateApplicationView.getSingleton().getLiveDisplayScreen().stop();
    		}
    		if(null != turboElectronicWasteGateDataBuffer) {
    			turboElectronicWasteGateDataBuffer.pauseDataBuffer();
    			stopCommsSession();
    		}
    		liveDisplay = null;
    		turboElectronicWasteGateDataBuffer = null;
			retestTurboWastegateTest();
		}
        // Blocks until the live display's thread finishes, so this method returns only after the
        // display ends.
        if (liveDisplay != null) {
            liveDisplay.waitForThread();
        }
    }
    
    private TurboType detectTurboType(int moduleAddress) {
    	// A fake connection always yields twin turbo, so simulated runs use the two-wastegate
    	// layout.
    	if(Common.checkFakeConnection()){
    		return TurboType.TWIN_TURBO;
    	}
        final List<Integer> allDids = TurboWasteGateSignalImpl.getDids();
        final Set<Integer> supportedDids = querySupportedDids(allDids, moduleAddress);
        boolean hasApp   = supportedDids.contains(TurboWasteGateSignalImpl.DID_APP);                                      
        boolean hasWgateA = supportedDids.contains(TurboWasteGateSignalImpl.DID_WGATE_A_POS) && supportedDids.contains(TurboWasteGateSignalImpl.DID_WGATE_A_V);    
        boolean hasWgateB = supportedDids.contains(TurboWasteGateSignalImpl.DID_WGATE_B_POS) && supportedDids.contains(TurboWasteGateSignalImpl.DID_WGATE_B_V);    
        // Twin needs APP plus both position and voltage DIDs for A and B. For example, answers for
        // APP, A_POS, A_V and B_POS without B_V give single turbo, as does an empty set after a
        // failed query.
        if (hasApp && hasWgateA && hasWgateB) {
            return TurboType.TWIN_TURBO;
        } else {
            return TurboType.SINGLE_TURBO;
        }
    }

    public void checkKOEO() {
        boolean isPopUpShownPersists;
        // A confirmed popup repeats the state check, so this returns only once the state reads
        // KOEO or the user exits. Exit sets appStop and stops all applications.
        do {
            LOG.info("Verifying the engine state to check if its KOEO");
            isPopUpShownPersists = true;
            // Any ignition state other than the literal "KOEO" shows the key-state popup; a false
            // return from it is treated as the user choosing Exit.
            if (!getKsmService().getCurrentIgnitionState().equals("KOEO")) {
                LOG.info("State is not KOEO");
                if (!getKsmService().showKeyStatePopup("KOEO")) {
                    LOG.info("User Clicked on Exit");
                    isPopUpShownPersists = false;
                    appStop = true;
                    getComplexToolApplication().stopAll();
                }
            } else {
                LOG.info("State is KOEO");
                isPopUpShownPersists = false;
            }
        } while (isPopUpShownPersists == true);
    } 

    @SuppressFBWarnings(value = { "UC_USELESS_OBJECT" })
    private void performDidCheckBeforeToolLaunch(TurboType turbotype) {
    	List<Integer> didList;
    	if(turbotype == TurboType.TWIN_TURBO) {
    		 didList = Arrays.asList(new Integer[] {TurboWasteGateSignalImpl.DID_APP, TurboWasteGateSignalImpl.DID_WGATE_A_POS, TurboWasteGateSignalImpl.DID_WGATE_B_POS, TurboWasteGateSignalImpl.DID_WGATE_A_V, TurboWasteGateSignalImpl.DID_WGATE_B_V });
    	}else {
    	 didList = Arrays.asList(new Integer[] {TurboWasteGateSignalImpl.DID_APP, TurboWasteGateSignalImpl.DID_WGATE_A_POS, TurboWasteGateSignalImpl.DID_WGATE_A_V });
    	}
       
        List<Integer> negativeDidList = new ArrayList<>();
        try {
        	if(Common.checkVciDeviceConnection()){     	
        		if(!Common.checkFakeConnection()){
        			moduleController = getModuleController(PCM_NODE);
        			List<KeyedDataResponse<Did, DidValue>> readDataIDs = moduleController.readMultiDidDataByIdentifier(didList);
        			// An empty reply means the module answered nothing. All requested DIDs are
        			// treated as negative, the run is stopped, and the device check runs.
        			if (readDataIDs.isEmpty()) {
        				negativeDidList.addAll(didList);
        				appStop = true;
        				checkDeviceandCableConnection();
        			} else {
        				for (KeyedDataResponse<Did, DidValue> response : readDataIDs) {
        					setRespondedDidList(response, didList);
        				}
               	}                
                } else { 
                	respondedDidList.addAll(didList);
                }
        	} else {
        		respondedDidList.addAll(didList);
        	}
        } catch (FdtCommsException e1) {
            LOG.error("Error creating moduleController-PCM Pid Ping",e1);
            checkDeviceandCableConnection();
            logAuthorErrorLogSnapshot("Error creating moduleController-PCM Pid Ping",e1);
        }
    }

    public void loadConverters() {
        // The initial capacity only sizes the list. Signals whose converter cannot be fetched are
        // skipped, so the final list can be shorter than the responded signal list.
        final ListWrapper<Converter<?>> converterList = new ListWrapper<Converter<?>>(new ArrayList<Converter<?>>(
                respondedDidList.size()));
        for (final Signal signal : turboWasteGateSignal.getRespondedSignalList(respondedDidList)) {
            // A cache hit avoids another MDL lookup for a signal already seen in an earlier run.
            if (converterCache.get(signal.getSignalId()) != null) {
                LOG.debug("Loading converter from cache {}", signal.getSignalId());
                converterList.add(converterCache.get(signal.getSignalId()));
                continue;
            }
            try {
                final Converter<?> converter = GenericConverterProvider.getConverter(signal, getApplication());
                converterList.add(converter);
                converterCache.put(signal.getSignalId(), converter);
            } catch (MdlServiceException me) {
                LOG.error(me.getMessage(), me);
                AuthorLogUtil.createAuthorErrorLogSnapshot(getApplication(),
                        "Cannot retrieve converter form MDL2 for : " + signal.getSignalId(), me);

                AuthorLogUtil.storeApplicationError(getApplication(), me, ApplicationState.DATA_ERROR, Severity.MEDIUM,
                        ApplicationStateSubtype.MDL2);
            } catch (Exception e) {
                LOG.error(e.getMessage(), e);
                checkDeviceandCableConnection();
                logAuthorErrorLogSnapshot(e.getMessage(),e);
            }
        }
        // Hands the collected converters to the base class.
        this.setConvertersListWrapper(converterList);
    }

    private void checkParkPosition(TurboType turboType, List<Signal> respondedSignals) throws FdtCommsException, InterruptedException {
    	LOG.info("---- Phase 1 ----");
    	// Waits 5 seconds first, then samples every 100 ms for 3 seconds. Each sample overwrites
    	// the initial position fields, so the values reported and kept for phase 4 are the last
    	// readings in the window.
    	waitWithProgress("Initializing", WAIT_5_SEC);
    	busyScreen.updateBusyScreen("Checking park position", "");
        long startTime = System.currentTimeMillis();
        while ((System.currentTimeMillis() - startTime) < WAIT_3_SEC && !appStop) {
        	checkPCTvalues(respondedSignals, turboType);
            sleepSafe(WAIT_100_MS);
        }
        LOG.info("WGATE A POS  {}  and  B POS value ={}", intialAposValue, intialBposValue);
        // A pass row is written only if no sample fell outside the park range. An out-of-range
        // sample sets appStop, which also ends the sampling loop early.
        if (!appStop) {
        	ResultsRow parkCheckResult = new ResultsRow(Translator.getMessage("ewg.park.check.a")+ ":" + String.format("%.2f",intialAposValue)+"%", Translator.getMessage("ewg.pass"), Translator.getMessage("ewg.park.check.description"));
			if (turboType == TurboType.TWIN_TURBO) {
				parkCheckResult.setValueB(Translator.getMessage("ewg.park.check.b") + ":"+ String.format("%.2f",intialBposValue) +"%");
			}
			results.put("Park Check", parkCheckResult);
        }
    }
    
    private void checkPCTvalues(List<Signal> respondedSignalList, TurboType turbotype) throws FdtCommsException {
    	// Park limits come from the module parameters EWG_MIN and EWG_MAX, defaulting to 30 and 35
    	// when a parameter is empty.
    	double ewgMin = !CommonParamUtils.getModuleParameter(pcmModule,"EWG_MIN").isEmpty() ?
				Double.parseDouble(CommonParamUtils.getModuleParameter(pcmModule, "EWG_MIN")) : 30.0;
		double ewgMax = !CommonParamUtils.getModuleParameter(pcmModule,"EWG_MAX").isEmpty() ?
				Double.parseDouble(CommonParamUtils.getModuleParameter(pcmModule, "EWG_MAX")) : 35.0;
		for (Signal signal : respondedSignalList) {
			if(signal == null) continue;
           // A signal matches when its name equals the DID number as an Integer.
           if (Integer.valueOf(TurboWasteGateSignalImpl.DID_WGATE_A_POS).equals(signal.getName())) {
                intialAposValue = turboElectronicWasteGateDataBuffer.readResponse(signal);
                busyScreen.updateBusyScreen("Turbo Wastegate Test:", "Checking Initial WGATE_A_POS_PCT Value");
                LOG.debug("WGATE A POS value = {}", intialAposValue); 
                // The reading is rounded to a whole number before the range test: 34.6 rounds to
                // 35 and passes, while 35.5 rounds to 36 and fails. A null reading is neither
                // checked nor failed.
                if (intialAposValue != null  &&! (((Math.round(intialAposValue) <= ewgMax) && (Math.round(intialAposValue) >= ewgMin)))) {
                	appStop = true;
                	ResultsRow parkCheckResult = new ResultsRow(Translator.getMessage("ewg.park.check.a")+ ":" + String.format("%.2f",intialAposValue)+"%", Translator.getMessage("ewg.fail"), Translator.getMessage("ewg.park.check.description"));
                	results.put("Park Check", parkCheckResult);
                }
            } else if (turbotype == TurboType.TWIN_TURBO) {
            	// B is read only for twin turbo. Its fail row also carries the current A value
            	// alongside B.
            	if (Integer.valueOf(TurboWasteGateSignalImpl.DID_WGATE_B_POS).equals(signal.getName())) {
            		intialBposValue = turboElectronicWasteGateDataBuffer.readResponse(signal);
            		busyScreen.updateBusyScreen("Turbo Wastegate Test:", "Checking Initial WGATE_B_POS_PCT Value");
            		LOG.debug("WGATE B POS value = {}",intialBposValue);
            		if ( intialBposValue != null &&! (((Math.round(intialBposValue) <= ewgMax) && (Math.round(intialBposValue) >= ewgMin)))) {
            			appStop = true;
            			ResultsRow parkCheckResult = new ResultsRow(Translator.getMessage("ewg.park.check.a")+ ":" + String.format("%.2f",intialAposValue)+"%", Translator.getMessage("ewg.fail"), Translator.getMessage("ewg.park.check.description"));
            			parkCheckResult.setValueB(Translator.getMessage("ewg.park.check.b") + ":"+ String.format("%.2f",intialBposValue) +"%");
            			results.put("Park Check", parkCheckResult);
            		}
            	}
            }
        }
    }

    
    private void performWideOpenThrottle( List<Signal> respondedSignals, TurboType turboType) throws FdtCommsException {
    	// Skipped entirely when an earlier phase already stopped the run.
    	if(appStop) return;
    	Signal appSignal = getSignal(respondedSignals, TurboWasteGateSignalImpl.DID_APP);
    	// A missing APP signal stops the run and shows results. waitForSignal then sees the null
    	// signal and records its own abort row.
    	if(appSignal == null) {
    		LOG.error("APP signal missing");
    		appStop = true;
    		showResultsPage();
    	}
    	// The pedal wait has a break time of 4000 + 5000 + 1500 = 10500 ms. waitForSignal stops
    	// 500 ms earlier, after 10000 ms without APP reaching 100.
    	waitForSignal(appSignal, APP_FULL_THROTTLE_THRESHOLD_PCT, "Please depress accelerator fully", PEDAL_MIN_TIME_MS+WAIT_5_SEC+1500);
    	// Buffered samples are cleared once the pedal is at full throttle, so the maps hold only
    	// data from the hold window. Each map is cleared while holding its own monitor, the same
    	// one the later copies use.
    	synchronized(turboElectronicWasteGateDataBuffer.getAppValues()) {
    		turboElectronicWasteGateDataBuffer.getAppValues().clear();
    	}
    	synchronized(turboElectronicWasteGateDataBuffer.getaPosValues()) {
    		turboElectronicWasteGateDataBuffer.getaPosValues().clear();
    	}
    	if (turboType == TurboType.TWIN_TURBO) {
    		synchronized(turboElectronicWasteGateDataBuffer.getbPosValues()) {
    			turboElectronicWasteGateDataBuffer.getbPosValues().clear();
    		}
    	}
        long starttime = System.currentTimeMillis();
        // During 5 seconds the loop continues only while APP reads exactly 100. Any lower reading
        // aborts with the "not held enough" row and returns before any stuck check.
        Double value = turboElectronicWasteGateDataBuffer.readResponse(appSignal);
        while(System.currentTimeMillis()- starttime < WAIT_5_SEC && !appStop && value == APP_FULL_THROTTLE_THRESHOLD_PCT) {
            long remaining = WAIT_5_SEC - (System.currentTimeMillis() - starttime);
            busyScreen.updateBusyScreen("Recording Wide Open Throttle Values", "Please wait " + remaining / 1000	+ " seconds, APP is at :" + value);
            sleepSafe(WAIT_100_MS);
            value = turboElectronicWasteGateDataBuffer.readResponse(appSignal);
            if(value < APP_FULL_THROTTLE_THRESHOLD_PCT) {
	              appStop = true;
	              results.put("Test Result", new ResultsRow(Translator.getMessage("ewg.test.result"), Translator.getMessage("ewg.abort"), Translator.getMessage("ewg.app.not.held.enough")));
	              return;
             }
          }
        Map<Long, Double> bvalues = null;
        Map<Long, Double> appvalues;
        // Each map is copied under its own lock into an insertion-ordered snapshot, so the checks
        // below work on a stable set of timestamped samples.
        synchronized(turboElectronicWasteGateDataBuffer.getAppValues()) {
        	appvalues = new LinkedHashMap<>(turboElectronicWasteGateDataBuffer.getAppValues());
        }
        Map<Long, Double> avalues;
        synchronized(turboElectronicWasteGateDataBuffer.getaPosValues()) {
        	avalues = new LinkedHashMap<>(turboElectronicWasteGateDataBuffer.getaPosValues());
        }
        if (turboType == TurboType.TWIN_TURBO) {
        	synchronized(turboElectronicWasteGateDataBuffer.getbPosValues()) {
        		bvalues = new LinkedHashMap<>(turboElectronicWasteGateDataBuffer.getbPosValues());
        	}
        }
        LOG.info("---- Phase 2 ----");
        LOG.debug("---- App Values ----");
        appvalues.forEach((k, v) -> LOG.debug("APP {} -> {}", k, v));
        LOG.debug("---- A Values ----");
        avalues.forEach((k, v) -> LOG.debug("A {} -> {}", k, v));
        if (bvalues != null) {
            LOG.debug("---- B Values ----");
            bvalues.forEach((k, v) -> LOG.debug("B {} -> {}", k, v));
        }
        long pedalIntegrityTime = 0;
        long maxAcommanded = -1;
        long maxBcommanded = -1;

        busyScreen.updateBusyScreen("Checking pedal Integrity", "");
        long pedalStartTime = 0;
        long pedalEndTime = 0;

        // The first APP sample that rounds below 100 gives a non-zero integrity time, which stops
        // the run. For example, 99.5 rounds to 100 and is still full, while 99.4 rounds to 99 and
        // counts as a drop.
        for (Map.Entry<Long, Double> entry : appvalues.entrySet()) {
        	if (Math.round(entry.getValue()) < APP_FULL_THROTTLE_THRESHOLD_PCT) {
        		pedalStartTime = avalues.keySet().iterator().next();
        		pedalEndTime = entry.getKey();
        		pedalIntegrityTime = (pedalEndTime - pedalStartTime) /1000;
        		break;
        	}
        }
        // Two or fewer A samples are also too few to judge. Both cases return without a Stuck
        // Check row, leaving showResultsPage to add the generic fail row.
        if(pedalIntegrityTime != 0 || avalues.size() <= 2) {
        	appStop = true;
        	return;
        }
        // appvalues must be non-empty here, or get() throws NoSuchElementException. The integrity
        // span runs from the first A timestamp to the last APP timestamp, with integer division by
        // 1000.
        Map.Entry <Long, Double> lastEntry = appvalues.entrySet().stream().skip(appvalues.size() - 1).findFirst().get();
        pedalIntegrityTime = (lastEntry.getKey() - avalues.keySet().iterator().next()) /1000;
        busyScreen.updateBusyScreen("Checking WGATE A POS commanded Values", "");
        // maxAcommanded is the key span from the first A sample to the first fully open one,
        // divided by 1000. For example, keys 0 and 1,500,000 give 1500. It stays -1 if A never
        // reaches 99.
        for(Map.Entry<Long, Double> entry : avalues.entrySet()) {
        	if((Math.round(entry.getValue() * 100.0) / 100.0) >= WGATE_FULLY_OPEN_THRESHOLD_PCT) {
        		LOG.info("APOS_FULL_OPEN : {}", entry.getValue());
        		long start = avalues.keySet().iterator().next();
        		long end = entry.getKey();
        		LOG.info(" maxACommanded start time {}", start);
        		LOG.info(" maxACommanded end time {}", end);
        		maxAcommanded = (end - start) /1000;
        		break;
        	}
        }
        if (turboType == TurboType.TWIN_TURBO) {
        	busyScreen.updateBusyScreen("It's TWIN turbo vehicle - Checking WGATE B POS commanded Values", "");
        	// For twin turbo, an empty B snapshot leaves maxBcommanded at -1, which fails the
        	// check below.
        	if (!bvalues.isEmpty()) {
        		for(Map.Entry<Long, Double> entry : bvalues.entrySet()) {
        			if((Math.round(entry.getValue() * 100.0) / 100.0) >= WGATE_FULLY_OPEN_THRESHOLD_PCT) {
        				LOG.info("BPOS_FULL_OPEN : {}", entry.getValue());
        				long start = bvalues.keySet().iterator().next();
        				long end = entry.getKey();
        				LOG.info(" maxBCommanded start time {}", start);
        				LOG.info(" maxBCommanded end time {}", end);
        				maxBcommanded = (end - start) /1000;                   
        				break;
        			}
        		}
        	}
        }
        // The stuck limit comes from module parameter EWG_STUCK and defaults to 2000.
        double ewgStruck = !CommonParamUtils.getModuleParameter(pcmModule,"EWG_STUCK").isEmpty() ?
				Double.parseDouble(CommonParamUtils.getModuleParameter(pcmModule, "EWG_STUCK")) : 2_000.0;

        if (turboType == TurboType.TWIN_TURBO) {
        	LOG.info("maxAcommanded :" + maxAcommanded + " , maxBcommanded :" + maxBcommanded + " , pedalIntegrityTime :" + pedalIntegrityTime +" ms");
        	// To pass, the integrity span must exceed 4000 and each commanded time must be at
        	// least 0 and below the stuck limit. For example, a span of 5000 with A at 1500 and B
        	// at 1700 passes under the default limit.
        	if (pedalIntegrityTime > PEDAL_MIN_TIME_MS  && maxAcommanded >= 0 && maxAcommanded < ewgStruck && maxBcommanded >= 0 && maxBcommanded < ewgStruck) {
        		busyScreen.updateBusyScreen("Phase 2 PASS - all checks confirmed within 5-second window", "PASSED");
        		LOG.info("Phase 2 PASS - all checks confirmed within 5-second window");
        		ResultsRow stuckCheckResult = new ResultsRow(Translator.getMessage("ewg.stuck.check.a")+ ":" + maxAcommanded+"ms", Translator.getMessage("ewg.pass"), Translator.getMessage("ewg.stuck.check.description"));
        		stuckCheckResult.setValueB(Translator.getMessage("ewg.stuck.check.b") + ":"+ maxBcommanded +"ms");
        		results.put("Stuck Check", stuckCheckResult);
        	} else {
        		appStop = true;
        		ResultsRow stuckCheckResult = new ResultsRow(Translator.getMessage("ewg.stuck.check.a")+ ":" + maxAcommanded+"ms", Translator.getMessage("ewg.fail"), Translator.getMessage("ewg.stuck.check.description"));
        		stuckCheckResult.setValueB(Translator.getMessage("ewg.stuck.check.b") + ":"+ maxBcommanded +"ms");
        		results.put("Stuck Check", stuckCheckResult);
        		return;
        	}
        } else {
        	LOG.info("maxAcommanded :" + maxAcommanded + " , pedalIntegrityTime :" + pedalIntegrityTime +" ms");
        	if (pedalIntegrityTime > PEDAL_MIN_TIME_MS  && maxAcommanded >= 0 && maxAcommanded < ewgStruck) {
        		busyScreen.updateBusyScreen("Phase 2 PASS - all checks confirmed within 5-second window", "PASSED");
        		LOG.info("Phase 2 PASS - all checks confirmed within 5-second window");
        		ResultsRow stuckCheckResult = new ResultsRow(Translator.getMessage("ewg.stuck.check.a")+ ":" + maxAcommanded+"ms", Translator.getMessage("ewg.pass"), Translator.getMessage("ewg.stuck.check.description"));
        		results.put("Stuck Check", stuckCheckResult);
        	} else {
        		appStop = true;
        		ResultsRow stuckCheckResult = new ResultsRow(Translator.getMessage("ewg.stuck.check.a")+ ":" + maxAcommanded+"ms", Translator.getMessage("ewg.fail"), Translator.getMessage("ewg.stuck.check.description"));
            	results.put("Stuck Check", stuckCheckResult);
        		return;
        	}
        }
    }

    private void performPhase3(List<Signal> respondedSignals,  TurboType turboType) throws InterruptedException, FdtCommsException {
		// Skipped when an earlier phase already stopped the run.
		if(appStop) return;
		// Unlike the other clears, this one holds the buffer object's monitor rather than the APP
		// map's own monitor.
		synchronized(turboElectronicWasteGateDataBuffer) {
			turboElectronicWasteGateDataBuffer.getAppValues().clear();
		}
		long start = System.currentTimeMillis();
		double appValue;
		long durationMs = 0;
		do {
			busyScreen.updateBusyScreen("Turbo Wastegate Test:", "Please release the accelerator pedal completely");
			// APP is found by signal id "APP". A missing signal or null reading returns -1.0,
			// which is below 100 and so ends the loop at once.
			appValue = getSignalValue(respondedSignals, "APP");
        	sleepSafe(WAIT_100_MS);
        	durationMs = System.currentTimeMillis() - start;
        	// Waits up to 4000 + 5000 + 500 = 9500 ms for the pedal to leave full throttle before
        	// aborting with the "not returned" row.
        	if(durationMs> (PEDAL_MIN_TIME_MS+WAIT_5_SEC+500)) {
        		appStop = true;
        		results.put("Test Result", new ResultsRow(Translator.getMessage("ewg.test.result"), Translator.getMessage("ewg.abort"), Translator.getMessage("ewg.app.not.returned")));
        		return;
        	}
		} while ( appValue >= APP_FULL_THROTTLE_THRESHOLD_PCT && !appStop);
		// Only a reading below 100 leads to the full-close check; an appStop set elsewhere skips
		// it.
		if (appValue < APP_FULL_THROTTLE_THRESHOLD_PCT) {
			performPhase3FullClose(turboType,  respondedSignals);		
		}
    }

    private void performPhase3FullClose(TurboType turboType, List <Signal> respondedSignals) {
    	LOG.info("Starting Phase 3 - Full Close Command");
    	long releaseATime = -1;
    	long releaseBTime = -1;
    	busyScreen.updateBusyScreen("Full Close Command & Return to Park", "");
    	// The maps are cleared again so the 5-second recording below starts at pedal release.
    	synchronized(turboElectronicWasteGateDataBuffer.getAppValues()) {
    		turboElectronicWasteGateDataBuffer.getAppValues().clear();
    	}
    	synchronized(turboElectronicWasteGateDataBuffer.getaPosValues()) {
    		turboElectronicWasteGateDataBuffer.getaPosValues().clear();
    	}
    	if (turboType == TurboType.TWIN_TURBO) {
    		synchronized(turboElectronicWasteGateDataBuffer.getbPosValues()) {
    			turboElectronicWasteGateDataBuffer.getbPosValues().clear();
    		}
    	}
    	// Ends early if appStop is set, which leaves fewer samples for the checks that follow.
    	waitWithProgress("Recording Values for Full Close Command And Return to Park", WAIT_5_SEC);
    	Map<Long, Double> bvalues = null;
		Map<Long, Double> appvalues = null;
		synchronized(turboElectronicWasteGateDataBuffer.getAppValues()) {
			appvalues = new LinkedHashMap<>(turboElectronicWasteGateDataBuffer.getAppValues());
		}
		Map<Long, Double> avalues;
		synchronized(turboElectronicWasteGateDataBuffer.getaPosValues()) {
			avalues = new LinkedHashMap<>(turboElectronicWasteGateDataBuffer.getaPosValues());
		}
		if (turboType == TurboType.TWIN_TURBO) {
			synchronized(turboElectronicWasteGateDataBuffer.getbPosValues()) {
				bvalues = new LinkedHashMap<>(turboElectronicWasteGateDataBuffer.getbPosValues());
			}
		}
		
		if (LOG.isDebugEnabled()) {
			LOG.debug("---- App Values ----");
			appvalues.forEach((key, value) -> LOG.debug("Key: " + key + ", Value: " + value));
			LOG.debug("---- A Values ----");
			avalues.forEach((key, value) -> LOG.debug("Key: " + key + ", Value: " + value));
			if (bvalues != null) {
				LOG.debug("---- B Values ----");
				bvalues.forEach((key, value) -> LOG.debug("Key: " + key + ", Value: " + value));
			}
		}
		
		// Phase-3 : When Full Throttle Released
    	// 1. APP is at 0% for at least 1 second
    	// 2. WGATE A reaches fully closed (<= 1%) within the EWG_DROP limit
    	// 3. WGATE B reaches fully closed (<= 1%) within the EWG_DROP limit
    	Optional<Map.Entry<Long, Double>> lastEntry = appvalues.entrySet().stream() 
                .filter(entry -> Double.compare(entry.getValue(), APP_FULL_THROTTLE_THRESHOLD_PCT) == 0) 
                .reduce((first, second) -> second); 
    	// Only logs the last APP sample exactly equal to 100; the result is not used further.
    	lastEntry.ifPresent(entry -> LOG.info("Last Entry -> Key: {}, Value: {}", entry.getKey(), entry.getValue())); 
    	
    	
    	long stableStart = -1;
    	long stableEnd  = -1;
    	boolean appStable = false;
    	long appZeroTime = 0; // Initialize appZeroTime
    	// Looking for app == 0% sustained for at least 1 second
    	for (Map.Entry<Long, Double> entry : appvalues.entrySet()) {
    	    // Scans for a run of consecutive samples that round to 0; any other sample resets the
    	    // run. The run is stable once (end key - start key) / 1000 reaches 1000, so the keys
    	    // must be at least 1,000,000 apart.
    	    if (Math.round(entry.getValue()) == 0) {
    	        if (stableStart == -1) stableStart = entry.getKey();
    	        stableEnd = entry.getKey();
    	        long stableDuration = (stableEnd - stableStart) / 1000; // ms
    	        if (stableDuration >= 1_000) {
    	            appStable = true;
    	            break;
    	        }
    	    } else if (!appStable) {
    	        stableStart = -1;
    	        stableEnd = -1;
    	    }
    	}
    	// The logged partial duration is the span of the last zero run seen, or 0 when none was
    	// started.
    	if (!appStable) {
    	    long partialDuration = (stableStart != -1 && stableEnd != -1)? (stableEnd - stableStart) / 1000 : 0;
    	    LOG.error("Phase 3 FAIL - APP did not stabilize at 0% for 1 second. Longest stable window: {} ms", partialDuration);
    	    appStop = true;
    	    results.put("Test Result", new ResultsRow(Translator.getMessage("ewg.test.result"), Translator.getMessage("ewg.abort"), Translator.getMessage("ewg.app.not.holding.min")));
    	    return;
    	}
    	long totalStableDuration = (stableEnd - stableStart) / 1000;
    	LOG.info("Phase 3 - APP stabilized at 0% for {} ms (required: 1000 ms)", totalStableDuration);
    	// appZeroTime is the key of the first sample rounding to 0, which may come before the
    	// stable run found above.
    	for (Map.Entry<Long, Double> entry : appvalues.entrySet()) {
    		if((Math.round(entry.getValue()) == 0)) {
    			appZeroTime = entry.getKey();
    			break;
    		}
    	}
		// releaseATime is (first closed A key - appZeroTime) / 1000. For example, 1,600,000 -
		// 1,000,000 gives 600. A close before appZeroTime gives -1, and so does no close at all.
		for(Map.Entry<Long, Double> entry : avalues.entrySet()) {
			if((Math.round(entry.getValue() * 100.0) / 100.0) <= WGATE_FULLY_CLOSED_THRESHOLD_PCT) {
				long wgateAClosedTime = entry.getKey();
				LOG.info("APOS_FULL_CLOSE : {}", entry.getValue());
			if(wgateAClosedTime >= appZeroTime) {
				releaseATime = (wgateAClosedTime - appZeroTime) / 1000;
			} else {
				LOG.warn("WGATE_A closed BEFORE pedal release - check data");
				releaseATime = -1;
			}
			break;
		}
	}
	// The return limit comes from module parameter EWG_DROP and defaults to 800.
	double ewgDrop = !CommonParamUtils.getModuleParameter(pcmModule,"EWG_DROP").isEmpty() ?
			Double.parseDouble(CommonParamUtils.getModuleParameter(pcmModule, "EWG_DROP")) : 800.0;
	if (turboType == TurboType.TWIN_TURBO && bvalues != null && !bvalues.isEmpty()) {
		for(Map.Entry<Long, Double> entry : bvalues.entrySet()) {
			if((Math.round(entry.getValue() * 100.0) / 100.0) <= WGATE_FULLY_CLOSED_THRESHOLD_PCT) {
				long wgateBClosedTime = entry.getKey();
				LOG.info("BPOS_FULL_CLOSE : {}", entry.getValue());
			if(wgateBClosedTime >= appZeroTime) {
				releaseBTime = (wgateBClosedTime - appZeroTime) / 1000;
			} else {
				LOG.warn("WGATE_B closed BEFORE pedal release - check data");
				releaseBTime = -1;			}
			break;
			}
		}
	}
	if (turboType == TurboType.TWIN_TURBO) {
		LOG.info("releaseATime: " + releaseATime  + " ms" + ", releaseBTime: " + releaseBTime + " ms");
		// The -1 sentinel fails through the <= -1 test. Otherwise each time must be strictly below
		// the limit, so 600 passes and 800 fails with the default.
		if (releaseATime <= -1 || releaseBTime <= -1 || !(releaseATime < ewgDrop) || !(releaseBTime < ewgDrop)) {
			LOG.warn("Phase 3 FAIL - eWG may be sticking or return spring weak");
			appStop = true;
			ResultsRow returnCheckResult = new ResultsRow(Translator.getMessage("ewg.return.check.a")+ ":" + releaseATime +"ms", Translator.getMessage("ewg.fail"), Translator.getMessage("ewg.return.check.description"));
			returnCheckResult.setValueB(Translator.getMessage("ewg.return.check.b") + ":"+ releaseBTime +"ms");
        	results.put("Return Check", returnCheckResult);
        	return;
		} else {
			busyScreen.updateBusyScreen("Phase 3 PASS - WGATE A & B closed within " + ewgDrop + "ms", "PASSED");
			LOG.info("Phase 3 PASS");
			ResultsRow returnCheckResult = new ResultsRow(Translator.getMessage("ewg.return.check.a")+ ":" + releaseATime +"ms", Translator.getMessage("ewg.pass"), Translator.getMessage("ewg.return.check.description"));
			returnCheckResult.setValueB(Translator.getMessage("ewg.return.check.b") + ":"+ releaseBTime +"ms");
        	results.put("Return Check", returnCheckResult);
		}
	} else {	
		LOG.info("releaseATime: " + releaseATime  + " ms");
		if (releaseATime <= -1 || !(releaseATime < ewgDrop)) {
			LOG.warn("Phase 3 FAIL - eWG may be sticking or return spring weak");
			appStop = true;
			ResultsRow returnCheckResult = new ResultsRow(Translator.getMessage("ewg.return.check.a")+ ":" + releaseATime +"ms", Translator.getMessage("ewg.fail"), Translator.getMessage("ewg.return.check.description"));
			results.put("Return Check", returnCheckResult);
			return;
		} else {
			busyScreen.updateBusyScreen("Phase 3 PASS - WGATE A closed within " + ewgDrop + "ms", "PASSED");
			LOG.info("Phase 3 PASS");
			ResultsRow returnCheckResult = new ResultsRow(Translator.getMessage("ewg.return.check.a")+ ":" + releaseATime +"ms", Translator.getMessage("ewg.pass"), Translator.getMessage("ewg.return.check.description"));
			results.put("Return Check", returnCheckResult);
		}
	}
	// Reached only when the return check passes. It passes the same snapshots and appZeroTime on,
	// so phase 4 uses the 5-second recording.
	performphase4(avalues, bvalues, turboType, appZeroTime);
	}
		

	private void performphase4(Map<Long, Double> avalues, Map<Long, Double> bvalues, TurboType turboType, long appZeroTime) {
		busyScreen.updateBusyScreen("Result-", "comparing initial and final PCT values");
		boolean afound = false;
		boolean bfound = false;
		Double finalAPosvalue = 0d;
		Double finalBPosvalue = 0d;
		// The release limit comes from module parameter EWG_COMPARE and defaults to 5.
		double ewgCompare = !CommonParamUtils.getModuleParameter(pcmModule,"EWG_COMPARE").isEmpty() ?
				Double.parseDouble(CommonParamUtils.getModuleParameter(pcmModule, "EWG_COMPARE")) : 5.0;
		for (Map.Entry<Long, Double> entry : avalues.entrySet()) {
			// The long appZeroTime is autoboxed to Long, so equals compares values. A final value
			// is taken only if the A map has a sample stamped exactly at the APP zero time.
			if (entry.getKey().equals(appZeroTime)){
				afound = true;
				break;
			}
		}
		if (afound) {
			// The final value is the last A sample of the recording. When no match is found it
			// stays 0, so the difference equals the initial park value.
			finalAPosvalue = avalues.entrySet().stream().skip(avalues.size() - 1).findFirst().get().getValue();
			LOG.info("Phase 4 : intialAPosValue :" + intialAposValue);
			LOG.info("Phase 4 : finalAPosvalue :" + finalAPosvalue);
		}
        if (turboType == TurboType.TWIN_TURBO) {
        		// bvalues is non-null here because twin turbo always takes a B snapshot in the
        		// full-close phase.
        		for (Map.Entry<Long, Double> entry : bvalues.entrySet()) {
        			if (entry.getKey().equals(appZeroTime)){
        				bfound = true;
        				break;
        			}
        		}
        		if (bfound) {
        			finalBPosvalue = bvalues.entrySet().stream().skip(bvalues.size() - 1).findFirst().get().getValue();
            		LOG.info("Phase 4 : intialBPosValue :" + intialBposValue);
            		LOG.info("Phase 4 : finalBPosvalue :" + finalBPosvalue);
        		}
    		double releaseCheckA = calculatePercentageDifference(intialAposValue, finalAPosvalue);
    		double releaseCheckB = calculatePercentageDifference(intialBposValue, finalBPosvalue);
    		// Both absolute differences must be below the limit. For example, initial 32.4 and
    		// final 30.1 give 2.3, which passes the default of 5.
    		if (releaseCheckA < ewgCompare && releaseCheckB < ewgCompare) {
    			busyScreen.updateBusyScreen("PASSED - diff b/w initial and final PCT values are under 5%", "PASSED");
    			LOG.info("Phase 4 PASS - diff b/w initial and final PCT values are under 5 with releaseCheckA {}, releaseCheckB {}", releaseCheckA, releaseCheckB );
    			ResultsRow releaseCheckResult = new ResultsRow(Translator.getMessage("ewg.release.check.a")+ ":" + String.format("%.2f", releaseCheckA), Translator.getMessage("ewg.pass"), Translator.getMessage("ewg.release.check.description"));
				releaseCheckResult.setValueB(Translator.getMessage("ewg.release.check.b") + ":"+  String.format("%.2f", releaseCheckB) );
				results.put("Release Check", releaseCheckResult);

    		} else {
    			appStop = true;
    			LOG.info("Phase 4 FAILED APOS % diff is: {}", releaseCheckA);
    			LOG.info("Phase 4 FAILED BPOS % diff is:{}", releaseCheckB);
    			ResultsRow releaseCheckResult = new ResultsRow(Translator.getMessage("ewg.release.check.a")+ ":" + String.format("%.2f", releaseCheckA), Translator.getMessage("ewg.fail"), Translator.getMessage("ewg.release.check.description"));
				releaseCheckResult.setValueB(Translator.getMessage("ewg.release.check.b") + ":"+  String.format("%.2f", releaseCheckB) );
				results.put("Release Check", releaseCheckResult);
    		}
        } else { 
        	double releaseCheck = calculatePercentageDifference(intialAposValue, finalAPosvalue);
        	if (releaseCheck < ewgCompare ) {
    			busyScreen.updateBusyScreen("Phase 4 PASS - diff b/w initial and final PCT values are under 5%", "PASSED");
    			LOG.info("Phase 4 PASS - diff b/w initial and final PCT values are under 5%");
    			ResultsRow releaseCheckResult = new ResultsRow(Translator.getMessage("ewg.release.check.a")+ ":" + String.format("%.2f", releaseCheck), Translator.getMessage("ewg.pass"), Translator.getMessage("ewg.release.check.description"));
    			results.put("Release Check", releaseCheckResult);
        	} else {
        		appStop = true;
        		LOG.info("Phase 4 FAILED");
        		LOG.info("Phase 4 FAILED APOS % diff is : {}", releaseCheck);
    			ResultsRow releaseCheckResult = new ResultsRow(Translator.getMessage("ewg.release.check.a")+ ":" + String.format("%.2f", releaseCheck), Translator.getMessage("ewg.fail"), Translator.getMessage("ewg.release.check.description"));
    			results.put("Release Check", releaseCheckResult);
    			// Only the single-turbo failure adds its own Test Result row; a twin failure
    			// leaves it to showResultsPage.
    			results.put("Test Result", new ResultsRow(Translator.getMessage("ewg.test.result"), Translator.getMessage("ewg.fail"),""));
        	}
        }
        
	}

	private void showResultsPage() {
		// Calls the busy screen directly, so busyScreen must be non-null here, unlike in
		// closeBusyScreen.
		busyScreen.closeBusyScreen();
		// Keeps any abort row a phase already wrote and adds a generic fail row only when none
		// exists.
		if (!results.containsKey("Test Result")) {
			results.put("Test Result", new ResultsRow(Translator.getMessage("ewg.test.result"), Translator.getMessage("ewg.fail"),""));
		}
		TurboElectronicWasteGateApplicationView.getSingleton().updateResult(this.results, "FAILED");
	}
	
	
	/**
	 * Returns the absolute difference in the inputs' own units; 32.4 and 30.1 give 2.3.
	 */
	private double calculatePercentageDifference(double v1, double v2) {
		return Math.abs(v2-v1);
    }

	
	/**
	 * Matches the signal name against the DID number, skipping null entries; returns null when
	 * nothing matches.
	 */
	private Signal getSignal(List<Signal> respondedSignals, Integer signalName) {
		for(Signal signal : respondedSignals) {
			if(signal != null && signalName.equals(signal.getName()) ) {
				return signal;
			}
		}
		return null;
	}

	/**
	 * Matches by signal id rather than name, and maps both a missing signal and a null reading to
	 * -1.0.
	 */
	private double getSignalValue(List<Signal> respondedSignals, String signalName) throws FdtCommsException {
		for (Signal signal : respondedSignals) {
			if (signalName.equals(signal.getSignalId())) {
				Double value = turboElectronicWasteGateDataBuffer.readResponse(signal);
				return value != null ? value : -1.0;
			}
		}
		return -1.0;
	}
 
    /**
     * Chosen by detectTurboType; twin adds the B wastegate to every check and result row.
     */
    public enum TurboType {
        SINGLE_TURBO,
        TWIN_TURBO
    }

    private Set<Integer> querySupportedDids(List<Integer> didList, int moduleAddress) {
    	final Set<Integer> supportedDids = new HashSet<>();    
    	try {
    		// Also stores the controller in the shared moduleController field that later DID reads
    		// use.
    		moduleController = getModuleController(moduleAddress);
    		final List<KeyedDataResponse<Did, DidValue>> readDataIDs = moduleController.readMultiDidDataByIdentifier(didList);
    		for (KeyedDataResponse<Did, DidValue> response : readDataIDs) {
    			if (response != null && response.getDataKeys() != null) {
    				for (Did did : response.getDataKeys()) {
    					if (did != null) {
    						supportedDids.add(did.getNumber());
    						LOG.info("Supported DID: 0x" + Integer.toHexString(did.getNumber()).toUpperCase());
    					}
    				}
                }
            }
            // An empty set is turned into an exception so that it goes through the same
            // device-error handling as a failed read.
            if (supportedDids.isEmpty()) {
                throw new FdtCommsException("No DID responses");            
            }
        } catch (FdtCommsException e) {
            LOG.error("Error reading DIDs", e);
            // Flags the buffer's device error only if a buffer already exists. The caller receives
            // whatever was collected, which is empty after a failure.
            if (turboElectronicWasteGateDataBuffer != null) {
                turboElectronicWasteGateDataBuffer.setDeviceError(true);
            }
            closeBusyScreen();
            checkDeviceandCableConnection();
            logAuthorErrorLogSnapshot("Error reading DIDs", e);
        }
        return supportedDids;
    }

    public void showBusyScreen(final boolean bShow, final String title, final String displayValue) {
        // Runs on the display thread. Showing replaces the field with a new BusyScreen; hiding
        // closes it and sets the field to null, so later closeBusyScreen calls do nothing.
        DisplayUtils.syncExec(new Runnable() {

            @Override
            public void run() {
                if (bShow) {
                    busyScreen = new BusyScreen(getComplexToolApplication());
                    busyScreen.showBusyScreen(title, displayValue);
                } else {
                    busyScreen.closeBusyScreen();
                    busyScreen = null;
                }
            }
        });
    }

    public KeyStateManager getKsmService() {
        // Created lazily and kept for the life of this object.
        if (keyStateManager == null) {
            keyStateManager = new KeyStateManager(this);
        }
        return keyStateManager;
    }


    public Module getModule(int moduleAddress) {
        // Returns the first non-null module for the address, or null when none is found.
        List<Integer> addressList = new ArrayList<Integer>();
        addressList.add(moduleAddress);
        List<Module> modules = getModulesAndSystems().getModules(addressList);
        for (Module module : modules) {
            if (null != module) {
                return module;
            }
        }
        return null;
    }

    private void setRespondedDidList(KeyedDataResponse<Did, DidValue> response, List<Integer> didList) {
        // Null responses and responses without data keys are ignored.
        if (response != null && response.getDataKeys() != null) {
            addDidToRespondedDidList(response,didList);
        }
    }

    private void addDidToRespondedDidList(KeyedDataResponse<Did, DidValue> response, List<Integer> didList) {
        for (Did did : response.getDataKeys()) {
        	// Only DIDs from the request list are added, and a DID appearing in more than one
        	// response is added again.
        	if (did != null && didList.contains(did.getNumber())) {
        		respondedDidList.add(did.getNumber());
        	}
        }
    }
 
    @Override
    public void stopApp() {
        LOG.info("TurboElectronicWasteGate Test app stopped");
        deRegisterCommandReceiver();
        stopCommsSession();
    }

    @Override
    public void toolReleaseResourceNotification(String strTool) {
        // Acts only for tool id "G2534232". Global cleanup is skipped when the fake-connection
        // system property is true, but the baton lock is marked free either way.
        if (strTool.compareToIgnoreCase("G2534232") == 0) {
            applicationBatonListener = ToolApplicationBatonListener.getInstance(getApplication().getProcUid());
            if (!Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION))) {
                cleanUp();
                LOG.info("Calling global clean up for : {} ", strTool);
                logAuthorLogInfo("Calling global clean up for :" + strTool);
            }
            applicationBatonListener.setLockFreeStatus(true);
        }
    }

    @Override
    public void toolChangeNotification(String strTool) {
        if (strTool.compareToIgnoreCase("G2534232") == 0) {
            final CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
            final BatonOwner batonOwner = cmdInvoker.invoke(new GetBatonOwner());
            // Nothing is done when the baton is already held by the application with process id
            // "G2534232".
            if (batonOwner != null && batonOwner.getApplication() != null
                    && batonOwner.getApplication().getProcUid().equalsIgnoreCase("G2534232")) {
                return;
            }
            applicationBatonListener = ToolApplicationBatonListener.getInstance(getApplication().getProcUid());
            // If the baton cannot be acquired, the lock is marked free and the method returns
            // before logging. A successful acquire marks it held.
            if (!BatonManager.acquireApplicationBaton(getApplication(), false, applicationBatonListener)) {
                applicationBatonListener.setLockFreeStatus(true);
                return;
            }
            LOG.debug("setLockFreeStatus.");
            applicationBatonListener.setLockFreeStatus(false);
        }
        // Also reached for any other tool id.
        LOG.debug("Tool change notification received.");
        logAuthorLogInfo("Tool change notification received.");
    }
    
    private void sleepSafe(long ms) {
        try {
            // Restores the interrupt status instead of throwing, so callers' loops continue and
            // rely on appStop or their timers to end.
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        	Thread.currentThread().interrupt();
            LOG.error("Thread interrupted", e);
        }
    }

    private void waitWithProgress(String title, long durationMs) {
        long start = System.currentTimeMillis();
        while (System.currentTimeMillis() - start < durationMs && !appStop) {
            long remaining = durationMs - (System.currentTimeMillis() - start);
            // Remaining seconds are truncated, so 4300 ms left shows "4 seconds". The wait ends
            // early once appStop is set.
            busyScreen.updateBusyScreen(title, "Please wait " + (remaining / 1000) + " seconds");
            sleepSafe(WAIT_100_MS);
        }
    }

    private void waitForSignal(Signal signal, double target, String message, long breakTime) throws FdtCommsException {
        // Starts at 0 and keeps the last non-null reading, so a null read leaves the previous
        // value on screen and in the comparison.
        double value = 0.0;
        long start = System.currentTimeMillis();
        long durationMs = 0;
        do {
            if (signal != null) {
                Double read = turboElectronicWasteGateDataBuffer.readResponse(signal);
                if (read != null) {
                    value = read;
                }
                busyScreen.updateBusyScreen(message, "APP Value :"+ value);
            } else {
                LOG.error("Signal is null");
                appStop = true;
            }
            sleepSafe(WAIT_100_MS);
            durationMs = System.currentTimeMillis() - start;
            // The timeout fires 500 ms before breakTime; a break time of 10500 stops after more
            // than 10000 ms.
            if (durationMs > (breakTime-500)) {
                appStop = true;
            }
        } while (value < target && !appStop);

        // Any stop, whether from timeout, a null signal or an earlier phase, writes the "not
        // reached max" abort row and shows the results page.
        if (appStop ) {
        	   results.put("Test Result", new ResultsRow(Translator.getMessage("ewg.test.result"), Translator.getMessage("ewg.abort"),Translator.getMessage("ewg.app.not.reached.max")));
        		showResultsPage();
        	}
    	}
    
    public void retestTurboWastegateTest() {
		// Clears per-run state, then shows the hookup screen again. The old live display screen is
		// closed only if the user proceeds, and then a new run starts.
		LOG.info("Performing Retest ....");
		initializeObjects();
		if (showHookupScreen()) {
			TurboElectronicWasteGateApplicationView.getSingleton().closeLiveDisplayScreen();
			startTest();
		}
    }
    
    private void initializeObjects() {
    	// Only per-run data is cleared. The converter cache, signal helper, busy screen, run
    	// counter and appStop are kept, and appStop is reset by the next start.
    	liveDisplay = null;
		turboElectronicWasteGateDataBuffer = null;
		results = new LinkedHashMap<>();
		respondedDidList = new ArrayList<>();
		intialAposValue = 0d;
		intialBposValue = 0d;
	} 
    
    private void populateSimulatedValues() {
		// Fixed rows for the simulated path. They include a Test Result abort row, shown alongside
		// the PASSED status.
		results.put("Park Check", new ResultsRow(Translator.getMessage("ewg.park.check.a") + ": 33%", Translator.getMessage("ewg.pass"), Translator.getMessage("ewg.park.check.description")));
        results.put("Stuck Check", new ResultsRow(Translator.getMessage("ewg.stuck.check.a") + ": 1750ms", Translator.getMessage("ewg.pass"), Translator.getMessage("ewg.stuck.check.description")));
        results.put("Return Check", new ResultsRow(Translator.getMessage("ewg.return.check.a") + ": 650ms", Translator.getMessage("ewg.pass"), Translator.getMessage("ewg.return.check.description")));
        results.put("Release Check", new ResultsRow(Translator.getMessage("ewg.release.check.a") + ": 3", Translator.getMessage("ewg.pass"), Translator.getMessage("ewg.release.check.description")));
        results.put("Test Result", new ResultsRow(Translator.getMessage("ewg.test.result"), Translator.getMessage("ewg.abort"), Translator.getMessage("ewg.app.not.reached.max")));
	}
    
    public void checkDeviceandCableConnection() {
        // The busy screen is closed first so that popups shown below are not hidden behind it.
        closeBusyScreen();
        // Nested calls made while handling is in progress do nothing. After stopAll returns, the
        // flag stays set, so later calls also do nothing.
        if (!deviceErrorHandled) {
            deviceErrorHandled = true;
            if (turboElectronicWasteGateDataBuffer != null) {
                turboElectronicWasteGateDataBuffer.setDeviceError(false);
            }
            int vol = getComplexToolApplication().getBatteryVoltage();
            if (!Common.checkVciDeviceConnection()) {
                // device disconnect fail
                if (!checkDeviceConnection()) {
                    getComplexToolApplication().stopAll();
                    return;
                }
            } else {
                // The cable check runs only with the device present and a voltage below 8 that is
                // not -1. For example, 11 skips it and goes straight to the retest.
                if (vol < 8 && vol != -1) {
                    // cable disconnect fail
                    if (!checkVehicleCableConnection()) {
                        getComplexToolApplication().stopAll();
                        return;
                    }
                }
            }
            // Cleared before teardown so that failures in the coming retest can be handled again.
            deviceErrorHandled = false;
            if(null != TurboElectronicWasteGateApplicationView.getSingleton().getLiveDisplayScreen()) {
				TurboElectronicWasteGateApplicationView.getSingleton().getLiveDisplayScreen().stop();
    		}
    		if(null != turboElectronicWasteGateDataBuffer) {
    			turboElectronicWasteGateDataBuffer.pauseDataBuffer();
    			stopCommsSession();
    		}
    		liveDisplay = null;
    		turboElectronicWasteGateDataBuffer = null;
			retestTurboWastegateTest();
        }
    }

    private boolean checkDeviceConnection() {
        isDeviceConnected = false;
        if (Common.checkVciDeviceConnection()) {
            isDeviceConnected = true;
        } else {
			// The popup is built on the display thread. Retry is enabled only when the system
			// property selected.device.start is set, and a retry calls this method again, which
			// can set isDeviceConnected.
			DisplayUtils.syncExec(new Runnable() {
				@Override
				public void run() {
					final String vciDevice = System.getProperty("selected.device.start");
					final boolean enableRetryButton = (vciDevice != null);
					final DeviceNotConnectedPopUp popup = new DeviceNotConnectedPopUp(enableRetryButton);
					popup.setListener(new DeviceNotConnectedPopUp.UserActionListener() {
						@Override
						public void onResult(final DeviceNotConnectedPopUp.Result result) {
							if (enableRetryButton && result == DeviceNotConnectedPopUp.Result.RETRY) {
								popup.dispose();
								checkDeviceConnection();
							} else if (result == DeviceNotConnectedPopUp.Result.CANCEL) {
								popup.dispose();
							} else if (result == DeviceNotConnectedPopUp.Result.OPEN_DEVICE_EXPLORER) {
								closeBusyScreen();
								popup.dispose();
							}
						}
					});
					popup.doModal();
				}
			});

        }
        // Returns whatever isDeviceConnected holds once syncExec returns.
        return isDeviceConnected;
    }

    private void closeBusyScreen() {
        // Null-safe, unlike showResultsPage, because the busy screen may never have been created
        // or may have been set to null by showBusyScreen.
        if (null != busyScreen) {
            busyScreen.closeBusyScreen();
        }
    }
}
