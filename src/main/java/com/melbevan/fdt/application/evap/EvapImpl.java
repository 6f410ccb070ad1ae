/*
 * Drives a diagnostic session with the powertrain module at node address 0x7E0 that decides which
 * evaporative-system checks a user may run, then shows either a warning screen or a list of
 * available checks. startEvapApp confirms the device and ignition state, probes a fixed set of
 * DIDs in didCheckBeforeToolLaunch, and pings the VBV and CPV signals in pidPinging. pidPinging
 * also creates the three check tools and registers their command receivers. runEavpTool then reads
 * the ECT, FLI, VPWR and FTP_V signals into screen data that the check screens later fetch through
 * the getters. Availability flags, the signal map and these readings are instance state shared
 * across the whole sequence, so each step depends on the one before it having run.
 */
package com.melbevan.fdt.application.evap;

import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.services.common.exceptions.DataDecodingException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.data.DidValue;
import com.melbevan.etis.runtime.services.vehicle.comms.core.exception.NoSuchDataException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.KeyedDataResponse;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.NegativeResponse;
import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.fdt.application.core.Signal.ApplicationSignal;
import com.melbevan.fdt.application.core.busyscreen.BusyScreen;
import com.melbevan.fdt.application.core.comms.CommsServicesReadPCM;
import com.melbevan.fdt.application.core.hookup.HookupPopupHelper;
import com.melbevan.fdt.application.core.iocontrol.SuperDidController;
import com.melbevan.fdt.application.core.iocontrol.SuperModuleController;
import com.melbevan.fdt.application.core.iocontrol.SuperSignal;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.OTAEventPopup;
import com.melbevan.fdt.application.evap.common.EvapIOControl;
import com.melbevan.fdt.application.evap.cpv.CPVToolImpl;
import com.melbevan.fdt.application.evap.cpv.HybridCPVToolImpl;
import com.melbevan.fdt.application.evap.screens.EntryConditionScreen;
import com.melbevan.fdt.application.evap.screens.EvapToolListScreen;
import com.melbevan.fdt.application.evap.util.EvapToolboxLogData;
import com.melbevan.fdt.application.evap.vbv.VBVToolImpl;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.comms.exceptions.NegativeResponsesException;
import com.melbevan.fdt.comms.exceptions.NoResponseException;
import com.melbevan.fdt.comms.types.SessionName;
import com.melbevan.fdt.hmi.complextools.evap.EvapApplicationView;
import com.melbevan.fdt.hmi.complextools.evap.commands.CpvToolCommandReceiver;
import com.melbevan.fdt.hmi.complextools.evap.commands.HybridCpvToolCommandReceiver;
import com.melbevan.fdt.hmi.complextools.evap.commands.VbvToolCommandReceiver;
import com.melbevan.fdt.hmi.complextools.evap.common.VbvScreenData;
import com.melbevan.fdt.hmi.complextools.evap.common.VbvScreenSignals;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.batonmanager.BatonManager;
import com.melbevan.fdt.hmi.core.batonmanager.ToolApplicationBatonListener;
import com.melbevan.fdt.hmi.core.batonmanager.command.DeregisterToolChangeListener;
import com.melbevan.fdt.hmi.core.batonmanager.command.RegisterToolChangeListener;
import com.melbevan.fdt.hmi.core.batonmanager.command.ToolChangeListener;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.device.DeviceHandlingResponse;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.host.popups.DeviceNotConnectedPopUp;
import com.melbevan.fdt.hmi.tools.ksm.KeyStateManager;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.services.application.command.GetBatonOwner;
import com.melbevan.otx.services.application.model.BatonOwner;
import com.melbevan.otx.services.mdx.MdxHelper;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.vehicle.model.Signal;
import com.melbevan.service.application.model.ApplicationState;
import com.melbevan.service.application.model.ApplicationStateSubtype;
import com.melbevan.service.application.model.Severity;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Besides the startup sequence, the class handles baton hand-over through the ToolChangeListener
 * callbacks, but only for the tool id G2123875.
 */
public class EvapImpl extends CommsServicesReadPCM implements ToolChangeListener {
	/** Logger */
	private static final Logger LOG = LoggerFactory.getLogger(EvapImpl.class);
	/**
	 * Used only by readResponse under a fake connection, where it yields a whole number from 0 to
	 * 39.
	 */
	private static final Random RANDOM = new Random();

	// local variables
	private HookupPopupHelper hookupHelper;
	/**
	 * Created on first use by getKsmService and then reused for every ignition and key-state
	 * query.
	 */
	private KeyStateManager keyStateManager;
	
	//vbv, cpv components
	private VBVToolImpl vbvTool;
	/**
	 * Each tool is created once in pidPinging and then kept for stopApp, readResponse conversion
	 * and device-error retests.
	 */
	private CPVToolImpl cpvTool;
	private HybridCPVToolImpl hybridCpvTool;

	// keep track of vbv and cpv runs
	private int vbvCounter;
	/**
	 * Both counters only grow through toolCounter and are reported by logData; cpvCounter also
	 * serves as the key for CPV results.
	 */
	private int cpvCounter;
	// cpv data log
	private Map<Integer, String> cpvDataValues = new HashMap<>();

	// signal data
	private VbvScreenSignals fliSignalData;
	/**
	 * Each holder is filled by its create*Signals method during the entry-condition reads. It
	 * stays null when the signal is missing from the module or when an earlier read in
	 * checkVbvSignalsPresent failed.
	 */
	private VbvScreenSignals chtSignalData;
	private VbvScreenSignals vpwrSignalData;
	private VbvScreenSignals ftpSignalData;

	private int readyStateFailCount = 0;

	/**
	 * Set only by readAtm on the hybrid path; both stay null otherwise.
	 */
	private Double elcmZeroReference;
	private Double ftpZeroReference;

	private int checkKOEOCount = 0;
	/**
	 * Turned on by any create*Signals method whose reading is outside its limits and never turned
	 * off here; runEavpTool then shows the entry-condition screen instead of the tool list.
	 */
	private boolean showOutOfBoundScreen = false;

	/**
	 * Holds only the signals whose id appears in requiredEvapSignals, keyed by that id.
	 */
	private Map<String, Signal> evapSignals = new HashMap<String, Signal>();
	private Map<Signal, SuperSignal> superSignals = new HashMap<>();

	/**
	 * Only the key "VBV" is ever written, in pidPinging.
	 */
	private Map<String, Boolean> supportedDIDs = new HashMap<>();

	/**
	 * Filter used by createEvapSignalsMap; a module signal with any other id is ignored.
	 */
	private String[] requiredEvapSignals = { "EVAPCP", "EVBV", "EVAP_LDP_V2LDP", "FLI", "ECT", "VPWR",
			"EVAP_VPA", "FTP_V", "POWRPCK_STATE"};
	/**
	 * Created on the first showBusyScreen call and reused afterwards.
	 */
	private BusyScreen busyScreen;

	/**
	 * Full signal list of the loaded module, set in createEvapSignalsMap before the filter is
	 * applied.
	 */
	private List<Signal> signalList;

	/**
	 * A field rather than a local, so a retry run from inside the popup callback can change the
	 * value the outer checkDeviceConnection call returns.
	 */
	private boolean isDeviceConnected;
	
