/*
 * Runs the clutch test from start to result. startApp picks the TCM or PCM address, builds a DID
 * reader for it, registers for tool-change events and shows the introduction screen.
 * openPreconditionScreen then follows one of two paths. One path checks for KOEO, reads DIDs EE34
 * and EE33 and shows the selection screen. The other sends the stored EE34 reply to the clutch
 * diagnostic command and shows the result screen. The fields responses, appStop, isTCMPresent and
 * the busy-screen flag carry state between calls. stopApp deregisters the receivers and the
 * listener, frees the baton and closes the reader.
 */
package com.melbevan.fdt.application.allclutch.anomaly.detection.test;

import com.melbevan.dsp.domain.vehicle.comms.exceptions.NegativeResponseException;
import com.melbevan.etis.runtime.apps.otx.core.BaseApplication;
import com.melbevan.etis.runtime.apps.otx.utils.types.common.ByteFieldVariable;
import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.services.vehicle.comms.core.data.DidValue;
import com.melbevan.etis.runtime.services.vehicle.comms.core.exception.NoSuchDataException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.KeyedDataResponse;
import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.fdt.application.allclutch.anomaly.detection.test.template.AllClutchInstructionScreen;
import com.melbevan.fdt.application.allclutch.anomaly.detection.test.template.AllClutchTestResultScreen;
import com.melbevan.fdt.application.allclutch.anomaly.detection.test.template.AllClutchTestSelectionScreen;
import com.melbevan.fdt.application.core.busyscreen.BusyScreen;
import com.melbevan.fdt.application.core.comms.CommsServicesReadPCM;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.comms.ModuleController;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.hmi.allclutch.anomaly.detection.test.AllClutchAnomalyDetectionTestApplicationView;
import com.melbevan.fdt.hmi.allclutch.anomaly.detection.test.commands.AllClutchAnomalyDetectClutchTestCommandReceiver;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.batonmanager.BatonManager;
import com.melbevan.fdt.hmi.core.batonmanager.ToolApplicationBatonListener;
import com.melbevan.fdt.hmi.core.batonmanager.command.DeregisterToolChangeListener;
import com.melbevan.fdt.hmi.core.batonmanager.command.RegisterToolChangeListener;
import com.melbevan.fdt.hmi.core.batonmanager.command.ToolChangeListener;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.host.commands.NonAppCommandReceiver;
import com.melbevan.fdt.hmi.host.commands.NonAppReleaseFocusCommandReceiver;
import com.melbevan.fdt.hmi.tools.common.DidReadUtil;
import com.melbevan.fdt.hmi.tools.ksm.KeyStateManager;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.services.application.command.GetBatonOwner;
import com.melbevan.otx.services.application.model.BatonOwner;
import com.melbevan.otx.services.rest.client.fdsp.cdfdiag.model.ClutchDiagResults;
import com.melbevan.otx.services.rest.client.fdsp.command.GetClutchDiagResults;
import com.melbevan.otx.services.rest.client.fdsp.exception.CDFDiagException;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.vehicle.model.Module;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the main class of the All Clutch Test. Test for the following DIDs -
 * EE33 and EE34
 */