	private String[] messages = new String[1];
	/**
	 * A check appears in showToolboxList only when both its ping flag (set by pidPinging) and its
	 * DID flag (set by didCheckBeforeToolLaunch) are true.
	 */
	private boolean vbvCheckAvailable = false;
	private boolean cpvCheckAvailable = false;
	private boolean pingSignalsVbvCheck = false;
	private boolean pingSignalsCpvCheck = false;
	/**
	 * Set from determineHybrid at startup. It selects the hybrid ignition state, the wider FTP
	 * limits, the readAtm step and the hybrid entry in the tool list.
	 */
	private boolean hybridCpvCheckAvailable = false;

	private EvapToolboxLogData evaptbLogData = new EvapToolboxLogData(this);
	static final int POWRPCK_STATE=0x0599;
	/**
	 * Static and filled in startEvapApp before the DID probe. It turns failed DID numbers back
	 * into labels for the author log, and repeated starts simply put the same entries again.
	 */
	private static final Map<Integer, String> DID_NAMES = new HashMap<Integer,String>();
	static final int PCM_NODE_ADDRESS = 0x7E0;
	/**
	 * Starts empty, so a first probe in which every DID answers leaves it empty and counts as a
	 * pass.
	 */
	private List<Integer> negativeDidListVerify  = new ArrayList<Integer>();
	/**
	 * No setup happens here; all state is prepared by startEvapApp.
	 */
	public EvapImpl() {
	}

	/**
	 * This method displays the initial hook up
	 */
	public void startEvapApp() {

		// Device Connect & Cable Connect confirmation
		if (!Common.checkFakeConnection()) {
			// On CANCEL the method returns before the baton is touched or the listener is
			// registered, so nothing has to be undone. Any other failure is logged and startup
			// continues.
			try {
				if (this.getComplexToolApplication().getDeviceConnection() == DeviceHandlingResponse.CANCEL) {
					return;
				}
			} catch (Exception ex) {
				LOG.error("catch; startEvap Exception", ex);
			}
		}

		// Setting Baton ownership to unlock Baton
		final ToolApplicationBatonListener applicationBatonListener = ToolApplicationBatonListener
				.getInstance(
						getApplication().getProcUid());
		// Marks the baton lock as free before registering for tool-change callbacks, which may
		// later acquire or release it.
		applicationBatonListener.setLockFreeStatus(true);
		// Paired with deregisterToolChangeListener at the end of this method, once the blocking
		// screens have returned.
		registerToolChangeListener();

		LOG.info("EVAP Toolbox has started");
		AuthorLogUtil.createAuthorLogInfo(getApplication(), "Evap Toolbox application has started.");

		try {
			// The helper is only used for the author log entry; a failure is logged and does not
			// stop startup.
			MdxHelper mdxHelper = Common.getMDXHelper(PCM_NODE_ADDRESS, getApplication());

			if (mdxHelper != null) {
				AuthorLogUtil.createAuthorLogInfo(getApplication(),
						"MDX Loaded: " + mdxHelper.getProcUID());
			}
		} catch (Exception e) {
			LOG.error("catch; Exception occured while starting Evap App while getting MDXHelper ", e);
		}
		try {
			boolean validRPM = false;
			boolean hybrid = false;
			
			hybridCpvCheckAvailable = determineHybrid();
			AuthorLogUtil.createAuthorLogInfo(getApplication(), "hybrid vehicle : "
					+ hybridCpvCheckAvailable);
			
			if(hybridCpvCheckAvailable) {
				// If the requested ignition state is not reached, the probe and tool launch are
				// skipped and the method goes straight to cleanup.
				validRPM = getKsmService().ignitionStateRequest("HYBRID_KOE0");
				hybrid = true;
			} else {
				validRPM = getKsmService().ignitionStateRequest("KOEO");
			}
			if (validRPM) {
				// Must be filled before didCheckBeforeToolLaunch, whose failure branch looks names
				// up here.
				DID_NAMES.put(0x038E, "0x038E");
				DID_NAMES.put(0x1166, "0x1166");
				DID_NAMES.put(0x1167, "0x1167");
				DID_NAMES.put(0x030D, "0x030D");
				DID_NAMES.put(0xF453, "0xF453");
				DID_NAMES.put(0x0389, "0x0389");
				
				boolean response =didCheckBeforeToolLaunch(hybrid);
				// Short-circuit order: pidPinging, which creates the tools and registers the
				// receivers, runs only after the DID probe has passed.
				if(response && pidPinging()) { 
					runEavpTool();
				} else {
					// Shown when either the DID probe or the signal ping fails.
					displayHookUpScreen("G2124200");
				}	
			}
			
		} catch (FdtCommsException | DataDecodingException e) {
			// Both exception types fall through to the deregistration below, so the listener and
			// receivers are still removed.
			closeBusyScreen();
			LOG.error("catch; Exception occured while starting Evap App {} ", e);
		}
		deregisterToolChangeListener();
		deRegesiterCommandReceiver();
	}
	
	/**
	 * Example without a hybrid: didList is [0x038E, 0x1166, 0x1167] and vbvList is [0x030D]. DIDs
	 * that do not answer are read once more, and only a second failure counts. If every DID in
	 * didList answers, the method returns true even when the VBV DID fails; that failure only
	 * leaves pingSignalsVbvCheck false. Otherwise it logs the failing labels and returns false.
	 */
	private boolean didCheckBeforeToolLaunch(boolean hybrid)
	{
		try {
			// Refreshes the inherited moduleController field that checkForResponses reads from.
			moduleController = getModuleController(PCM_NODE_ADDRESS);
		} catch (FdtCommsException e1) {
			LOG.error("Error creating moduleController", e1);
			return false;
		}
		List<Integer> didList = new ArrayList<Integer>();
		List<Integer> vbvList = new ArrayList<Integer>();
		didList.add(0x038E);
		didList.add(0x1166);
		if(hybrid) {
			didList.add(0xF453);
			didList.add(0x0389);
		}else {
			vbvList.add(0x030D);
			didList.add(0x1167);
		}	

		List<Integer> addressList = new ArrayList<Integer>();
		addressList.add(PCM_NODE_ADDRESS);

		// Loads the module for the PCM address; the returned value is not used.
		getModulesAndSystems().getModules(addressList);
		
		// checkForResponses changes didList in place and returns it, so both names refer to the
		// same list of unanswered DIDs.
		List<Integer> negativeDidList = checkForResponses(didList);

		// The retry covers only the DIDs that did not answer. When all of them answered,
		// negativeDidListVerify keeps its earlier value.
		if (!negativeDidList.isEmpty()) {
			negativeDidListVerify =checkForResponses(negativeDidList);
		}
		
		if (negativeDidListVerify.isEmpty()) {
			if(hybrid) {
				hybridCpvCheckAvailable = true;
			}
			else {
				pingSignalsCpvCheck = true;
			}
			if(!vbvList.isEmpty()) {
				// After this call vbvList itself holds only the unanswered DIDs, so the retry
				// below reads just those again.
				List<Integer> vbvNegativeDidList = checkForResponses(vbvList);
				if (!vbvNegativeDidList.isEmpty()) {
					negativeDidListVerify =checkForResponses(vbvList);
				}
				// Also true when the first VBV read fully answered, because negativeDidListVerify
				// was already empty when this branch was entered.
				if (negativeDidListVerify.isEmpty()) {
					pingSignalsVbvCheck = true;
				}else {
					pingSignalsVbvCheck = false;
				}
			}
			return true;
		}else {
			// Example: if [0x1167] fails twice, the log text becomes "0x1167\t".
			StringBuilder sb = new StringBuilder();
			for (Integer negativeDid : negativeDidListVerify) {
				String didNameId = DID_NAMES.get(negativeDid);
				sb.append(didNameId).append("\t"); 
			}
			// The exception is built only to be stored as an application error record; it is never
			// thrown.
			logAuthorLogInfoForDids(new NegativeResponsesException ("Negative Responses received in read PID",null), sb.toString());
		}
		return false;
	}
	
	/**
	 * Writes the failing DID text to the author log, then stores a medium-severity PID_GROUP
	 * application error. If the application cannot be obtained, the problem is logged only.
	 */
	private void logAuthorLogInfoForDids(Exception e,String message) {
		try {
			AuthorLogUtil.createAuthorLogInfo(getComplexToolApplication().getApplication(),"Pids Received Negative Response: "+ message);
			AuthorLogUtil.storeApplicationError(getComplexToolApplication().getApplication(),e, ApplicationState.APP_ERROR, Severity.MEDIUM, ApplicationStateSubtype.PID_GROUP);
		} catch (ComplexToolException e1) {
			LOG.error("unable to get complex tool application",e1);
		}
	}
	

	/**
	 * Sends every DID in one multi-read and removes each DID that comes back as a data key, so the
	 * returned list, which is the argument itself, holds the unanswered ones. An empty response
	 * marks every DID as unanswered. A failure while reading one response is logged and the rest
	 * are still checked.
	 */
	private synchronized List<Integer> checkForResponses(List<Integer> didList) {
		List<KeyedDataResponse<Did, DidValue>> readDataIDs = moduleController.readMultiDidDataByIdentifier(didList);

		if(readDataIDs.isEmpty()) {
			return didList;
		}
		
		for (KeyedDataResponse<Did, DidValue> response : readDataIDs) {
			try {
				if (response != null && response.getDataKeys() != null) {
					for (Did did : response.getDataKeys()) {
						if (null!=did && didList.contains(did.getNumber())) {
							// The position is looked up first so that remove(int) removes by index
							// and not by value.
							int index = didList.indexOf(did.getNumber());
							didList.remove(index);
							// 0x914 and 0x91B are treated as a pair: an answer for either one also
							// clears the other.
							checkAndRemoveDid(didList,did);
						}
					}
				}
			} catch (Exception e) {
				LOG.error("Datalogger : validateKeyedDataResponse failed", e);
			}
		}
		return didList;
	}

	/**
	 * Only the numbers 0x914 and 0x91B have a partner; every other DID leaves the list unchanged.
	 */
	private void checkAndRemoveDid(List<Integer> didList, Did did) {
		if (did.getNumber()==0x914) {
			checkandRemoveIndex(didList, 0x91B);
		}else if ( did.getNumber()==0x91B) {
			checkandRemoveIndex(didList, 0x914);
		}
	}
	
	/**
	 * Removes the first occurrence if present; an absent number is a no-op.
	 */
	private void checkandRemoveIndex(List<Integer> didList, int number) {
		int didindex = didList.indexOf(number);
		if (didindex >= 0) {
			didList.remove(didindex);
		}
	}
	
	/**
	 * Vents first when CPV was found, then reads the entry conditions. An out-of-range reading
	 * leads to the entry-condition screen; otherwise, once the hookup screen is confirmed, the
	 * tool list is shown. Any failed read leads to the failure hookup screen instead.
	 */
	private void runEavpTool() throws DataDecodingException, FdtCommsException {
		if (cpvCheckAvailable){
			openVent();
		}
		
		if (checkEntryconditions()) {
			LOG.info("EVAP Entry condition passed");
			// The warning screen is suppressed when the fake.connection system property is true,
			// which defaults to false when unset.
			if (showOutOfBoundScreen && !Boolean.parseBoolean(System.getProperty("fake.connection", "false"))) {
				closeBusyScreen();
				showEntryConditionScreen();
			} else {
				
				if (displayHookUpScreen("G2124199")) {
					LOG.info("Showing Toolbox List");
					AuthorLogUtil.createAuthorLogInfo(getApplication(),
							"Showing Toolbox List");

					if (hybridCpvCheckAvailable) {
						LOG.info("Hybrid - check key is in KOEO");
						AuthorLogUtil.createAuthorLogInfo(getApplication(),
								"Hybrid - check key is in KOEO");
						// The hybrid ignition state is confirmed again; if it is not reached, the
						// method returns without showing the list.
						boolean hevCheck = getKsmService().ignitionStateRequest("HYBRID_KOE0");
						if (!hevCheck) {
							return;
						}
						
						// Sets the zero references before the list opens, so the hybrid check can
						// read them through getAtmZero and getFtpZero.
						readAtm();
					}
					showToolboxList();
				}
			}
		} else {
			displayHookUpScreen("G2124200");
		}
	}

	/**
	 * Each tool is stopped only if pidPinging created it. The comms session is stopped before
	 * everything else is ended.
	 */
	public void stopApp() {
		// A check still running, as when its page's Close ends the tool, ends by its own stop path.
		if (vbvTool != null) {
			vbvTool.stopVbvTool("VBV Check");
		}
		if (cpvTool != null) {
			cpvTool.stopCpvTool("CPV Check");
		}
		stopCommsSession();
		getComplexToolApplication().stopAll();
	}

	public EvapToolboxLogData getSessionLogger() {
		return evaptbLogData;
	}

	/**
	 * Returns the signal data read at entry condition check
	 */
	public VbvScreenSignals getFliSignalData() {
		// Returns null until checkVbvSignalsPresent has read the matching signal.
		return fliSignalData;
	}
	public VbvScreenSignals getChtSignalData() {
		return chtSignalData;
	}
	public VbvScreenSignals getVpwrSignalData() {
		return vpwrSignalData;
	}
	public VbvScreenSignals getFtpSignalData() {
		return ftpSignalData;
	}
	/**
	 * Returns the VPA reading stored by readAtm, or null on non-hybrid runs.
	 */
	public Double getAtmZero() {
		return elcmZeroReference;
	}
	public Double getFtpZero() {
		return ftpZeroReference;
	}
	
	/**
	 * Returns the field itself, so callers see later additions.
	 */
	public Map<String, Signal> getEvapSignals() {
		return evapSignals;
	}
	
	public List<Signal> getSignalList() {
		return signalList;
	}
	
	
	/**
	 * Returns null rather than false for any key other than "VBV", and also for "VBV" before
	 * pidPinging has run.
	 */
	public Boolean isDIDsupported(String checkDID){
		return supportedDIDs.get(checkDID);
	}
	