public class AllClutchAnomalyDetectionTestImpl extends CommsServicesReadPCM
      implements ToolChangeListener, AllClutchAnomalyDetectClutchTestCommandReceiver,NonAppCommandReceiver, NonAppReleaseFocusCommandReceiver {
	// LOGGER
	private static final Logger LOG = LoggerFactory.getLogger(AllClutchAnomalyDetectionTestImpl.class);

	// Busy screen variables
	private BusyScreen busyScreen = null;
	/**
	 * This is true while a busy screen is shown. showBusyScreen compares against it, so repeated
	 * show or hide requests are ignored.
	 */
	private boolean bBusyScreenShowFlag = false;
	private static final String C_CLUTCH_LEAK_TEST = "c.clutch.diagnostic.test";
	private static final String PLEASE_WAIT = "application.please.wait";

	// Introduction screen variables
	private AllClutchInstructionScreen allClutchIntroductionScreen;
	/**
	 * Created on first use by getKsmService and then reused.
	 */
	private KeyStateManager keyStateManager;

	/**
	 * Set when the DID reader cannot be built or the user exits the KOEO prompt. In either case
	 * openPreconditionScreen skips the DID read.
	 */
	private boolean appStop;

	// Baton handlers
	private ToolApplicationBatonListener applicationBatonListener = null;

	/**
	 * getModuleAddress falls back to this address when no TCM is found.
	 */
	private static final int PCM_NODE = 0x07E0;
	public static final int TCM_NODE = 0x07E1;

	// TCM present variable
	private boolean isTCMPresent = false;
	private static final String PROTOCOL_NAME = "HSCAN";
	/**
	 * Built in startApp for the chosen module, then closed and cleared in stopApp. While it is
	 * null, openPreconditionScreen makes no DID read.
	 */
	private DidReadUtil didReadUtil;

	private BaseApplication baseApplication;

	private  AllClutchAnomalyDetectionTestApplicationView allClutchView = null;

	private AllClutchTestResultScreen testResultScreen = null;
	private AllClutchTestSelectionScreen testSelectionScreen = null;
	/**
	 * Holds five comma-joined booleans for clutches B through F in that order, or null when no
	 * diagnostic result was obtained.
	 */
	private String testResult=null;
	/**
	 * Holds the EE34 value taken from responses, which is sent to the diagnostic command.
	 */
	private ByteCollection didPayloadResponse = null;
 
	// DID IDs to be read
	private final String didIds[] =
	{ "EE34", "EE33"};;
	// Response object for didIds passed to the DID Read Utility
	private ByteFieldVariable responses[] = new ByteFieldVariable[didIds.length];

	/**
	 * Register services, receivers, and listeners
	 */
	public void initialize() {
		logAuthorLogInfo("Initialising All Clutch Test");
		try {

			// Without the application link the event factory is not created, but the command
			// receivers are still registered below.
			if (this.getComplexToolApplication() != null) {
				this.getFeedbackInstance().createEventFactory(this.getComplexToolApplication().getApplication());
			}
		} catch (ComplexToolException ex) {
			logAuthorErrorLogSnapshot("All Clutch Test failed", ex);
		}
		// Registers this object as receiver for clutch test commands; stopApp removes it.
		registerCommandReceivers();
	}

	/**
	 * Entry point into application, after all impl objects are ready
	 */
	public void startApp() {
		// Cleared on each start so that a stop from an earlier run does not block the DID read.
		appStop = false;
		try
		{
			initializeBaseApplication();
			// The first call probes for a TCM. A positive answer is cached, but while the PCM is
			// in use each later call probes again.
			int moduleAddress = getModuleAddress();
			LOG.debug("All-Clutch DID reader initialization using {} module address {}",
			      moduleAddress == TCM_NODE ? "TCM" : "PCM",
			      Integer.toHexString(moduleAddress).toUpperCase());
			logAuthorLogInfo("All-Clutch DID reader initialization using "
			      + (moduleAddress == TCM_NODE ? "TCM" : "PCM") + " module address 0x"
			      + Integer.toHexString(moduleAddress).toUpperCase());
			didReadUtil = new DidReadUtil(baseApplication, moduleAddress, PROTOCOL_NAME);
		}
		catch (RuntimeException ex)
		{
			LOG.error("Failed to initialize DID reader", ex);
			logAuthorErrorLogSnapshot("All-Clutch Test failed to initialize DID reader", ex);
			// On failure the method returns before any screen is shown or the tool-change listener
			// is registered.
			appStop = true;
			return;
		}
		// No busy screen is shown yet, so the flag check turns this call into a no-op.
		showBusyScreen(false, C_CLUTCH_LEAK_TEST, PLEASE_WAIT);
		registerToolChangeListener();
       
		allClutchView = AllClutchAnomalyDetectionTestApplicationView.getSingleton();
		AuthorLogUtil.appClearCurrentStatus(getApplication());
		logAuthorLogInfo("All-Clutch: All-Clutch Tool has started.");

		// Introduction screen
		allClutchIntroductionScreen = new AllClutchInstructionScreen(this);
		allClutchIntroductionScreen.showScreen();
		// Blocks until the introduction screen's thread ends.
		allClutchIntroductionScreen.waitForThread();

	}

	/**
	 * Creates at most one BaseApplication, with an empty main, which DidReadUtil receives as its
	 * application.
	 */
	private void initializeBaseApplication()
	{
		if (baseApplication == null)
		{
			baseApplication = new BaseApplication()
			{
				@Override
				public void main() throws Exception
				{
				}
			};
		}
	}

	/*
	 * To open the preconditon pop-up screen
	 */
	public void openPreconditionScreen(boolean selectionScreenActive) {

		showBusyScreen(true, "allclutch.detection.test.title", "application.please.wait");
		// True runs the KOEO check and DID read and opens the selection screen. False evaluates
		// the stored reply and opens the result screen.
		if (selectionScreenActive)

		{
			// May loop on the key-state popup until KOEO is reached or the user exits, which sets
			// appStop.
			checkKOEO();
			// To activate the pop-up for User with KOEO to run test
			if (!appStop) {
				LOG.info("ReadDidAndUpdateValues");
				if (didReadUtil == null)
				{
					LOG.error("DID reader has not been initialized");
					logAuthorLogInfo("DID reader has not been initialized");
					return;
				}
				logAuthorLogInfo("Reading DIDs EE34 and EE33 using "
				      + (isTCMPresent() ? "TCM" : "PCM") + " module address 0x"
				      + Integer.toHexString(getModuleAddress()).toUpperCase());
				// Replaces the whole responses array. readAPITestResult pairs each entry with
				// didIds by index.
				responses = didReadUtil.readDid(didIds);
				showBusyScreen(false, "allclutch.detection.test.title", "application.please.wait");
				// Any earlier selection screen is closed first, so only one is open at a time.
				if (testSelectionScreen != null) {
					testSelectionScreen.closeScreen();
					testSelectionScreen = null;
				}

				testSelectionScreen = new AllClutchTestSelectionScreen(this);
				testSelectionScreen.showScreen();
				// Blocks until that screen's thread ends, so this method returns only after the
				// user leaves it.
				testSelectionScreen.waitForThread();
			} else {
				showBusyScreen(false, "allclutch.detection.test.title", C_CLUTCH_LEAK_TEST);
				logAuthorLogInfo("Tool is not satisfying the KOEO condition");

			}

		} else
		{
          // Works on the responses from the most recent DID read on the selection path.
          readAPITestResult();
			showBusyScreen(false, "allclutch.detection.test.title", "application.please.wait");

			if (testResultScreen != null) {
				testResultScreen.closeScreen();
				testResultScreen = null;
			}

			testResultScreen = new AllClutchTestResultScreen(this);
			testResultScreen.showScreen();
			testResultScreen.waitForThread();

		}

	}
	
	/**
	 * Takes the EE34 response, validates its payload length and hex format,
	 * and passes it to the clutch diagnostic service. The result is handed
	 * to the application view.
	 */
	private void readAPITestResult()
	{
		// testResult is a field, so it is cleared here before each run.
		testResult = null;
		// Set when there is no EE34 value, when the reply fails a check, or when the diagnostic
		// command throws. The view receives it together with testResult.
		boolean testAborted = false;
		ClutchDiagResults clutchResult = null;	    		
    	// Stops at the first EE34 entry, and only the entries up to it are logged. With didIds as
    	// {"EE34", "EE33"}, the loop logs EE34 and breaks at i = 0.
    	for (int i = 0; i < responses.length; i++) 
    	{
    		logAuthorLogInfo("Response for DID " + didIds[i] + ": " + responses[i].getValue());
    		 if ("EE34".equalsIgnoreCase(didIds[i]))
	    		 {
	    			 didPayloadResponse = responses[i].getValue();
	    			 break;
	    		 }
    	  }
    	// Key passed to the diagnostic command along with the payload.
    	ByteCollection didName = ByteCollection.parse("EE34");
    	if (didPayloadResponse != null) {
			String hexResponse = didPayloadResponse.toString();
			// Removes brackets, commas and whitespace to leave one run of characters. For example,
			// a text of "[62, EE, 34]" would become "62EE34".
			String response = hexResponse.replace("[", "").replace("]", "").replace(",", "").replaceAll("\\s+", "");
			
			// Hex characters preceding the payload
			int headerLength = 14;
			// A reply of 14 characters or fewer leaves no payload, so the test is aborted.
			if (response.length() <= headerLength)
			{
				logAuthorLogInfo("EE34 response is too short. Length = " + response.length());
				testAborted = true;
			}
			else
			{
				int payloadLength = response.length() - headerLength;
				// Only payloads of exactly 4000 or 6000 characters go on. For example, a
				// 4014-character reply gives 4000 and passes, while 4020 gives 4006 and aborts.
				// The hex check that follows covers the header characters too.
				if (payloadLength != 4000 && payloadLength != 6000)
				{
					logAuthorLogInfo("Skipping EE34 API call. Invalid payload length = " + payloadLength);
					testAborted = true;
				}
				else if (!response.matches("[0-9A-Fa-f]+"))
				{
					logAuthorLogInfo("Skipping EE34 API call. Invalid hexadecimal response.");
					testAborted = true;
				}
				else
				{
					try
					{
						// The command receives the original ByteCollection; the cleaned string was
						// used only for the checks above.
						clutchResult = CommandUtil.invokeCommand(new GetClutchDiagResults(didName, didPayloadResponse, true, true), true);
						// Joined in B, C, D, E, F order. For example,
						// "false,true,false,false,false" means only the C clutch failed.
						testResult = clutchResult.isTransBClutchFailed() + ","
								+ clutchResult.isTransCClutchFailed() + ","
								+ clutchResult.isTransDClutchFailed() + ","
								+ clutchResult.isTransEClutchFailed() + ","
								+ clutchResult.isTransFClutchFailed();
						logAuthorLogInfo("API Responses for EE34 , Test Status - All Clutch Failed: "+ testResult);
					}
					catch (CDFDiagException e)
					{
						// testResult stays null on this path, because it is assigned only after
						// the command returns.
						testAborted = true;
						logAuthorLogInfo("Test Aborted due to Exception: " + e);
					}
				}
			}
			
		}
    	// With no EE34 value no test ran, so the view gets an aborted run with a null result.
    	if (didPayloadResponse == null) {
    		testAborted = true;
    	}
    	// This is a static call, so the result goes to the view class and not through the
    	// allClutchView instance.
    	AllClutchAnomalyDetectionTestApplicationView.setTestResult(testResult, testAborted);
	}

	/**
	 * Checks whether a module is supported on the connected system. This
	 * queries system configuration/registry info only and does not send a
	 * request to the vehicle.
	 * 
	 * @param moduleAddress
	 *           The address for the module to check.
	 * @return True if the module is supported, otherwise false.
	 */
	private boolean isModuleSupported(int moduleAddress)
	{
		// Only one address is requested, so any non-null module in the returned list means it is
		// supported.
		List<Integer> addressList = new ArrayList<>();
		addressList.add(moduleAddress);
		// An empty list, or one holding only nulls, gives false.
		List<Module> modules = getModulesAndSystems().getModules(addressList);
		for (Module module : modules)
		{
			if (module != null)
			{
				return true;
			}
		}
		LOG.debug("Module {} is not supported.", Integer.toHexString(moduleAddress).toUpperCase());
		return false;
	}

	/**
	 * Attempts to read the Diagnostic Session Data ID. It does not matter if
	 * the access is denied or not as we are just attempting to see if it
	 * exists. This sends a request to the vehicle to read the DID.
	 * 
	 * @param moduleAddress
	 *          The address of the module to read the DID from.
	 * @return If the DID read was positive or it was denied then it returns
	 *         true. Otherwise it returns false.
	 */
	private boolean readDiagSession(int moduleAddress)
	{
	
		boolean isSupported = false;
		try
		{
			// Reads only the diagnostic session DID and then looks for it by number among the
			// returned keys.
			ModuleController moduleController = getModuleController(moduleAddress);
			List<KeyedDataResponse<Did, DidValue>> readDataIDs =
			      moduleController.readDidByIdentifier(new Integer[] { getDiagSessionAddr() });
			// Labelled so that the first matching DID ends both loops at once.
			outer: for (KeyedDataResponse<Did, DidValue> response : readDataIDs)
			{
				if (response != null && response.getDataKeys() != null)
				{
					for (Did did : response.getDataKeys())
					{
						if (did != null && did.getNumber() == getDiagSessionAddr())
						{
							DidValue data = response.getData(did);
							// Counts as supported only when the encoded value holds at least one
							// bit.
							isSupported = data != null && data.getEncodedValue() != null
							      && data.getEncodedValue().getBitLength() > 0;
							break outer;
						}
					}
				}
			}
		}
		catch (FdtCommsException ex)
		{
			// A negative response still shows that the module answered, so it counts as supported.
			// Other comms failures leave the result false.
			if (ex.getCause() instanceof NegativeResponseException)
			{
				isSupported = true;
			}
		}
		catch (NoSuchDataException ex)
		{
			// Missing data is logged and gives false.
			LOG.error("Failed to read diagnostic session DID", ex);
		}

		return isSupported;
	}

	/**
	 * Checks if the TCM module is present using the diagnostic session DID.
	 * A positive result is cached so it only needs to be found once.
	 * 
	 * @return True if present. Otherwise it is assumed that the PCM is
	 *         present.
	 */
	public boolean isTCMPresent()
	{
		// Only a positive result is cached. While the PCM is chosen, each call repeats both the
		// registry lookup and the vehicle request.
		if (isTCMPresent)
		{
			return true;
		}
		// The registry check runs first. Short-circuit evaluation means no request goes to the
		// vehicle when the TCM is not supported.
		if (isModuleSupported(TCM_NODE) && readDiagSession(TCM_NODE))
		{
			isTCMPresent = true;
			logAuthorLogInfo("TCM selected for All-Clutch DID reads at address 0x"
			      + Integer.toHexString(TCM_NODE).toUpperCase());
			return true;
		}
		logAuthorLogInfo("PCM selected for All-Clutch DID reads at address 0x"
		      + Integer.toHexString(PCM_NODE).toUpperCase());
		return false;
	}

	/**
	 * Returns the node address for the current module. If the TCM is present
	 * then it is assumed that the module is the TCM, otherwise the PCM
	 * module is used.
	 * 
	 * @return The node address.
	 */
	public int getModuleAddress()
	{
		return isTCMPresent() ? TCM_NODE : PCM_NODE;
	}
	
	
	public void checkKOEO() {
		boolean isPopUpShownPersists = false;
		// Repeats while the user keeps confirming the popup without reaching KOEO, and ends on
		// KOEO or on exit.
		do {
			LOG.info("Verifying the engine state to check if its KOEO");
			isPopUpShownPersists = true;
			if (!getKsmService().getCurrentIgnitionState().equals("KOEO")) {
				LOG.info("State is not KOEO");
				// The busy screen is hidden before the key-state popup is shown.
				showBusyScreen(false, "allclutch.detection.test.title", "application.please.wait");
				// A true return rechecks the state on the next pass; false means the user chose to
				// exit.
				if (!getKsmService().showKeyStatePopup("KOEO")) {
					LOG.info("User Clicked on Exit");
					isPopUpShownPersists = false;
					appStop = true;
					// Stops the whole application. appStop then tells openPreconditionScreen to
					// skip the DID read.
					getComplexToolApplication().stopAll();

				}
			} else {
				LOG.info("State is KOEO");
				isPopUpShownPersists = false;
			}
		} while (isPopUpShownPersists);
	}

	/**
	 * Stop receivers and listeners and release the baton
	 */
	public void stopApp() {		
		deregisterCommandReceiver();
		deregisterToolChangeListener();
		// The baton is released only on a real connection, and only if a tool-change notification
		// has created the listener.
		if (!Common.checkFakeConnection() && (null != applicationBatonListener)) {
			applicationBatonListener.setLockFreeStatus(true);
		}
		if (didReadUtil != null)
		{
			// Closing and clearing the reader makes a second stopApp skip this step.
			didReadUtil.close();
			didReadUtil = null;
		}

		LOG.info("All Clutch Test app stopped");
		logAuthorLogInfo("All Clutch Test app stopped");

	}

	private void registerCommandReceivers() {
		CommandUtil.registerReceiver(AllClutchAnomalyDetectClutchTestCommandReceiver.class, this);

	}

	private void deregisterCommandReceiver() {

		CommandUtil.deregisterReceiver(AllClutchAnomalyDetectClutchTestCommandReceiver.class);

	}

	/**
	 * Runs on the display thread and waits for it to finish. A BusyScreen is created or closed
	 * only when the requested state differs from bBusyScreenShowFlag.
	 */
	public void showBusyScreen(final boolean bShow, final String title, final String displayValue) {

		DisplayUtils.syncExec(new Runnable() {
			public void run() {
				// A hide request when nothing is shown, or a show request when one already is,
				// does nothing. This keeps closeBusyScreen from being called on null.
				if (bShow != bBusyScreenShowFlag) {
					if (bShow) {
						busyScreen = new BusyScreen(getComplexToolApplication());
						// title and displayValue are message keys, translated here.
						busyScreen.showBusyScreen(Translator.getMessage(title), Translator.getMessage(displayValue));
					} else {
						busyScreen.closeBusyScreen();
						busyScreen = null;
					}
					bBusyScreenShowFlag = bShow;
				}

			}
		});
	}

	public KeyStateManager getKsmService() {
		if (keyStateManager == null) {
			keyStateManager = new KeyStateManager(this);
		}

		return keyStateManager;

	}

	/**
	 * A failure to reach the application is logged, not thrown, so callers can log from any path.
	 */
	public void logAuthorErrorLogSnapshot(String expMessage, Exception exp) {
		try {
			AuthorLogUtil.createAuthorErrorLogSnapshot(getComplexToolApplication().getApplication(), expMessage, exp);

		} catch (ComplexToolException e) {
			LOG.error("AllClutchTest: unable to get complex tool application", e);
		}
	}

	/**
	 * Same handling as logAuthorErrorLogSnapshot, but writes an info entry.
	 */
	public void logAuthorLogInfo(String expMessage) {
		try {
			AuthorLogUtil.createAuthorLogInfo(getComplexToolApplication().getApplication(), expMessage);

		} catch (ComplexToolException e) {
			LOG.error("AllClutchTest: unable to get complex tool application", e);
		}
	}

	@Override
	public void toolChangeNotification(String strTool) {
		// Only this tool id acts on the baton; other ids are just logged below.
		if (strTool.compareToIgnoreCase("G2551329") == 0) {
			CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
			BatonOwner batonOwner = cmdInvoker.invoke(new GetBatonOwner());
			// If this tool id already holds the baton, the method returns at once and skips the
			// log lines below.
			if (batonOwner != null && batonOwner.getApplication() != null
					&& batonOwner.getApplication().getProcUid().equalsIgnoreCase("G2551329")) {
				return;
			}
			applicationBatonListener = ToolApplicationBatonListener.getInstance((getApplication().getProcUid()));

			// If the baton cannot be acquired, the listener is marked lock-free and the method
			// returns before logging.
			if (!BatonManager.acquireApplicationBaton(getApplication(), false, applicationBatonListener)) {

				applicationBatonListener.setLockFreeStatus(true);
				return;
			}
			{
				LOG.debug("setLockFreeStatus.");
				// Reached only after the baton is acquired, and marks the lock as held.
				applicationBatonListener.setLockFreeStatus(false);
			}
		}
		LOG.debug("Tool change notification received.");
		logAuthorLogInfo("Tool change notification received.");
	}

	@Override
	public void toolReleaseResourceNotification(String strTool) {
		if (strTool.compareToIgnoreCase("G2551329") == 0) {
			applicationBatonListener = ToolApplicationBatonListener.getInstance((getApplication().getProcUid()));
			// Global clean-up runs only on a real connection, but the lock-free flag is set in
			// both cases.
			if (!Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION))) {
				cleanUp();
				LOG.info("Calling global clean up for : {} ", strTool);
				logAuthorLogInfo("Calling global clean up for :" + strTool);
			}
			applicationBatonListener.setLockFreeStatus(true);
		}
	}

	/**
	 * stopServiceReq and startService come from the implemented interfaces and do nothing here.
	 */
	@Override
	public void stopServiceReq() {

	}

	@Override
	public void startService() {

	}

	private void registerToolChangeListener()
	{
		try
		{
			// A null invoker skips registration without a log entry. An invoker failure is logged
			// together with an author snapshot.
			CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
			if (cmdInvoker != null)
			{
				cmdInvoker.invoke(new RegisterToolChangeListener(this));
			}
		}
		catch (CommandInvokerException e)
		{
			LOG.error("Failed to call RegisterToolChangeListener!", e);
			logAuthorErrorLogSnapshot("Failed to call RegisterToolChangeListener!", e);
		}
	}
	
	/**
	 * Deregister the Tool Change Listener
	 */
	private void deregisterToolChangeListener()
	{
		// Unlike registration, a failure here is only logged, with no author snapshot.
		try
		{
			CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
			if (cmdInvoker != null)
			{
				cmdInvoker.invoke(new DeregisterToolChangeListener(this));
			}
		}
		catch (CommandInvokerException e)
		{
			LOG.error("Failed to call DeregisterToolChangeListener!", e);
		}
	}
}