	/**
	 * Creates the tools and registers their receivers first, because readResponse later relies on
	 * vbvTool for value conversion. A read that returns without an exception marks a check as
	 * available even if no bytes matched. The busy screen stays open until displayHookUpScreen
	 * closes it.
	 */
	private boolean pidPinging() throws DataDecodingException {
		initializeVBVTool(); 
		initializeCPVTool();
		initializeHybridCPVTool();
		boolean toolsAvailable = false;
		showBusyScreen("evaptb.title", "application.please.wait");
		
		// Must run before createEvapSignalsMap, which reads the loaded pcmModule.
		loadPCMModule();

		createEvapSignalsMap();
		LOG.info("evapSignals: " + evapSignals);
		// read each pid
		Signal evbvSignal = evapSignals.get("EVBV");
		Signal cpvSignal = evapSignals.get("EVAPCP");
		Signal covSignal = evapSignals.get("EVAP_LDP_V2LDP");
		
		LOG.info("Pinging EVAP pids...");
		AuthorLogUtil.createAuthorLogInfo(getApplication(), "Pinging EVAP pids...");
		
		// This default makes isDIDsupported("VBV") return false rather than null when the VBV
		// signal is absent.
		this.supportedDIDs.put("VBV", false);

		if (evbvSignal != null) {
			ApplicationSignal ebvAppSignal = new ApplicationSignal(evbvSignal);
			try {
				LOG.info("Pinging VBV: " + ebvAppSignal);
				AuthorLogUtil.createAuthorLogInfo(getApplication(), "Pinging VBV: " + ebvAppSignal);
				// The bytes are discarded; only whether the read throws decides availability.
				readResponses(ebvAppSignal.getDidNumber());
				LOG.info("VBV is available");
				this.supportedDIDs.put("VBV", true);
				vbvCheckAvailable = true;
				toolsAvailable = true;
			} catch (NegativeResponsesException e) {
				LOG.info("VBV Negative Response {}", e);
				AuthorLogUtil.createAuthorLogInfo(getApplication(), "VBV Negative Response {} " + e);
				this.supportedDIDs.put("VBV", false);
				analyzeNegativeResponse(e);
			} catch (NoResponseException e) {
				LOG.info("VBV No Response {}", e);
				AuthorLogUtil.createAuthorLogInfo(getApplication(), "VBV No Response {} " + e);
			} catch (FdtCommsException e) {
				LOG.info("FdtCommsException VBV Signal Not found !!!", e);
				AuthorLogUtil.createAuthorLogInfo(getApplication(), "FdtCommsException VBV Signal Not found !!!" + e);
				
			}
		}
		
		if (cpvSignal != null) {
			ApplicationSignal cpvAppSignal = new ApplicationSignal(cpvSignal);
			try {
				LOG.info("Pinging CPV: " + cpvAppSignal);
				AuthorLogUtil.createAuthorLogInfo(getApplication(), "Pinging CPV: " + cpvAppSignal);
				readResponses(cpvAppSignal.getDidNumber());
				LOG.info("CPV is available");
				cpvCheckAvailable = true;
				toolsAvailable = true;
			} catch (NegativeResponsesException e) {
				LOG.info("CPV Negative Response {}", e);
				AuthorLogUtil.createAuthorLogInfo(getApplication(), "CPV Negative Response {} " + e);
				analyzeNegativeResponse(e);
			} catch (NoResponseException e) {
				LOG.info("CPV No Response {}", e);
				AuthorLogUtil.createAuthorLogInfo(getApplication(), "CPV No Response {} " + e);
			} catch (FdtCommsException e) {
				LOG.info("FdtCommsException CPV Signal Not found !!!", e);
				AuthorLogUtil.createAuthorLogInfo(getApplication(), "FdtCommsException CPV Signal Not found !!!" + e);
			}
		}
		
		// On a hybrid whose module exposes the COV signal, only the hybrid check remains: VBV and
		// CPV are switched off, which also skips openVent in runEavpTool.
		if(covSignal != null && hybridCpvCheckAvailable) {
			cpvCheckAvailable = false;
			vbvCheckAvailable = false;
			toolsAvailable = true;
		}
		return toolsAvailable;
	}
	
	/**
	 * Validates the NRC responses and informs the user of an available OTA update for OTA related codes
	 * 
	 * @param e
	 *            {@link NegativeResponsesException}
	 */
	private void analyzeNegativeResponse(NegativeResponsesException e) {
		// Each code from 0xF0 to 0xF2 shows the popup, so several such responses in one exception
		// show it several times.
		List<NegativeResponse> negativeResponses = e.getNegativeResponses();
		for (NegativeResponse negativeResponse : negativeResponses) {
			LOG.info("NegativeResponse code: " + negativeResponse.getEquivalentException().getCode());
			AuthorLogUtil.createAuthorLogInfo(getApplication(), "NegativeResponse code: " + negativeResponse
					.getEquivalentException().getCode());
			int nrc = negativeResponse.getEquivalentException().getCode();
			if (nrc == 0xF0 || nrc == 0xF1 || nrc == 0xF2) {
				LOG.info("OTA Negative Response occurred.");
				/* Show popup for OTA Notification */
				OTAEventPopup.showOTAEventInfoPopup();
			}
		}
	}
	
	private void createEvapSignalsMap() {
		// Entries accumulate across calls; a repeated id replaces the earlier signal.
		signalList = Common.getModuleSignals(pcmModule, getApplication());
		for (Signal signal : signalList) {
			if (Arrays.asList(requiredEvapSignals).contains(signal.getSignalId())) {
				evapSignals.put(signal.getSignalId(), signal);
				LOG.info("signalList: " + signal);
			}
		}
	}
	
	/**
	 * Reads the VBV supported signal data's
	 *
	 * @return true when all present signals were read with valid values else false
	 * @throws DataDecodingException
	 * @throws FdtCommsException
	 */
	private boolean checkEntryconditions() throws FdtCommsException, DataDecodingException {
		// The entry conditions are exactly the VBV signal reads.
		return checkVbvSignalsPresent();
	}
	
	private boolean checkVbvSignalsPresent() throws FdtCommsException, DataDecodingException {

		boolean response = true;
		// Reads run in the order ECT, FLI, VPWR, FTP_V, and each runs only while the result is
		// still true. The first failure therefore skips the rest and leaves their screen data
		// null. A signal missing from the map is skipped without failing the check.
		Signal chtSignal = evapSignals.get("ECT");
		LOG.info("chtSignal: " + chtSignal);
		if (chtSignal != null) {
			response = getChtSignalResponse(response, chtSignal);
		}

		Signal fliSignal = evapSignals.get("FLI");
		LOG.info("fliSignal: " + fliSignal);
		if (fliSignal != null && response) {
			response = getFliSgnalResponse(response, fliSignal);
		}

		Signal vpwrSignal = evapSignals.get("VPWR");
		LOG.info("vpwrSignal: " + vpwrSignal);
		if (vpwrSignal != null && response) {
			response = getVpWrSignalResponse(response, vpwrSignal);
		}
		
		Signal ftpSignal = evapSignals.get("FTP_V");
		LOG.info("ftpSignal: " + ftpSignal);
		if (ftpSignal != null && response) {
			response = getFTPSignalResponse(response, ftpSignal);
		}

		return response;
	}
	
	/**
	 * Returns false only for a negative reading; otherwise it returns the incoming flag. An
	 * out-of-range value merely sets showOutOfBoundScreen.
	 */
	private boolean getVpWrSignalResponse(boolean response, Signal vpwrSignal)
			throws FdtCommsException, DataDecodingException {
		double didValue = readResponse(vpwrSignal);
		LOG.info("Battery level - VPWR  is : {} ", didValue);
		AuthorLogUtil.createAuthorLogInfo(getApplication(), "Battery level - VPWR  is : {} " + didValue);
		if (didValue >= 0.0) {
			createVPWRSignals(vpwrSignal, didValue);
		} else {
			return false;
		}
		return response;
	}
	
	private boolean getFliSgnalResponse(boolean response, Signal fliSignal) throws FdtCommsException, DataDecodingException {
		double didValue = readResponse(fliSignal);
		LOG.info("Fuel Level - FLI is : {} ", didValue);
		AuthorLogUtil.createAuthorLogInfo(getApplication(), "Fuel Level - FLI is : {} " + didValue);
		if (didValue >= 0.0) {
			createFLISignals(fliSignal, didValue);
		} else {
			return false;
		}
		return response;
	}
	private boolean getChtSignalResponse(boolean response, Signal chtSignal) throws FdtCommsException, DataDecodingException {
		double didValue = readResponse(chtSignal);
		LOG.info("Engine Coolant Temperature - ECT is : {} ", didValue);
		AuthorLogUtil.createAuthorLogInfo(getApplication(), "Engine Coolant Temperature - ECT is : {} " + didValue);
		if (didValue >= 0.0) {
			createCHTSignals(chtSignal, didValue);
		} else {
			return false;
		}
		return response;
	}

	private boolean getFTPSignalResponse(boolean response, Signal ftpSignal) throws FdtCommsException, DataDecodingException {
		double didValue = readResponse(ftpSignal);
		LOG.info("Fuel Tank Pressure - FTP is : {} ", didValue);
		AuthorLogUtil.createAuthorLogInfo(getApplication(), "Fuel Tank Pressure - FTP is : {} " + didValue);
		if (didValue >= 0.0) {
			createFTPSignals(ftpSignal, didValue);
		} else {
			return false;
		}
		return response;
	}
	
	
	/**
	 * Reads the converted value of the signal; returns a random value to test screens without vehicle connection
	 *
	 * @param signal the Signal
	 * @throws DataDecodingException, FdtCommsException
	 */
	private Double readResponse(Signal signal) throws FdtCommsException, DataDecodingException {

		if (Common.checkFakeConnection()) {
			return (double) RANDOM.nextInt(40);
		}

			double didValue = 0.0;
			try {
				ApplicationSignal appSignal = new ApplicationSignal(signal);
				setConverterForAppSignal(appSignal);
				
				LOG.debug("read response from did: " + appSignal.getDidNumber());
				ByteCollection value = readResponses(appSignal.getDidNumber());
	
				LOG.debug("readResponses byte value: " + value);
				if (value != null) {
					appSignal.setRawValue(value);
					
					didValue = vbvTool.getConverterValue(appSignal);
					
					
				} else {
					didValue = -1.0;
				}
			} catch (NegativeResponsesException e) {
				didValue = -2.0;
				LOG.error(signal.getSignalId() + " Negative Response {}", e);
				analyzeNegativeResponse(e);
			} catch (NoResponseException e) {
				didValue = -1.0;
				LOG.error(signal.getSignalId() + " No Response {}", e);
			}
			
			return didValue;
	}
	
	
	private ByteCollection readResponses(Integer didid) throws FdtCommsException {
		
		// Gets the controller again on each call, instead of using the moduleController field.
		List<KeyedDataResponse<Did, DidValue>> responses = getModuleController(PCM_NODE_ADDRESS)
				.readDidByIdentifier(new Integer[] { didid });
		
		// Null means either no response at all or no data key matching the requested DID.
		if (responses == null || responses.isEmpty()) {
			return null;
		}
		for (KeyedDataResponse<Did, DidValue> response : responses) {
			try {
				if (null != response && null != response.getDataKeys()) {
					for (Did did : response.getDataKeys()) {
						if (null != did && did.getNumber() == didid) {
							LOG.info("Did {} verified", didid);
	
							DidValue data = response.getData(did);
							// Copies the encoded value into a new collection backed by a buffer
							// that wraps the array.
							final byte[] value = data.getEncodedValue().toArray();
							return ByteCollection.createFrom(ByteBuffer.wrap(value));
						}
					}
				}
			} catch (NoSuchDataException e) {
				LOG.error("catch; Reading response from {} failed ", didid, e);
			}
		}
		return null;
	}

	private void registerVbvCommandReceiver() {
		// Binds the tool instance to its receiver class; deRegesiterCommandReceiver removes the
		// binding.
		CommandUtil.registerReceiver(VbvToolCommandReceiver.class, vbvTool);
	}

	private void registerCpvCommandReceiver() {
		    CommandUtil.registerReceiver(CpvToolCommandReceiver.class, cpvTool);
		}

	private void registerHybridCpvCommandReceiver() {
		LOG.debug("register HybridCPVTool");
	    CommandUtil.registerReceiver(HybridCpvToolCommandReceiver.class, hybridCpvTool);
	}
	
	private void deRegesiterCommandReceiver() {
		// Removes all three receivers even if some were never registered, since startEvapApp calls
		// this on every path.
		CommandUtil.deregisterReceiver(HybridCpvToolCommandReceiver.class);
		CommandUtil.deregisterReceiver(CpvToolCommandReceiver.class);
		CommandUtil.deregisterReceiver(VbvToolCommandReceiver.class);
	}
	
	
	/**
	 * Shows the toolbox list on the screen
	 */
	private void showToolboxList() {
			// Labels must match the strings toolCounter compares against. Example: no hybrid, VBV
			// DID failed, CPV pinged: the list is ["CPV Check"].
			List<String> toolList = new ArrayList<>();
			// pings supported VBV
			if (vbvCheckAvailable && pingSignalsVbvCheck) {
				toolList.add("VBV Check");
			}
			// pings supported CPV
			if (cpvCheckAvailable  && pingSignalsCpvCheck) {
				toolList.add("CPV Check");
			}
			
			if (hybridCpvCheckAvailable) {
				toolList.add("Hybrid CPV Check");
			}
			// complex ui
		EvapToolListScreen evapToolListDisplay = new EvapToolListScreen(this, toolList);
		evapToolListDisplay.showScreen();
		// Blocks until the list screen's thread ends; cleanup in startEvapApp runs only after
		// that.
		evapToolListDisplay.waitForThread();
	}
	
	/**
	 * Shows the Entry Condition screen on the UI
	 */
	private void showEntryConditionScreen() {
		EntryConditionScreen entryConditionScreen = new EntryConditionScreen(this);
		// complex ui
		entryConditionScreen.showScreen();
		// Blocks like the tool list, so startup cleanup waits for this screen.
		entryConditionScreen.waitForThread();
	}

	/**
	 * Retrieve the HookupPopupHelper instance
	 *
	 * @return the HookupPopupHelper instance
	 */
	private HookupPopupHelper getHookupHelper() {
		// Created once with the "EvapInstruction" context and reused for both hookup screen ids.
		if (hookupHelper == null) {
			hookupHelper = new HookupPopupHelper(this, "EvapInstruction");
			
		}
		return hookupHelper;
	}
	/**
	 * Show hookUp Screen, where it hooks the cable onto the vehicle Is it requires to hookUp then this hook-up screen
	 * is shown If not, then the hook-up screen is not shown
	 *
	 * @return true if shown properly else returns false
	 */
	private boolean displayHookUpScreen(String hookupScreen) {
		// The busy screen opened in pidPinging is closed before any hookup screen is shown.
		closeBusyScreen();
		List<String> screen = new ArrayList<>();
		screen.add(hookupScreen);
		getHookupHelper().setHideContinue(true);
		return getHookupHelper().showHookupOrPopupScreen(screen, false, "EvapInstruction");
	}
	/**
	 * Method to Initailize the VBVTool method and Register the tool
	 */
	private void initializeVBVTool() {
		LOG.info("initializing VBVTool");
		// The tool is created once, but its receiver is registered again on every call.
		if (vbvTool == null) {
			vbvTool = new VBVToolImpl(this);
		}
		registerVbvCommandReceiver();
	}

	/**
	 * Method to Initailize the CPVTool method and Register the tool
	 */
	private void initializeCPVTool() {
		LOG.info("initializing CPVTool");
		if (cpvTool == null) {
			cpvTool = new CPVToolImpl(this);
		}
		registerCpvCommandReceiver();
	}
	
	/**
	 * Method to Initailize the HybridCPVTool method and Register the tool
	 */
	private void initializeHybridCPVTool() {
		LOG.info("initializing HybridCPVTool");
		if (hybridCpvTool == null) {
			hybridCpvTool = new HybridCPVToolImpl(this);
		}
		registerHybridCpvCommandReceiver();
	}


	/**
	 * Stop the diag session
	 */
	@Override
	public void stopCommsSession() {
		super.stopCommsSession();
	}

	/**
	 * Set toolbox counters
	 * 
	 * @param tool to log
	 */
	public void toolCounter(String tool) {
		// Only exact matches count; "Hybrid CPV Check" changes neither counter.
		if (tool.equals("VBV Check")) {
			vbvCounter++;
		}
		if (tool.equals("CPV Check")) {
			cpvCounter++;
		}
		LOG.info("vbv: " + vbvCounter + ", cpv: " + cpvCounter);
	}

	/**
	 * Record cpv values for author log
	 * 
	 * @param results from cpvTool
	 */
	public void setCpvResults(String results) {
		LOG.info("CPV Check Results: " + results);
		// Keyed by the current cpvCounter, so toolCounter must run first for each run. Example:
		// after the first CPV run the key is 1; a second result before the next increment replaces
		// it.
		cpvDataValues.put(cpvCounter, results);
	}

	/**
	 * Log toolbox execution data to author log and vehicle history
	 */
	public void logData() {
		AuthorLogUtil.createAuthorLogInfo(getApplication(), "Total VBV Runs: " + vbvCounter);
		AuthorLogUtil.createAuthorLogInfo(getApplication(), "Total CPV Runs: " + cpvCounter);
		LOG.info("Logging Data; VBV: " + vbvCounter + ", CPV: " + cpvCounter);
		LOG.info("CPV Check Data: " + cpvDataValues);
		AuthorLogUtil.createAuthorLogInfo(getApplication(), "Logging Data; VBV: " + vbvCounter
				+ ", CPV: "
				+ cpvCounter);
		AuthorLogUtil.createAuthorLogInfo(getApplication(), "CPV Check Data: " + cpvDataValues);



		// Writes both totals and every stored CPV result to the vehicle history through the
		// session logger.
		evaptbLogData.writeVehicleHistory(vbvCounter, cpvCounter, cpvDataValues);
	}	

	/**
	 * Reference the KeyStateManager Service
	 * 
	 * @return keyStateManager a @KeyStateManager service
	 */
	public KeyStateManager getKsmService() {
		// Lazy creation; every ignition-state call in this class goes through here.
		if (keyStateManager == null) {
			keyStateManager = new KeyStateManager(this);
		}
		return keyStateManager;
	}

	/**
	 * Check key is in KOEO
	 * @param none
	 */
	public void checkKOEO() {
		boolean isPopUpShownPersists = true;
		// Repeats until the state reads KOEO or the user exits. When the popup returns true the
		// state is read again; exiting calls stopApp and ends the loop.
		do {
			LOG.info("Verifying the engine state to check if its KOEO");
			if (!getKsmService().getCurrentIgnitionState().equals("KOEO")) {
				LOG.info("State is not KOEO");
				if (!(getKsmService().showKeyStatePopup("KOEO"))) { // User clicks on exit
					LOG.info("User Clicked on Exit");
					isPopUpShownPersists = false;
					stopApp();
				}
			} else {
				LOG.info("State is KOEO");
				isPopUpShownPersists = false;
			}
		} while (isPopUpShownPersists);
	}
	
	/**
	 * Check key is in Engine Running and rpm is valid
	 * @param none
	 */
	public boolean checkKSM() {
		boolean dlcConnection = checkVehicleCableConnection();
		if (dlcConnection) {
			LOG.info("checking rpm");
			boolean validRpm = getKsmService().ignitionStateRequest("ENGINE_RUNNING");
			// An rpm of exactly -400 forces false even if the running state was reached. Without a
			// cable connection the result is false without any rpm check.
			if (-400 == getKsmService().getRpm()) {
				validRpm = false;
			}
			return validRpm;
		}
		return false;
	}
	/**
	 * Check key is in KOEO for hybrid then read to establish ATM pressure
	 * @param none
	 */
	private void readAtm() throws DataDecodingException, FdtCommsException {
		boolean isControlled = false;
		EvapIOControl ioControl = new EvapIOControl(this);
		Signal vpaSignal = evapSignals.get("EVAP_VPA");
		Signal ftpSignal = evapSignals.get("FTP_V");
		// Extended session is entered only when readDiagSession reports false.
		final boolean stillInDiagSession = readDiagSession(0xD100);
		LOG.info("diag session: " + stillInDiagSession);
		if (!stillInDiagSession) {
			startExtendedSession();
		}
		boolean securityEnabled = ioControl.sendSecurityAccess();
		if (securityEnabled) {
			// The COV control for DID 0x0389 is attempted only after security access succeeds;
			// failing it is logged, and the readings below are taken anyway.
			isControlled = ioControl.shortTermAdjustment(0x0389, false);
		}

		if (isControlled) {
			LOG.info("Evap Toolbox - open COV to read atm pressure");
		} else {
			LOG.error("Evap Toolbox - could not open COV to read atm pressure properly");
		}
		
		double elcmPressure = readResponse(vpaSignal);
		double ftpPressure = readResponse(ftpSignal);

		// These values become the hybrid zero references. They may be the -1.0 or -2.0 sentinels
		// if a read failed.
		elcmZeroReference = elcmPressure;
		ftpZeroReference = ftpPressure;
		LOG.info("ftpPressure refernce value: " + ftpPressure);
		LOG.info("elcmPressure refernce value: " + elcmPressure);

		AuthorLogUtil.createAuthorLogInfo(getApplication(), "ftpPressure refernce value: " + ftpPressure);
		AuthorLogUtil.createAuthorLogInfo(getApplication(), "elcmPressure refernce value: " + elcmPressure);

		// Clears all controlled signals and returns to the default session before the tool list
		// opens.
		exitDiagSession();
	}
	/**
	 * Auto open vent
	 * @param none
	 */
	private void openVent() throws DataDecodingException, FdtCommsException {
		EvapIOControl ioControl = new EvapIOControl(this);
		Signal ftpSignal = evapSignals.get("FTP_V");
		final boolean stillInDiagSession = readDiagSession(0xD100);
		LOG.info("diag session: " + stillInDiagSession);
		if (!stillInDiagSession) {
			startExtendedSession();
		}

		boolean securityEnabled = ioControl.sendSecurityAccess();
		if (securityEnabled) {
			try {
				// Commands the CVV with 0 only under granted security access. A failure is logged
				// and the FTP read still follows.
				ioControl.commandCVV(0); 
				LOG.info("Evap Toolbox - open CVV to release pressure");
				AuthorLogUtil.createAuthorLogInfo(getApplication(), "Evap Toolbox - open CVV to release pressure");
			} catch (Exception e) { //open CVV command error
				LOG.error("Evap Toolbox - could not open CVV to release pressure properly; " + e);
			}
		}

		// This reading is only logged; it is not stored anywhere.
		double ftpPressure = readResponse(ftpSignal);

		LOG.info("ftpPressure refrence value: " + ftpPressure);
		AuthorLogUtil.createAuthorLogInfo(getApplication(), "ftpPressure reference value: " + ftpPressure);

		exitDiagSession(); //exit diag session
	}

	/**
	 * Creates the CHT signals
	 */
	private void createCHTSignals(Signal signal, double didValue) {
		// Example: an ECT reading of 100 is above 96.0 and sets the out-of-bound flag. The same 96
		// appears as a limit argument of the screen data.
		chtSignalData = new VbvScreenSignals();

		VbvScreenData vbvScreenData =
				new VbvScreenData(signal, "", 0f, 149f, 10f, 0f, 96f, "DIGITAL", "UPPER");
		chtSignalData.setVbvScreenData(vbvScreenData);
		chtSignalData.setMeasuredValue((float) didValue);
		chtSignalData.setOriginalMeasuredValue((float) didValue);
		if (didValue > (96.0)) {
			showOutOfBoundScreen = true;
		}
	}
	
	/**
	 * Creates the FLI signals
	 */
	private void createFLISignals(Signal signal, double didValue) {
		fliSignalData = new VbvScreenSignals();

		VbvScreenData vbvScreenData =
				new VbvScreenData(signal, "", 0f, 100f, 10f, 5f, 95f, "BAR", "OUTSIDE");
		fliSignalData.setVbvScreenData(vbvScreenData);
		fliSignalData.setMeasuredValue((float) didValue);
		fliSignalData.setOriginalMeasuredValue((float) didValue);
		// Readings below 5 or above 95 set the flag; for example, 3 sets it.
		if (didValue < (5) || didValue > 95.0) {
			showOutOfBoundScreen = true;
		}
	}
	
	/**
	 * Creates the VPWR signals
	 */
	private void createVPWRSignals(Signal signal, double didValue) {
		vpwrSignalData = new VbvScreenSignals();

		VbvScreenData vbvScreenData =
				new VbvScreenData(signal, "", 0f, 20f, 10f, (float) 11.4, 20f, "DIGITAL", "LOWER");
		vpwrSignalData.setVbvScreenData(vbvScreenData);
		vpwrSignalData.setMeasuredValue((float) didValue);
		vpwrSignalData.setOriginalMeasuredValue((float) didValue);
		// Compares against the float 11.4f, which is slightly above 11.4 as a double, so a reading
		// of exactly 11.4 is flagged.
		if (didValue <= 11.4f) {
			showOutOfBoundScreen = true;
		}
	}
	
	/**
	 * Creates the FTP signals
	 */
	private void createFTPSignals(Signal signal, double didValue) {
		ftpSignalData = new VbvScreenSignals();
		float lowerLimit = 2.4f;
		float upperLimit = 2.8f;
		// Limits are 2.4 to 2.8 V, or 0.5 to 4.5 V on a hybrid, so a reading of 3.0 fails only
		// without a hybrid.
		if (hybridCpvCheckAvailable) {
			lowerLimit = 0.5f;
			upperLimit = 4.5f;
		}
		VbvScreenData vbvScreenData =
				new VbvScreenData(signal, "V",1f, 4f,  0.01f, lowerLimit, upperLimit, "HISTO", "OUTSIDE");
		ftpSignalData.setVbvScreenData(vbvScreenData);
		ftpSignalData.setMeasuredValue((float) didValue);
		ftpSignalData.setOriginalMeasuredValue((float) didValue);
		if (didValue < (lowerLimit) || didValue > upperLimit) {
			
						// The exception is only carried into the error report. The value is
						// rounded to three decimals: 2.91234 becomes round(2912.34) = 2912, shown
						// as 2.912.
						configErrorReport("EVAPTB - FTP OoR",
							"G2123875",
							new NullPointerException("FTP out of range"),
							"FTP (V): " + Math.round(didValue*1000.0)/1000.0);
			showOutOfBoundScreen = true;
		}
	}


	/**
	 * This method displays the Busy scree whent he tool is waiting for the response of any method
	 *
	 * @param titleMnemonicId
	 *            the mnemonic id of the title to display
	 * @param messageMnemonicId
	 *            the mnemonic id of the message to display
	 */
	public void showBusyScreen(String titleMnemonicId, String messageMnemonicId) {
		// The first call creates and shows the screen; later calls only replace its translated
		// texts.
		if (busyScreen == null) {
			busyScreen = new BusyScreen(getComplexToolApplication());
			busyScreen.showBusyScreen(Translator.getMessage(titleMnemonicId),
					Translator.getMessage(messageMnemonicId));
		} else {
			busyScreen.updateBusyScreen(Translator.getMessage(titleMnemonicId),
					Translator.getMessage(messageMnemonicId));
		}
	}

	/**
	 * This method closes the Busy screen on request
	 */
	public void closeBusyScreen() {
		// A no-op when no busy screen was ever created.
		if (busyScreen != null) {
			busyScreen.closeBusyScreen();
		}
	}
	
/**
	 * This method checks the Device COnnection
	 */
	public void checkDeviceandCableConnection() {
		// Stops comms before checking. Without a VCI device the device popup runs; with one, a
		// battery voltage below 8 (other than -1) runs the cable check instead. Otherwise the
		// tools are retested directly. Example: voltage 7 runs the cable check, while -1 skips it.
		stopCommsSession();
		int vol=getComplexToolApplication().getBatteryVoltage();
		if(!Common.checkVciDeviceConnection()) {
			if(checkDeviceConnection()) {
				checkDeviceErrorsinTool(vbvTool,cpvTool,hybridCpvTool);
			}else {
				getComplexToolApplication().stopAll();
			}
		}else if (vol < 8 && vol != -1 ) {
			if(checkVehicleCableConnection()) {
				checkDeviceErrorsinTool(vbvTool,cpvTool,hybridCpvTool);
			}else {
				getComplexToolApplication().stopAll();
			}
		}else {
			checkDeviceErrorsinTool(vbvTool,cpvTool,hybridCpvTool);
		}
	}
	
	private void checkDeviceErrorsinTool(VBVToolImpl vbv, CPVToolImpl cpv, HybridCPVToolImpl hybridCpv) {
		// A tool is retested only if it reports a device error and the return to the default
		// session succeeded.
		if(vbvTool.getDeviceError() && exitDiagSession()) {
			vbvTool.retestVbvTool("vbvTool");
		}
		if(cpvTool.getDeviceError() && exitDiagSession()) {
			cpvTool.retestCpvTool("cpvTool");
		}
		if(hybridCpvTool.getDeviceError() && exitDiagSession()) {
			hybridCpvTool.retestHybridCpvTool("hybridCpvTool");
		}
	}

	public boolean exitDiagSession() {

		// Clears the controlled signals of every DID controller before leaving the session.
		for (Map.Entry<Integer, SuperDidController> didEntry : this.getSuperModuleController(PCM_NODE_ADDRESS)
				.getDidMap().entrySet()) {
			SuperDidController superDid = didEntry.getValue();
			superDid.clearAllSignals();
		}
		try {
			// On failure this logs, lets vbvTool handle its check, and returns false.
			getModuleController(PCM_NODE_ADDRESS).enterDiagnosticSession(SessionName.DEFAULT, false);
			return true;

		} catch (FdtCommsException e) {
			LOG.error("catch; Entering Default Session Failed!! Module didn't Respond", e);
			AuthorLogUtil.createAuthorLogInfo(getApplication(),"Entering Default Session Failed!! Module didn't Respond");
			vbvTool.handleVBVCheck();
		}
		return false;
	}
	
	public boolean readDiagSession(int value) throws FdtCommsException {
		try {
			// If getting a fresh controller fails, the previous moduleController is used for the
			// read below.
			moduleController = getModuleController(PCM_NODE_ADDRESS);
		} catch (FdtCommsException e1) {
			LOG.error("Error creating moduleController", e1);
		}

		List<KeyedDataResponse<Did, DidValue>> readDataIDs = null;
		// A comms failure on this read propagates; an empty result or no matching key returns
		// false.
		readDataIDs = moduleController.readDidByIdentifier(new Integer[] { value });
		if (!readDataIDs.isEmpty()) {
			for (KeyedDataResponse<Did, DidValue> response : readDataIDs) {
				try {
					if (response != null && response.getDataKeys() != null)
					{
						for (Did did : response.getDataKeys())
						{
							if (did != null && did.getNumber() == value)
							{
								DidValue data = response.getData(did);
								LOG.info("Data 0xD100 value 1: " + data.getEncodedValue().getBit(0,1));
								// Returns bit 0 of the encoded value for the matching key.
								return data.getEncodedValue().getBit(0,1);
							}
						}
					}
				} catch (NoSuchDataException e) {
					LOG.error("Bad Morgan data",e);
				}
			}
		}
		return false;
	}
	
	private void startExtendedSession() throws FdtCommsException {
		// The session is requested first; the new super controller is then marked as being in an
		// extended session.
		getModuleController(PCM_NODE_ADDRESS).enterDiagnosticSession(SessionName.EXTENDED, false);

		SuperModuleController superModuleController = getSuperModuleController1(PCM_NODE_ADDRESS);
		superModuleController.setExtendedSession(true);
	}
	
	public SuperModuleController getSuperModuleController1(int nodeAddr) {
		SuperModuleController superControlMod = null;
		try {
			// A new controller is built on each call, and null is returned when the module
			// controller cannot be obtained.
			superControlMod = new SuperModuleController(nodeAddr, getModuleController(nodeAddr), true);
		} catch (FdtCommsException e) {
			LOG.error("Failed to access Super Module Controller !!", e);
		}
		return superControlMod;
	}

	private boolean checkDeviceConnection() {
		// Reset on each call, so the result reflects only this check and any retry started from
		// its popup.
		isDeviceConnected = false;
		// Vci Device Check & DeviceName check, if pass then mark as true;
		if (Common.checkVciDeviceConnection()) {
			isDeviceConnected = true;
		} else {
		    // The popup runs synchronously through DisplayUtils, so the return below happens only
		    // after the user responds.
		    DisplayUtils.syncExec(new Runnable() {
                @Override
                public void run() {
					String vciDevice = System.getProperty("selected.device.start");
					// The retry button is offered only when the selected.device.start system
					// property is set.
					final boolean enableRetryButton = vciDevice != null;
					final DeviceNotConnectedPopUp popup = new DeviceNotConnectedPopUp(enableRetryButton);
					popup.setListener(new DeviceNotConnectedPopUp.UserActionListener() {

		                public void onResult(DeviceNotConnectedPopUp.Result result) {
		                    // if Retry button was present and it was used
		                    if (enableRetryButton && result == DeviceNotConnectedPopUp.Result.RETRY) {
		                        popup.dispose();
		                        // The retry runs a nested check, which may set the shared field to
		                        // true before the outer call returns it.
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

		// True only if the VCI connection was found, either directly or during a retry.
		return isDeviceConnected;
	}
	
	
	private void registerToolChangeListener() {
		try {
			final CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
			// With no command invoker available, registration is skipped without an error.
			if (cmdInvoker != null) {
				cmdInvoker.invoke(new RegisterToolChangeListener(this));
			}
		} catch (CommandInvokerException e) {
			LOG.error("catch; Failed to call RegisterToolChangeListener!", e);
		}
	}

	private void deregisterToolChangeListener() {
		try {
			final CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
			if (cmdInvoker != null) {
				cmdInvoker.invoke(new DeregisterToolChangeListener(this));
			}
		} catch (CommandInvokerException e) {
			LOG.error("catch; Failed to call DeregisterToolChangeListener!", e);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.melbevan.fdt.hmi.core.batonmanager.command.ToolChangeListener#toolReleaseResourceNotification(java.lang.String)
	 */
	@Override
	public void toolReleaseResourceNotification(String strTool) {
		// Acts only for the tool id G2123875; other ids are only logged at debug level.
		if (strTool.compareToIgnoreCase("G2123875") == 0) {
			LOG.info("Calling global clean up for :" + strTool);
			final ToolApplicationBatonListener applicationBatonListener = ToolApplicationBatonListener
					.getInstance(getApplication().getProcUid());

			// Resource cleanup is skipped under a fake connection, but the baton lock is still
			// freed below.
			if (!Boolean
					.parseBoolean(SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION))) {
				cleanUp();
				LOG.info("Successfully cleaned resources for the tool " + strTool);
			}
			applicationBatonListener.setLockFreeStatus(true);
			AuthorLogUtil.createAuthorLogInfo(getApplication(), "Baton has been released for application " +
					getApplication().getProcUid());
		}
	}

	/* (non-Javadoc)
	 * @see com.melbevan.fdt.hmi.core.batonmanager.command.ToolChangeListener#toolChangeNotification(java.lang.String)
	 */
	@Override
	public void toolChangeNotification(String strTool) {
		if (strTool.compareToIgnoreCase("G2123875") == 0) {
			final CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
			// If the baton owner's application already has this id, nothing else is done.
			final BatonOwner batonOwner = cmdInvoker.invoke(new GetBatonOwner());
			if (batonOwner != null && batonOwner.getApplication() != null
					&& batonOwner.getApplication().getProcUid()
							.equalsIgnoreCase("G2123875")) {
				return;
			}

			final ToolApplicationBatonListener applicationBatonListener = ToolApplicationBatonListener
					.getInstance(getApplication().getProcUid());
			// If the baton cannot be acquired, the lock is marked free and comms are not
			// restarted.
			if (!BatonManager.acquireApplicationBaton(getApplication(), false,
					applicationBatonListener)) {
				AuthorLogUtil.createAuthorLogInfo(getApplication(), "Baton has been released for application " +
						strTool);
				applicationBatonListener.setLockFreeStatus(true);
				return;
			}
			AuthorLogUtil.createAuthorLogInfo(getApplication(), "Baton has been acquired for application " + strTool);
			// Marks the lock as held before notifying the view and restarting comms.
			applicationBatonListener.setLockFreeStatus(false);

			if (EvapApplicationView.getSingleton().isUnitChangeEnabled()) {
				// Notify the view of the unit change
				EvapApplicationView.getSingleton().unitChangeNotification();
			}
			// Comms restart only after the baton has been acquired.
			startCommsSession();
		}
		LOG.debug("Tool change notification received.");
	}
}
