/*
 * Runs a misfire monitor against the module at node address 0x7e0 through a retry loop in
 * startApp. Each pass checks key state, reads five required DIDs, shows a hookup or
 * unresponsive-DID popup and registers the command receivers, then runs either a simulated
 * four-cylinder display or the live path (setupFire, then SystemSelect). Fields shared with host
 * callbacks steer the loop: retry and doRefreshLD start another pass, resumeFlag and
 * playBackSelectedFromHM skip the wait on the playback screen, and bStopApp, set by stopApp,
 * blocks further processing. Other methods decode bits of DIDs 0x063F and 0x0700, keep
 * per-cylinder misfire counts and collect recording files for the archive popup that stopApp may
 * show.
 */
package com.melbevan.fdt.application.misfiremonitor;

import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.services.vehicle.comms.core.data.DidValue;
import com.melbevan.etis.runtime.services.vehicle.comms.core.exception.NoSuchDataException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.KeyedDataResponse;
import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.fdt.application.core.busyscreen.BusyScreen;
import com.melbevan.fdt.application.core.comms.CommsServicesReadPCM;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.RecordingMetaVehicleFile;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.application.misfiremonitor.commands.EnableDisableAutoRecordCommandReceiverImpl;
import com.melbevan.fdt.application.misfiremonitor.commands.MMClearMisfireCountsCommandReceiverImpl;
import com.melbevan.fdt.application.misfiremonitor.commands.MisfireMonitorLogDataCommandReceiverImpl;
import com.melbevan.fdt.application.misfiremonitor.commands.MisfireMonitorManualCaptureCommandReceiver;
import com.melbevan.fdt.application.misfiremonitor.common.MMParameterSelectValue;
import com.melbevan.fdt.application.misfiremonitor.hookup.MMHookupPopupHelper;
import com.melbevan.fdt.application.misfiremonitor.select.SystemSelect;
import com.melbevan.fdt.application.misfiremonitor.simulation.MMSimulationEngine;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.comms.exceptions.NegativeResponsesException;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.batonmanager.BatonManager;
import com.melbevan.fdt.hmi.core.batonmanager.ToolApplicationBatonListener;
import com.melbevan.fdt.hmi.core.batonmanager.command.DeregisterToolChangeListener;
import com.melbevan.fdt.hmi.core.batonmanager.command.RegisterToolChangeListener;
import com.melbevan.fdt.hmi.core.batonmanager.command.ToolChangeListener;
import com.melbevan.fdt.hmi.core.commands.CheckKSMCommandReceiver;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.device.DeviceHandlingResponse;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.core.widgets.PropertyManager;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabBar;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabItem;
import com.melbevan.fdt.hmi.host.commands.NonAppCommandReceiver;
import com.melbevan.fdt.hmi.host.commands.NonAppReleaseFocusCommandReceiver;
import com.melbevan.fdt.hmi.host.popups.DeviceNotConnectedPopUp;
import com.melbevan.fdt.hmi.misfiremonitor.MMDataBuffer;
import com.melbevan.fdt.hmi.misfiremonitor.MMScreenConfiguration;
import com.melbevan.fdt.hmi.misfiremonitor.MisfireMonitorApplicationView;
import com.melbevan.fdt.hmi.misfiremonitor.commands.CallingRegisterCommandReceiver;
import com.melbevan.fdt.hmi.misfiremonitor.commands.ClearMisfireCountsCommandReceiver;
import com.melbevan.fdt.hmi.misfiremonitor.commands.EnableDisableAutoRecordCommandReceiver;
import com.melbevan.fdt.hmi.misfiremonitor.commands.MMCommsCommandReceiver;
import com.melbevan.fdt.hmi.misfiremonitor.commands.ManualCaptureCommandReceiver;
import com.melbevan.fdt.hmi.misfiremonitor.commands.MisfireMonitorLogDataCommandReceiver;
import com.melbevan.fdt.hmi.tools.commands.ArchivingPopupCommand;
import com.melbevan.fdt.hmi.tools.commands.ArchivingReceiver;
import com.melbevan.fdt.hmi.tools.common.playbackservice.DeregisterPlaybackChangeListener;
import com.melbevan.fdt.hmi.tools.common.playbackservice.LoadPlaybackListener;
import com.melbevan.fdt.hmi.tools.common.playbackservice.RegisterPlaybackChangeListener;
import com.melbevan.fdt.hmi.tools.common.recording.PlaybackFileManagerEvent;
import com.melbevan.fdt.hmi.tools.common.recording.PlaybackFileManagerPopup;
import com.melbevan.fdt.hmi.tools.common.recording.RecordingUtils;
import com.melbevan.fdt.hmi.tools.ksm.KeyStateManager;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.RapidDataStopEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.recording.LiveRecording;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.services.application.command.GetBatonOwner;
import com.melbevan.otx.services.application.model.BatonOwner;
import com.melbevan.otx.services.mdx.MdxHelper;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.ObjectFactory;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.user.ArchiveRecordingInfo;
import com.melbevan.otx.services.user.command.SaveRecordingArchiveMetadata;
import com.melbevan.otx.services.vehicle.exception.VehicleServiceException;
import com.melbevan.otx.services.vehicle.file.ToolType;
import com.melbevan.service.application.model.ApplicationState;
import com.melbevan.service.application.model.ApplicationStateSubtype;
import com.melbevan.service.application.model.Severity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Main entry point for the Misfire Monitor application.
 */
public class MisfireMonitorImpl extends CommsServicesReadPCM implements CheckKSMCommandReceiver, ArchivingReceiver, ToolChangeListener,
		NonAppCommandReceiver, CallingRegisterCommandReceiver, LoadPlaybackListener, NonAppReleaseFocusCommandReceiver {
	private static final Logger LOG = LoggerFactory.getLogger(MisfireMonitorImpl.class);

	private final ObjectFactory idsToolsFactory = new ObjectFactory();
	private MMSimulationEngine engine;
	/**
	 * Starts as "na" and is filled through setFiringOrder; setupFire and createScreenConfiguration
	 * split it on commas, so it must hold comma-separated cylinder numbers before either runs.
	 */
	private String firingOrder = "na";
	private SystemSelect systemSelect;
	/**
	 * Returned by getModuleAddress and passed directly to getModuleController and
	 * Common.getMDXHelper, so every DID read in this class goes to this one node.
	 */
	final static int PCM_NODE_ADDRESS = 0x7e0;
	/**
	 * Created once by startPlayback; broadcastLoadPlayback keeps a file for later while this is
	 * still null.
	 */
	private Playback playback;
	private MisfireMonitorLogDataCommandReceiverImpl logDataCommandReceiver;
	private MMHookupPopupHelper hookupHelper;
	private MisfireMonitorManualCaptureCommandReceiver recordControlCommandReceiver;
	private MMCommandReceiver misfireCommandReceiver;
	/**
	 * Read by the do-while in startApp. It is cleared at the top of each pass, then set again on a
	 * device-loss RETRY or by handleMisfireMonitorDisplayTab to run one more pass.
	 */
	private boolean retry;
	/**
	 * When true, a pass skips the general hookup screen and goes straight to processing. startApp
	 * sets it after a successful processMisfireMonitor, and tab handling sets it to refresh the
	 * live display.
	 */
	private boolean doRefreshLD;
	private boolean test = false;
	private KeyStateManager keyStateManager;
	/**
	 * One counter per cylinder in firing-order position; its size is set by
	 * configureCylinderMisfireCounter and must match numOfCylndr for clearCounts to rebuild it
	 * correctly.
	 */
	private List<Integer> cylinderMisfireCount;
	private int numOfCylndr;
	private boolean deleteRecording = false;
	private LiveRecording liveRecord;
	private ArchiveRecordingInfo archiveRecordingInfo;
	private PlaybackFileManagerEvent autoLoadPlaybackFileEvent = null;
	private boolean autoRecordFlag = false;
	private boolean accPedalPercent = true;
	/**
	 * Set by stopServiceReq when comms pause on the live display tab. It makes isTabActive true
	 * for every tab and lets startApp skip waiting on the playback thread once.
	 */
	private boolean resumeFlag = false;
	private boolean resumeAllowed = false;
	private final BusyScreen busyScreen = null;
	/**
	 * Set only by stopApp; once true, startApp no longer registers receivers or processes in any
	 * later pass.
	 */
	private boolean bStopApp = false;
	/**
	 * Set by handlePlaybackTab from the playback tab's selection state; startApp consumes and
	 * clears it so that pass does not block on playback.waitForThread.
	 */
	private boolean playBackSelectedFromHM = false;
	/**
	 * Normally true; startService clears it around its own toolChangeNotification call so
	 * isDeviceReady fails and the live display tab is not reloaded.
	 */
	private boolean closeFileManager = true;
	/**
	 * Guards the single support check of DID 0x032b in startSystemSelect. reInitialize does not
	 * reset it, so the check runs once per instance.
	 */
	private boolean didRead = false;

	/**
	 * Static, so shared by all instances. Each value is "hex id,short name", split on the comma
	 * when a popup or log line is built; startApp refills the same five keys each pass,
	 * overwriting rather than adding entries.
	 */
	private static final Map<Integer, String> DID_NAMES = new HashMap<Integer, String>();
	/**
	 * DIDs still unanswered after the second read in checkPingDidTests; startApp passes it to the
	 * unresponsive-DID popup.
	 */
	private List<Integer> negativeDidListVerify = new ArrayList<Integer>();
	private final Map<Integer, String> signalDescription = new HashMap<Integer, String>();
	private boolean isUsbConnected;
	/**
	 * Last disable reason text chosen by checkDisableBitReason, or the "not.supported" message
	 * when DID 0x063F cannot be read.
	 */
	private String mmDisableReason;
	private MisfireMonitorApplicationView mmApplicationView;
	/**
	 * Becomes true once any 0x063F response has been decoded and is never reset. After that, a
	 * later comms failure in readMMDisableDID keeps the earlier reason.
	 */
	private boolean positiveResponse = false;

	/**
	 * This method is used to auto record misfire monitor.
	 */
	public void autoRecord() {
		// recordControlCommandReceiver is only assigned by
		// registerMisfireManualCaptureCommandReceiver, so this needs the receivers registered by
		// the current startApp pass.
		recordControlCommandReceiver.record();
	}

	/**
	 * @return the retry
	 */
	public boolean isRetry() {
		return retry;
	}

	/**
	 * @param retry
	 *            the retry to set
	 */
	public void setRetry(boolean retry) {
		this.retry = retry;
	}

	/**
	 * @return the doRefreshLD
	 */
	public boolean isRefreshLD() {
		return doRefreshLD;
	}

	/**
	 * @param doRefreshLD
	 *            the doRefreshLD to set
	 */
	public void setRefreshLD(boolean doRefreshLD) {
		this.doRefreshLD = doRefreshLD;
	}

	/**
	 * 
	 * @return - the cylinder firing order
	 */
	public String getFiringOrder() {
		return firingOrder;
	}

	/**
	 * SET
	 * 
	 * @param firingOrder
	 *            the cylinder firing order
	 */
	public void setFiringOrder(String firingOrder) {
		this.firingOrder = firingOrder;
	}

	@Override
	public int getModuleAddress() {
		// Used by getModuleController calls in readRPM, readDiagSession, misfirePrecondition,
		// readMMDisableDID and checkDidSupported.
		return MisfireMonitorImpl.PCM_NODE_ADDRESS;
	}

	public void startPlayback() {
		// Repeated calls reuse the existing screen, so only the first call shows it.
		if (playback == null) {
			playback = new Playback(this);
			playback.showScreen();
		}
	}

	/**
	 * Starts the application
	 */
	@Override
	public void startApp() {

		LOG.info("Misfire Monitor application has started.");
		try {
			// Failure to load the MDX helper is only logged; startup continues without the
			// author-log entry.
			MdxHelper mdxHelper = Common.getMDXHelper(PCM_NODE_ADDRESS, getApplication());
			if (mdxHelper != null) {
				AuthorLogUtil.createAuthorLogInfo(getApplication(), "MDX Loaded: " + mdxHelper.getProcUID());
			}
		} catch (Exception e) {
			LOG.error("catch; Exception occured while starting Misfire Monitor App while getting MDXHelper ", e);
		}
		// Host listeners are registered once, before the loop; stopApp deregisters them.
		registerToolChangeListener();
		registerNonAppCommandReceiver();
		registerCallingRegisterCommandReceiver();
		registerNonAppReleaseFocusCommandReceiver();

		mmApplicationView = MisfireMonitorApplicationView.getSingleton();

		// Playback listener registration and the hamburger-menu handling below only apply when the
		// property use.generic.file.manager.pb.mm is non-zero; a missing property defaults to 0
		// and disables them.
		if (PropertyManager.getIntProperty("use.generic.file.manager.pb.mm", 0) != 0) {
			if (!PlaybackFileManagerEvent.isHamburgerMenu()) {
				PlaybackFileManagerEvent.setArchiveRecording(false);
			}
			registerForPlayback();

		}

		registerArchieveCommandReceiver();
		// The playback screen exists before the first pass, so broadcastLoadPlayback can hand
		// files straight to it.
		startPlayback();
		boolean hamburgerFlow = false;
		boolean doProcess = false;
		do {
			retry = false;
			// Each pass deregisters the per-pass receivers and drops the helpers, so the
			// registration later in this pass creates new receivers and getHookupHelper builds a
			// new helper.
			reInitialize();
			logDataCommandReceiver = null;
			hookupHelper = null;
			misfireCommandReceiver = null;
			doProcess = false;
			// Hamburger-menu flow: unless the user just picked playback or comms are resuming, the
			// pass blocks until the playback screen's thread ends, then both one-shot flags are
			// cleared.
			if ((PropertyManager.getIntProperty("use.generic.file.manager.pb.mm", 0) != 0) && PlaybackFileManagerEvent.isHamburgerMenu()
					&& (playback != null && PlaybackFileManagerEvent.getCommonToolType() == ToolType.MF)) {
				hamburgerFlow = true;
				if (!playBackSelectedFromHM && !resumeFlag) {
					playback.waitForThread();
				}
				resumeFlag = false;
				playBackSelectedFromHM = false;
			}

			// These names and descriptions feed the unresponsive-DID popup; for key 0x032b it
			// shows "0x032B : Accelerator Pedal Position (APP)".
			DID_NAMES.put(0xF404, "0xF404,LOAD");
			DID_NAMES.put(0x032b, "0x032B,APP");
			DID_NAMES.put(0x382, "0x0382,ACCL_1");
			DID_NAMES.put(0x388, "0x0388,ACCL_2");
			DID_NAMES.put(0x38a, "0x038A,ACCL_3");

			signalDescription.put(0xF404, "Engine load");
			signalDescription.put(0x032b, "Accelerator Pedal Position");
			signalDescription.put(0x0382, "Acceleration Of 1st Cylinder In Firing Sequence");
			signalDescription.put(0x0388, "Acceleration Of 2nd Cylinder In Firing Sequence");
			signalDescription.put(0x038a, "Acceleration Of 3rd Cylinder In Firing Sequence");

			// A false result means stopApp has already run from checkKeyState, so startApp returns
			// without another pass.
			boolean rpmCheck = checkKeyState();
			if (!rpmCheck) {
				return;
			}
			boolean responseCheck = true;
			// With FAKE_CONNECTION set, the DID check is skipped and treated as passed.
			if (!Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION))) {
				responseCheck = checkPingDidTests();
			}
			// May call stopApp when the user chooses exit, which sets bStopApp and stops
			// processing below.
			showpopupDidsRespondedNegatively(responseCheck, negativeDidListVerify);
			// A refresh, the hamburger flow or unanswered DIDs all skip the intro hookup screen.
			// In those cases processing goes ahead unless the popup stopped the app.
			if (doRefreshLD || hamburgerFlow || !responseCheck) {
				doProcess = true;
				if (doRefreshLD) {
					MisfireMonitorApplicationView.setFocusPlayBack(false);
					MisfireMonitorApplicationView.setPlaybackClosed(false);
				}
			} else {
				// The intro screen's result decides whether this pass processes; test mode is
				// cleared afterwards so later reads go to the module.
				doProcess = getHookupHelper().showGeneralHookupScreen("MisfireIntro");
				setTest(false);
			}
			if (!bStopApp && doProcess) {
				MisfireMonitorApplicationView.suppressFilemanagerPopup(doRefreshLD);
				registerMisfireCommandRecievers();
				// The simulated path fixes four cylinders, matching the four firing-order entries
				// in createSimulatedScreenConfiguration.
				if (Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION))) {
					numOfCylndr = 4;
					configureCylinderMisfireCounter(numOfCylndr);
					startSimulatedMisfireMonitor();
				} else {

					try {
						MisfireMonitorApplicationView.setFocusPlayBack(false);
						processMisfireMonitor();
						// Marks a successful run so the next pass, if any, skips the intro hookup
						// screen.
						setRefreshLD(true);
					} catch (VehicleServiceException | ComplexToolException e) {
						LOG.error("processModule failed", e);
					} catch (FdtCommsException e) {
						// The retry branch needs both the stored device-handling response and the
						// user's answer from handleDeviceLoss to be OK_RETRY; anything else ends
						// the loop and drops the refresh.
						if (getDeviceHandlingResponse() == DeviceHandlingResponse.OK_RETRY
								&& handleDeviceLoss(e) == DeviceHandlingResponse.OK_RETRY) {
							LOG.info("User Clicked RETRY Button");
							AuthorLogUtil.createAuthorLogInfo(getApplication(), "User Clicked RETRY");

							doRefreshLD = true;
							retry = true;
						} else {
							doRefreshLD = false;
							retry = false;
							LOG.info("User Clicked CANCEL Button");
							AuthorLogUtil.createAuthorLogInfo(getApplication(), "User Clicked CANCEL");
						}
					} finally {
						// busyScreen is declared final and initialized to null, so this close call
						// is not reached.
						if (busyScreen != null) {
							busyScreen.closeBusyScreen();
						}
					}
				}
			}
			try {
				// This lookup decides whether another pass may run: if it throws, the loop ends at
				// once regardless of retry.
				getComplexToolApplication().getApplication();
			} catch (ComplexToolException e) {
				LOG.error("Unable to get application", e);
				retry = false;
				return;
			}
		} while (isRetry());
	}

	/**
	 * Reads the required DIDs, rechecks the unanswered ones once and returns false if any still do not respond.
	 */
	private boolean checkPingDidTests() {
		try {
			// A failure to get a controller is only logged; the read below then uses whatever
			// this.moduleController already holds.
			this.moduleController = getModuleController(PCM_NODE_ADDRESS);
		} catch (FdtCommsException e1) {
			LOG.error("Error creating moduleController", e1);
		}
		List<Integer> didList = new ArrayList<Integer>();
		didList.add(0xF404);
		didList.add(0x032b);
		didList.add(0x0382);
		didList.add(0x0388);
		didList.add(0x038a);
		// checkForResponses removes answered DIDs from the list it is given, so negativeDidList is
		// the same list object as didList.
		List<Integer> negativeDidList = checkForResponses(didList);

		if (!negativeDidList.isEmpty()) {
			// One more read of the unanswered DIDs. For example, if 0x0388 and 0x038a fail the
			// first read and only 0x0388 answers the second, the list ends as [0x038a].
			negativeDidListVerify = checkForResponses(negativeDidList);
		} else {
			negativeDidListVerify = negativeDidList;
		}

		if (negativeDidListVerify.isEmpty()) {
			return true;
		} else {
			StringBuilder sb = new StringBuilder();
			for (Integer negativeDid : negativeDidListVerify) {
				// Turns "0x038A,ACCL_3" into "0x038A : ACCL_3"; names are tab-separated in the
				// author-log message.
				String didNameId = DID_NAMES.get(negativeDid).replaceFirst(",", " : ");
				sb.append(didNameId);
				sb.append("\t");
			}

			logAuthorLogInfoForDids(new NegativeResponsesException("Negative Responses received in read PID", null), sb.toString());
			return false;
		}
	}

	/**
	 * Log the Error info if response not recived or got some other responses for required DIDS
	 * @param e
	 * @param message
	 */
	private void logAuthorLogInfoForDids(Exception e, String message) {
		try {
			// Both entries go against the complex tool application; if it cannot be fetched, the
			// error is only logged and neither entry is written.
			AuthorLogUtil.createAuthorLogInfo(getComplexToolApplication().getApplication(), "Pids Received Negative Response: " + message);
			AuthorLogUtil.storeApplicationError(getComplexToolApplication().getApplication(), e, ApplicationState.APP_ERROR, Severity.MEDIUM,
					ApplicationStateSubtype.PID_GROUP);
		} catch (ComplexToolException e1) {
			LOG.error("unable to get complex tool application", e1);
		}
	}

	/**
	 * @param didList
	 * @return List<Integer>
	 */
	private synchronized List<Integer> checkForResponses(List<Integer> didList) {
		// An empty result is taken to mean nothing answered, so the whole list is returned
		// unchanged.
		List<KeyedDataResponse<Did, DidValue>> readDataIDs = this.moduleController.readMultiDidDataByIdentifier(didList);
		if (readDataIDs.isEmpty()) {
			return didList;
		} else {
			for (KeyedDataResponse<Did, DidValue> response : readDataIDs) {
				try {
					if (response != null && response.getDataKeys() != null) {
						// Removes answered DIDs from the caller's list in place. An exception from
						// one response is logged, and the remaining responses are still checked.
						removeDid(didList, response);
					}
				} catch (Exception e) {
					LOG.error("Datalogger : validateKeyedDataResponse failed", e);
				}
			}
		}
		return didList;
	}

	/**
	 * Remove Did from List
	 * @param didList
	 * @param response
	 */
	private void removeDid(List<Integer> didList, KeyedDataResponse<Did, DidValue> response) {
		// Each key is removed at most once. The position is looked up first, so remove(int)
		// removes by index and does not treat the DID as an object to match.
		for (Did did : response.getDataKeys()) {
			if (did != null && didList.contains(did.getNumber())) {
				int index = didList.indexOf(did.getNumber());
				didList.remove(index);
			}
		}
	}

	/**
	 * Function to check Key State Manager
	 */
	private boolean checkKeyState() {
		// A negative reading shows the key-state popup. Accepting it re-enters this method
		// recursively until the reading is non-negative; declining calls stopApp and returns
		// false.
		int rpm = getRPMKSM();
		boolean rpmCheck = false;
		if (rpm < 0) {
			boolean result = getKsmService().showKeyStatePopupReady(new String[] { Translator.getMessage("keystateManager.koeo") });
			if (result) {
				rpmCheck = checkKeyState();
			} else {
				rpmCheck = false;
				stopApp();
			}
			return rpmCheck;
		}
		return true;
	}

	/**
	 * Shows a popup listing the required DIDs that did not respond and stops the app if the user chooses to exit
	 * @param responseCheck
	 * @param negativeDidListVerify
	 */
	private void showpopupDidsRespondedNegatively(boolean responseCheck, List<Integer> negativeDidListVerify) {
		boolean proceed = false;
		// Nothing is shown when all DIDs answered. Otherwise the popup lists a header, one line
		// per unanswered DID in list order, and a footer, with an exit button.
		if (!responseCheck) {
			List<String> messagePopUp = new ArrayList<String>();
			messagePopUp.add(Translator.getMessage("relativecompression.did.unresponsive1"));
			for (Integer negativeDid : negativeDidListVerify) {
				// The name from DID_NAMES is split into the hex id and short name, with
				// signalDescription in between; every listed DID must have entries in both maps.
				String[] didNameId = DID_NAMES.get(negativeDid).split(",");
				String didInfo = didNameId[0] + " : " + signalDescription.get(negativeDid) + " (" + didNameId[1] + ")";
				messagePopUp.add(didInfo);
			}
			messagePopUp.add(Translator.getMessage("relativecompression.did.unresponsive2"));
			String[] messagePopUpArray = new String[messagePopUp.size()];
			messagePopUpArray = messagePopUp.toArray(messagePopUpArray);

			proceed = SimplePopupRunnable.showPopup(Translator.getMessage("did.unresponsive"), messagePopUpArray, "fdt.exit", true);
		}
		// A true popup result is the exit choice and stops the app; false leaves startApp to
		// continue.
		if (proceed == true) {
			stopApp();
		}
	}

	private void registerForPlayback() {

		registerPlaybackChangeListener();
	}

	/**
	 * Reinitialize some of the classes
	 */
	private void reInitialize() {

		systemSelect = null;
		// Clearing systemSelect makes startSystemSelect build a new SystemSelect on the next
		// processing pass.
		deregisterMisfireCommandRecievers();
	}

	private void registerMisfireCommandRecievers() {

		// Each call makes new receiver instances bound to this object;
		// deregisterMisfireCommandRecievers removes them by interface class.
		registerMisfireManualCaptureCommandReceiver();
		registerMisfireCommandReceiver();
		registerCheckKSMCommandReceiver();
		registerClearCommandReceiver();
		registerAutoRecordCommandReceiver();
		// Kept in a field so setMMDataBuffer can pass a data buffer to the current log-data
		// receiver.
		logDataCommandReceiver = new MisfireMonitorLogDataCommandReceiverImpl(this);
		CommandUtil.registerReceiver(MisfireMonitorLogDataCommandReceiver.class, logDataCommandReceiver);

	}

	private void deregisterMisfireCommandRecievers() {

		unregisterMisfireManualCaptureCommandReceiver();
		unregisterMisfireCommandReceiver();
		CommandUtil.deregisterReceiver(MisfireMonitorLogDataCommandReceiver.class);
		unregisterCheckKSMCommandReceiver();
		unregisterClearCommandReceiver();
		unregisterAutoRecordCommandReceiver();
	}

	private void deregisterMisfireCommandRecieversForPlayback() {
		// Counterpart of registerForPlayback, called by stopApp only under the same property
		// check.
		deregisterPlaybackChangeListener();
	}

	/**
	 * Register
	 */
	private void registerCheckKSMCommandReceiver() {
		CommandUtil.registerReceiver(CheckKSMCommandReceiver.class, this);
	}

	/**
	 * Unregister
	 */
	private void unregisterCheckKSMCommandReceiver() {
		CommandUtil.deregisterReceiver(CheckKSMCommandReceiver.class);
	}

	/**
	 * Register
	 */
	private void registerMisfireCommandReceiver() {
		misfireCommandReceiver = new MMCommandReceiver(this);
		CommandUtil.registerReceiver(MMCommsCommandReceiver.class, misfireCommandReceiver);
	}

	/**
	 * Register and unregister the screen archive actions.
	 */
	private void registerArchieveCommandReceiver() {
		CommandUtil.registerReceiver(ArchivingReceiver.class, this);
	}

	private void unregisterArchieveCommandReceiver() {
		CommandUtil.deregisterReceiver(ArchivingReceiver.class);
	}

	/**
	 * Register
	 */
	private void registerClearCommandReceiver() {
		MMClearMisfireCountsCommandReceiverImpl clearControlCommandReceiver = new MMClearMisfireCountsCommandReceiverImpl(this);
		CommandUtil.registerReceiver(ClearMisfireCountsCommandReceiver.class, clearControlCommandReceiver);
	}

	/**
	 * Register
	 */
	private void registerAutoRecordCommandReceiver() {
		EnableDisableAutoRecordCommandReceiverImpl autoRecordCommandReceiver = new EnableDisableAutoRecordCommandReceiverImpl(this);
		CommandUtil.registerReceiver(EnableDisableAutoRecordCommandReceiver.class, autoRecordCommandReceiver);
	}

	/**
	 * Unregister
	 */
	private void unregisterAutoRecordCommandReceiver() {
		CommandUtil.deregisterReceiver(EnableDisableAutoRecordCommandReceiver.class);
	}

	/**
	 * Unregister
	 */
	private void unregisterClearCommandReceiver() {
		CommandUtil.deregisterReceiver(ClearMisfireCountsCommandReceiver.class);
	}

	/**
	 * Unregister
	 */
	private void unregisterMisfireCommandReceiver() {
		CommandUtil.deregisterReceiver(MMCommsCommandReceiver.class);
	}

	/**
	 * 
	 * Screen configuration values that are passed to the display panel objects.
	 */
	public MMScreenConfiguration createSimulatedScreenConfiguration() {
		MMScreenConfiguration mmScreenConfiguration = new MMScreenConfiguration();
		ArrayList<Integer> cylinderNumbers = new ArrayList<Integer>();
		// Fixed four-cylinder order 1, 3, 4, 2, used only by the simulated path.
		cylinderNumbers.add(1); // read MML
		cylinderNumbers.add(3); // read MML
		cylinderNumbers.add(4); // read MML
		cylinderNumbers.add(2); // read MML
		mmScreenConfiguration.setCylinderNumbers(cylinderNumbers);
		// TODO calculate from MML information.
		mmScreenConfiguration.setMaxAcceleration(2.0);
		// TODO calculate from MML information.
		mmScreenConfiguration.setMinAcceleration(-2.0);
		return mmScreenConfiguration;
	}

	/**
	 * 
	 * Screen configuration values that are passed to the display panel objects.
	 */
	public MMScreenConfiguration createScreenConfiguration() {
		MMScreenConfiguration mmScreenConfiguration = new MMScreenConfiguration();

		List<Integer> cylNumbers = new ArrayList<Integer>();

		// Example: a firing order of "1,3,4,2" gives cylinder numbers [1, 3, 4, 2]. A non-numeric
		// entry, such as the initial "na", makes Integer.parseInt throw NumberFormatException.
		String[] cylFiringOrdr = getFiringOrder().split(",");
		for (String firingOrder : cylFiringOrdr) { // read MML
			cylNumbers.add(Integer.parseInt(firingOrder));
		}
		mmScreenConfiguration.setCylinderNumbers(cylNumbers);
		// TODO calculate from MML information.
		mmScreenConfiguration.setMaxAcceleration(2.0);
		// TODO calculate from MML information.
		mmScreenConfiguration.setMinAcceleration(-2.0);
		return mmScreenConfiguration;
	}

	/**
	 * Starts the user interface in simulation mode, updates are based on artifact data.
	 */
	public void startSimulatedMisfireMonitor() {

		// The simulation engine writes frames into this buffer and the results display reads from
		// the same buffer.
		MMDataBuffer mmDataBuffer = new MMDataBuffer();
		MMScreenConfiguration mmScreenConfiguration = createSimulatedScreenConfiguration();
		// TODO move the creation of engine state objects to start method of
		// SimpleMMScreen or ResultsDisplay
		this.engine = new MMSimulationEngine(this);
		engine.setDataFrames(mmDataBuffer);
		// The engine starts before the display is shown and is stopped only after waitForThread
		// returns, so frames keep coming while the screen is open.
		engine.start();
		ResultsDisplay resultsDisplay = new ResultsDisplay(this, mmDataBuffer, mmScreenConfiguration);
		resultsDisplay.showScreen();
		resultsDisplay.waitForThread();
		engine.stop();
	}

	/**
	 * Start Misfire Monitor with firing order and priority processing
	 */
	public void processMisfireMonitor() throws VehicleServiceException, ComplexToolException, FdtCommsException {
		boolean exitApp = false;

		try {
			// Passing false forwards override=false to the parameter lookup in setupFire.
			setupFire(false);
		} catch (NullPointerException e) {
			exitApp = true;
			AuthorLogUtil.createAuthorLogInfo(getApplication(),
					"Misfire Monitor : " + "Threw Exception in MMParameterSelect, send to BaseApp to write Error.");
			String[] array = { "fdt.data.retry" };
			SimplePopupRunnable.showPopup("misfiremonitor.title", array, "fdt.exit");
			ToolApplicationBatonListener applicationBatonListener = ToolApplicationBatonListener.getInstance(getApplication().getProcUid());
			applicationBatonListener.setLockFreeStatus(true);
			AuthorLogUtil.createAuthorErrorLogSnapshot(getApplication(), "Misfire Monitor - FIRING_ORDER specified in MML: " + getFiringOrder(), e);
			AuthorLogUtil.storeApplicationError(getApplication(), e, ApplicationState.DATA_ERROR, Severity.HIGH, ApplicationStateSubtype.MML);
			AuthorLogUtil.closeApplication(getApplication());
		}

		if (!exitApp) {
			AuthorLogUtil.createAuthorLogInfo(getApplication(), "Misfire Monitor : " + "Starting System Select.");
			startSystemSelect();
		}
	}

	/**
	 * Update the results display in system select
	 */
	public void startSystemSelect() throws VehicleServiceException, ComplexToolException, FdtCommsException {
		// One SystemSelect is reused within a pass; reInitialize clears it before the next pass.
		if (systemSelect == null) {
			systemSelect = new SystemSelect(this);
		}
		if (didRead == false) {
			// Support for 0x032b is decided by whether a read of it throws; isAccPedalPercent
			// exposes the result.
			accPedalPercent = checkDidSupported(0x032b);

			didRead = true;
		}

		// In test mode the pedal DID is treated as supported regardless of the read.
		if (test) {
			accPedalPercent = true;
			didRead = true;
		}
		systemSelect.processModule();
	}

	/**
	 * @return Select
	 */
	public SystemSelect getSystemSelect() {

		return systemSelect;
	}

	/**
	 * Register
	 */
	private void registerMisfireManualCaptureCommandReceiver() {
		recordControlCommandReceiver = new MisfireMonitorManualCaptureCommandReceiver(this);
		CommandUtil.registerReceiver(ManualCaptureCommandReceiver.class, recordControlCommandReceiver);
	}

	/**
	 * Unregister
	 */
	private void unregisterMisfireManualCaptureCommandReceiver() {
		CommandUtil.deregisterReceiver(ManualCaptureCommandReceiver.class);
	}

	/**
	 * 
	 * @return Engine Simulation
	 */
	public MMSimulationEngine getSimulationEngine() {
		return engine;
	}

	/**
	 * initialize the misfire monitor
	 */
	@Override
	public void initialize() {
		try {
			// The feedback event factory is only created when a complex tool application is
			// available; a ComplexToolException is logged and initialization continues.
			if (getComplexToolApplication() != null) {
				getFeedbackInstance().createEventFactory(getComplexToolApplication().getApplication());
			}
		} catch (ComplexToolException ex) {
			LOG.error(this.getClass().getName() + " initialize faield", ex);
		}
	}

	/**
	 * Provides a reference to the Misfire Monitor data buffer for the log data command receiver, if it is registered.
	 * 
	 * @param mmDataBuffer
	 *            Reference to Misfire Monitor data buffer.
	 */
	public void setMMDataBuffer(MMDataBuffer mmDataBuffer) {
		// The buffer is dropped silently when no log-data receiver is registered, for example
		// before registerMisfireCommandRecievers runs in a pass.
		if (logDataCommandReceiver != null) {
			logDataCommandReceiver.setMMDataBuffer(mmDataBuffer);
		}
	}

	/**
	 * @return the hookupHelper
	 */
	public MMHookupPopupHelper getHookupHelper() {

		// Built lazily; startApp sets the field to null each pass, so each pass gets a new helper.
		if (hookupHelper == null) {
			hookupHelper = new MMHookupPopupHelper(this);
		}
		return hookupHelper;
	}

	/**
	 * Stops the Misfire Monitor application
	 */
	@Override
	public void stopApp() {
		LOG.info("Misfire Monitor has stopped.");
		AuthorLogUtil.createAuthorLogInfo(getApplication(), "Misfire Monitor : " + "Misfire Monitor has stopped.");
		// Setting this first makes any later startApp pass skip processing even if this stop came
		// from a popup in the middle of a pass.
		bStopApp = true;
		// Comms are stopped only for a real connection: no fake connection and a VCI device
		// present.
		if (!Common.checkFakeConnection() && Common.checkVciDeviceConnection()) {
			stopCommsSession();
		}
		
		deregisterMisfireCommandRecievers();
		if (PropertyManager.getIntProperty("use.generic.file.manager.pb.mm", 0) != 0) {
			deregisterMisfireCommandRecieversForPlayback();
		}

		boolean showArchive = PropertyManager.getIntProperty("file.manager.show.archive", 0) != 0;
		// The archive popup appears when archive info was collected and file.manager.show.archive
		// is non-zero, or when any MF recording data is available, even with no archive info.
		if ((archiveRecordingInfo != null && showArchive)
				|| RecordingUtils.getAvailableRecordingData(com.melbevan.otx.services.vehicle.file.ToolType.MF, false).size() > 0) {

			// syncExec runs the popup command on the UI thread and waits for it before the rest of
			// the teardown.
			DisplayUtils.syncExec(new Runnable() {
				@Override
				public void run() {
					CommandUtil.invokeCommand(new ArchivingPopupCommand(archiveRecordingInfo, com.melbevan.otx.services.vehicle.file.ToolType.MF));
				}
			});
		}

		unregisterArchieveCommandReceiver();
		// Clearing the hamburger-menu flag stops the next start of the tool from taking the
		// playback-wait branch in startApp.
		PlaybackFileManagerEvent.setIsHamburgerMenu(false);

		MisfireMonitorApplicationView.setFocusPlayBack(false);
		MisfireMonitorApplicationView.setPlaybackClosed(false);
		deregisterToolChangeListener();
		// Each deregister call below, apart from the tool-change listener, also stops the comms
		// session when a real device is connected.
		deregisterNonAppCommandReceiver();
		deregisterMisfireCommandRecievers();
		deregisterCallingRegisterCommandReceiver();
		deregisterNonAppReleaseFocusCommandReceiver();
	}

	/**
	 * @param test
	 *            the test to set
	 */
	public void setTest(boolean test) {
		this.test = test;
	}

	/**
	 * @return the test
	 */
	public boolean isTest() {
		return test;
	}

	/**
	 * readRPM DID
	 */
	public void readRPM() throws FdtCommsException {

		try {
			// A controller failure is only logged; the read then uses the previously held
			// controller.
			this.moduleController = getModuleController(getModuleAddress());
		} catch (FdtCommsException e1) {
			LOG.info("Error creating moduleController");
		}

		// Reads DID 0xF40C and discards the response; a read failure propagates as
		// FdtCommsException.
		Integer[] didIds = new Integer[] { 0xF40C };
		this.moduleController.readDidByIdentifier(didIds);
	}

	/**
	 * @param diagnosticSession
	 * @return rapidDataSession
	 * @throws FdtCommsException
	 */
	public boolean readDiagSession(int diagnosticSession) throws FdtCommsException {

		try {
			this.moduleController = getModuleController(getModuleAddress());
		} catch (FdtCommsException e1) {
			LOG.info("Error creating moduleController");
		}
		List<KeyedDataResponse<Did, DidValue>> readDataIDs = null;
		// Reads the single DID number passed in and returns bit (0, 1) of the first response key
		// that matches it; no match, or no data, gives false.
		readDataIDs = this.moduleController.readDidByIdentifier(new Integer[] { diagnosticSession });

		if (!readDataIDs.isEmpty()) {
			for (KeyedDataResponse<Did, DidValue> response : readDataIDs) {
				DidValue data = null;
				try {
					if (response != null && response.getDataKeys() != null) {
						for (Did did : response.getDataKeys()) {
							if (did != null && did.getNumber() == diagnosticSession) {
								data = response.getData(did);
								LOG.info("Data 0xD100 value 1: " + data.getEncodedValue().getBit(0, 1));
								return data.getEncodedValue().getBit(0, 1);
							}
						}
					}
				} catch (NoSuchDataException e) {
					// A response without data is logged and the loop moves on to the next
					// response, so the method can still return false.
					LOG.error("Bad Quinn data", e);
				}
			}
		}
		return false;
	}

	/**
	 * Misfire precondition for DID 0x063F
	 * @throws FdtCommsException
	 */
	public void misfirePrecondition() throws FdtCommsException {
		boolean misfireDataSupported = true;
		LOG.info("Check to see if misfire can be ran");

		// In test mode no DID is read and no popup is shown.
		if (!isTest()) {
			try {
				this.moduleController = getModuleController(getModuleAddress());
			} catch (FdtCommsException e1) {
				LOG.info("Error creating moduleController");
			}
			List<KeyedDataResponse<Did, DidValue>> readDataIDs = null;

			try {
				// Gather initial misfire monitor preconditions
				readDataIDs = this.moduleController.readDidByIdentifier(new Integer[] { 0x063F });
			} catch (FdtCommsException e) {
				misfireDataSupported = false;
				mmDisableReason = Translator.getMessage("not.supported");
				storeMMDisableStatus(mmDisableReason);
				LOG.info("Error reading DID 0x63F MM Disable Reason : " + mmDisableReason);
				LOG.info("Error reading DID 0x63F try 0x700");
				// A failure of this fallback read is not caught and propagates to the caller.
				readDataIDs = this.moduleController.readDidByIdentifier(new Integer[] { 0x0700 });
			}

			if (misfireDataSupported) {
				processMisfireDataSet(readDataIDs);
			} else {
				processMisfireLearn(readDataIDs);
			}
		}
	}

	/**
	 * Check KSM for App Called from Base App
	 * @param rapidDataStopEvent
	 */
	public boolean checkKSM(RapidDataStopEvent rapidDataStopEvent) {
		boolean validRpm = false;
		// Without a cable connection, false is returned before any ignition request.
		boolean dlcConnection = checkVehicleCableConnection();

		if (dlcConnection) {
			validRpm = getKsmService().ignitionStateRequest("ENGINE_RUNNING");

			// After the ENGINE_RUNNING request, an RPM reading of exactly -5 or exactly -400
			// overrides the answer to false.
			if (-5 == getKsmService().getRpm()) {
				validRpm = false;
			}

			if (-400 == getKsmService().getRpm()) {
				validRpm = false;
			}
			return validRpm;
		} else {
			return false;
		}
	}

	/**
	 * @return the keyStateMgmgr
	 */
	public KeyStateManager getKsmService() {
		// Created lazily and then kept for the life of this object.
		if (keyStateManager == null) {
			keyStateManager = new KeyStateManager(this);
		}
		return keyStateManager;
	}

	/**
	 * Command Receiver check for KSM event
	 */
	public boolean checkKSM() {
		boolean validRpm = false;

		boolean dlcConnection = checkVehicleCableConnection();
		// Unlike checkKSM(RapidDataStopEvent), this path goes through checkRPMValue, which loops
		// on hybrid vehicles.
		AuthorLogUtil.createAuthorLogInfo(getApplication(), "Misfire Monitor : " + "Checking DLC connection :" + dlcConnection);

		if (dlcConnection) {
			validRpm = checkRPMValue();
			LOG.info("Checking RPM at MisfireMonitorImpl");
			AuthorLogUtil.createAuthorLogInfo(getApplication(), "Misfire Monitor : " + "Checking RPM value");

			if (-5 == getKsmService().getRpm()) {
				validRpm = false;
			}
			if (-400 == getKsmService().getRpm()) {
				validRpm = false;
			}
			return validRpm;
		} else {
			return false;
		}
	}

	/**
	 * @return to check KSM for RPM
	 */
	private boolean checkRPMValue() {
		boolean validRPM;
		LOG.info(("Checking RPM getKsmService().ignitionStateRequest"));
		// On a hybrid, HYBRID_KOER is requested repeatedly until it succeeds. An exit click ends
		// the loop with false and clears the exit flag so the next check starts fresh.
		if (getKsmService().checkHybrid()) {
			do {
				LOG.info(("ignitionStateRequest: HYBRID_KOER..."));
				validRPM = getKsmService().ignitionStateRequest("HYBRID_KOER");
				if (getKsmService().isExitButtonClicked()) {
					getKsmService().setExitButtonClicked(false);
					return false;
				}
			} while (!validRPM);
		} else {
			validRPM = getKsmService().ignitionStateRequest("ENGINE_RUNNING");
		}
		return validRPM;
	}

	public void clearCounts() {
		try {
			// Any failure of the session read is only logged; the counts are reset in either case.
			readDiagSession(0xD100);
		} catch (FdtCommsException e) {
			LOG.error("Failed Read Diag Session");
		}

		// Rebuilds the list in place with numOfCylndr zeros, so holders of the list see the reset.
		// With numOfCylndr 4 the counts become [0, 0, 0, 0].
		cylinderMisfireCount.clear();
		for (int i = 0; i < numOfCylndr; i++) {
			cylinderMisfireCount.add(0);
		}
	}

	/**
	 * @param cylinderIndex
	 */
	public void setcylinderMisfireCount1(int cylinderIndex) {
		// Adds one to the count at a zero-based index, which must be below numOfCylndr. For
		// example, with counts [0, 2, 0, 0], cylinderIndex 1 gives [0, 3, 0, 0].
		cylinderMisfireCount.set(cylinderIndex, cylinderMisfireCount.get(cylinderIndex) + 1);
	}

	/**
	 * @param cylinderIndex
	 */
	public int getcylinderMisfireCount(int cylinderIndex) {
		// cylinderIndex is zero-based; an index of numOfCylndr or more throws
		// IndexOutOfBoundsException.
		return cylinderMisfireCount.get(cylinderIndex);
	}

	/**
	 * @param numOfCylndr
	 */
	public void configureCylinderMisfireCounter(int numOfCylndr) {
		// Replaces the list with a new one, so a negative or zero count gives an empty list. For
		// example, 6 gives six zeros.
		cylinderMisfireCount = new ArrayList<Integer>();
		for (int i = 0; i < numOfCylndr; i++) {
			cylinderMisfireCount.add(0);
		}
	}

	/**
	 * Misfire Precondition when DID 0x063F is not supported
	 * @param readDataIDs
	 * @throws FdtCommsException
	 */
	public void processMisfireLearn(List<KeyedDataResponse<Did, DidValue>> readDataIDs) throws FdtCommsException {

		Map<Integer, ByteCollection> readDidMap = new HashMap<Integer, ByteCollection>();

		if (!readDataIDs.isEmpty()) {
			for (KeyedDataResponse<Did, DidValue> response : readDataIDs) {
				DidValue data = null;
				try {
					if (response != null && response.getDataKeys() != null) {
						for (Did did : response.getDataKeys()) {
							if (did != null) {
								data = response.getData(did);
								// The map is local and is discarded when the method returns.
								readDidMap.put(did.getNumber(), data.getEncodedValue());
								// When bit (1, 7) is clear, the MisfireLearn hookup popup is
								// shown. Choosing exit stops the tool, closes the device
								// connection and throws so the caller stops processing.
								if (!data.getEncodedValue().getBit(1, 7)) {
									getHookupHelper().showPopupHookupScreen("MisfireLearn");

									if (getHookupHelper().isHookupExit()) {
										getComplexToolApplication().stopAll();
										getComplexToolApplication().closeDeviceConnection();
										throw new FdtCommsException("Complex tool applciation is null");
									}
								}
							}
						}
					}
				} catch (NoSuchDataException e) {
					// Missing data for one response is logged and the next response is still
					// checked.
					LOG.error("Bad did data", e);
				}
			}
		}
	}

	/**
	 * Misfire Precondition when DID 0x063F is supported
	 * @param readDataIDs
	 * @throws FdtCommsException
	 */
	public void processMisfireDataSet(List<KeyedDataResponse<Did, DidValue>> readDataIDs) throws FdtCommsException {
		if (!readDataIDs.isEmpty()) {
			for (KeyedDataResponse<Did, DidValue> response : readDataIDs) {
				DidValue data = null;
				try {
					if (response != null && response.getDataKeys() != null) {
						for (Did did : response.getDataKeys()) {
							if (did != null) {
								// The bits below are tested in a fixed priority and only the first
								// one set picks a popup. For example, with byte 0 bits 7 and 5
								// both set, only MisfireLearn is shown.
								data = response.getData(did);

								// bit 79
								if (data.getEncodedValue().getBit(0, 7)) {
									// Fuel system activity blocking is
									// active
									// popup, MisfireLearn.txt
									exitMisfireMonitor("MisfireLearn");
								} else if (data.getEncodedValue().getBit(0, 6)) {
									// Fuel tank level low.
									// popup,
									// MM_FuelLevelLow.txt
									exitMisfireMonitor("MM_FuelLevelLow");
								} else if (data.getEncodedValue().getBit(0, 5)) {
									// Battery voltage issue.
									// popup, MM_BatteryLow.txt
									exitMisfireMonitor("MM_BatteryLow");
								} else if (data.getEncodedValue().getBit(1, 7)) {
									// OBD Blocking event is
									// active
									// Popup, MM_OBD_Block.txt
									exitMisfireMonitor("MM_OBD_Block");
								} else if (data.getEncodedValue().getBit(1, 6)) {
									// POPUP
									// "GCDM_LRC_DTC" from
									// "Powertrain Control.txt"
									exitMisfireMonitor("PB_RC_DTC_popup");
								}
							}
						}
					}
				} catch (NoSuchDataException e) {
					// A response without data is skipped after logging; the next response is still
					// checked.
					LOG.error("Bad did data", e);
				}
			}
		}
	}

	/**
	 * Show the given hookup popup and exit misfire monitor if the user chooses to
	 * @param hookupScreen
	 * @throws FdtCommsException
	 */
	public void exitMisfireMonitor(String hookupScreen) throws FdtCommsException {
		// If the user does not choose exit, this returns normally and the caller carries on.
		getHookupHelper().showPopupHookupScreen(hookupScreen);
		if (getHookupHelper().isHookupExit()) {
			getComplexToolApplication().stopAll();
			getComplexToolApplication().closeDeviceConnection();
			// Throwing is what ends processing: it unwinds through the precondition methods that
			// called this one.
			throw new FdtCommsException("Complex tool applciation is null");
		}
	}

	/**
	 * @throws FdtCommsException
	 */
	public void readMMDisableDID() throws FdtCommsException {
		LOG.info("Checking for 0x063F DID");
		try {
			// Any comms failure, including one from getModuleController, jumps to the catch below,
			// and the stored reason is updated there.
			this.moduleController = getModuleController(getModuleAddress());
			List<KeyedDataResponse<Did, DidValue>> readDataIDs = this.moduleController.readDidByIdentifier(new Integer[] { 0x063F });
			LOG.info("ReadDataIDs : " + readDataIDs);

			for (KeyedDataResponse<Did, DidValue> response : readDataIDs) {
				LOG.info("Response : " + response);
				try {
					// An error in one response is logged and the remaining responses are still
					// decoded; the last decoded reason wins.
					checkDataResponse(response);
				} catch (Exception e) {
					LOG.error("Misfire Monitor : validateKeyedDataResponse failed", e);
				}
			}
		} catch (FdtCommsException e) {
			// The "not.supported" reason is used only when no response has ever been decoded;
			// otherwise the earlier reason is kept.
			if (positiveResponse == false) {
				mmDisableReason = Translator.getMessage("not.supported");
			}
		}
		LOG.info("Misfire Monitor Disable Reason : " + mmDisableReason);
		// The reason is pushed to the view on every call, even when it is unchanged.
		storeMMDisableStatus(mmDisableReason);
	}

	/**
	 * @param response
	 * @throws NoSuchDataException
	 */
	private void checkDataResponse(final KeyedDataResponse<Did, DidValue> response) throws NoSuchDataException {
		DidValue data;
		if (response != null) {
			if (response.getDataKeys() != null) {
				for (Did did : response.getDataKeys()) {
					// Every key in the response is decoded in turn, so with several keys the
					// reason comes from the last one.
					data = response.getData(did);
					checkDisableBitReason(data);
				}
			}
		}
	}

	/**
	 * @param data
	 */
	private void checkDisableBitReason(DidValue data) {
		// Byte 0 bits 7 to 0 are checked first, then byte 1 bits 7 to 5; the first bit set picks
		// the reason. Its number is 79 minus 8 per byte minus (7 minus bit), so (1, 5) gives 69.
		// No bit set gives "---".
		if (data.getEncodedValue().getBit(0, 7)) {
			mmDisableReason = Translator.getMessage("misfiremonitor.disable.bit79");
			LOG.info("Reason for MM Disable is bit 79 : " + mmDisableReason);
		} else if (data.getEncodedValue().getBit(0, 6)) {
			mmDisableReason = Translator.getMessage("misfiremonitor.disable.bit78");
			LOG.info("Reason for MM Disable is bit 78 : " + mmDisableReason);
		} else if (data.getEncodedValue().getBit(0, 5)) {
			mmDisableReason = Translator.getMessage("misfiremonitor.disable.bit77");
			LOG.info("Reason for MM Disable is bit 77 : " + mmDisableReason);
		} else if (data.getEncodedValue().getBit(0, 4)) {
			mmDisableReason = Translator.getMessage("misfiremonitor.disable.bit76");
			LOG.info("Reason for MM Disable is bit 76 : " + mmDisableReason);
		} else if (data.getEncodedValue().getBit(0, 3)) {
			mmDisableReason = Translator.getMessage("misfiremonitor.disable.bit75");
			LOG.info("Reason for MM Disable is bit 75 : " + mmDisableReason);
		} else if (data.getEncodedValue().getBit(0, 2)) {
			mmDisableReason = Translator.getMessage("misfiremonitor.disable.bit74");
			LOG.info("Reason for MM Disable is bit 74 : " + mmDisableReason);
		} else if (data.getEncodedValue().getBit(0, 1)) {
			mmDisableReason = Translator.getMessage("misfiremonitor.disable.bit73");
			LOG.info("Reason for MM Disable is bit 73 : " + mmDisableReason);
		} else if (data.getEncodedValue().getBit(0, 0)) {
			mmDisableReason = Translator.getMessage("misfiremonitor.disable.bit72");
			LOG.info("Reason for MM Disable is bit 72 : " + mmDisableReason);
		} else if (data.getEncodedValue().getBit(1, 7)) {
			mmDisableReason = Translator.getMessage("misfiremonitor.disable.bit71");
			LOG.info("Reason for MM Disable is bit 71 : " + mmDisableReason);
		} else if (data.getEncodedValue().getBit(1, 6)) {
			mmDisableReason = Translator.getMessage("misfiremonitor.disable.bit70");
			LOG.info("Reason for MM Disable is bit 70 : " + mmDisableReason);
		} else if (data.getEncodedValue().getBit(1, 5)) {
			mmDisableReason = Translator.getMessage("misfiremonitor.disable.bit69");
			LOG.info("Reason for MM Disable is bit 69 : " + mmDisableReason);
		} else {
			// default to ---
			mmDisableReason = "---";
		}
		// Records that 0x063F answered, so a later read failure in readMMDisableDID will not
		// replace the reason.
		positiveResponse = true;
		LOG.info("Reason for MM Disable is : " + mmDisableReason);
	}

	/**
	 * @param disableBitReason
	 */
	private void storeMMDisableStatus(String disableBitReason) {
		LOG.info("Disable bit reason is : " + disableBitReason);
		// mmApplicationView is assigned in startApp, so this needs startApp to have run first.
		mmApplicationView.setMMDisableStatus(disableBitReason);
	}

	/**
	 * Determine the Cylinder number and set the misfire count
	 * 
	 */
	public void setupFire(boolean override) {
		// Test mode skips module loading and counter setup, leaving any existing counts as they
		// are.
		if (!test) {
			LOG.info("Misfire Monitor application has started.");
			loadPCMModule();
			MMParameterSelectValue mmParameterSelectValue = new MMParameterSelectValue(this);
			// Filled from pcmModule after loadPCMModule; the firing order read on the next line is
			// expected to be set by this lookup.
			mmParameterSelectValue.getParameterValueForId(pcmModule, override);
			String[] cylFiringOrdr = getFiringOrder().split(",");
			// The cylinder count is the number of comma-separated entries: "1,3,4,2" gives 4
			// counters.
			numOfCylndr = cylFiringOrdr.length;
			configureCylinderMisfireCounter(numOfCylndr);
		}
	}

	/**
	 * @return auto record delete
	 */
	public boolean isDeleteRecording() {
		return deleteRecording;
	}

	/**
	 * @param deleteRecording
	 */
	public void setDeleteRecording(boolean deleteRecording) {
		this.deleteRecording = deleteRecording;
	}

	/**
	 * @param liveRecording
	 */
	public void setLiveRecording(LiveRecording liveRecording) {
		this.liveRecord = liveRecording;
	}

	/**
	 * @return LiveRecord
	 */
	public LiveRecording getLiveRecord() {
		return liveRecord;
	}

	/**
	 * Saves the archive metadata of the collected recordings
	 * @param recordingInfo
	 */
	public void archiveRecordings(ArchiveRecordingInfo recordingInfo) {
		// Saves the accumulated archiveRecordingInfo field, the one built up by
		// setArchiveRecordingInfo.
		CommandUtil.invokeCommand(new SaveRecordingArchiveMetadata(archiveRecordingInfo));
	}

	/**
	 * @param recordingInfo
	 */
	public void setArchiveRecordingInfo(final ArchiveRecordingInfo recordingInfo) {
		// The first call keeps the given object. Later calls append its files to the stored list,
		// so stored [a] plus new [b, c] becomes [a, b, c].
		if (archiveRecordingInfo == null) {
			this.archiveRecordingInfo = recordingInfo;
		} else {
			List<File> files = archiveRecordingInfo.getRecordingFiles();
			for (File recFile : recordingInfo.getRecordingFiles()) {
				files.add(recFile);
			}
			archiveRecordingInfo.setRecordingFiles(files);
		}
	}

	public PlaybackFileManagerEvent getAutoLoadPlaybackFile() {
		return autoLoadPlaybackFileEvent;
	}

	public void setAutoLoadPlaybackFile(PlaybackFileManagerEvent fileMgrEvent) {
		autoLoadPlaybackFileEvent = fileMgrEvent;
	}

	public boolean isArhiveRecordingInfoEmpty() {
		if (archiveRecordingInfo == null) {
			return true;
		} else {
			return false;
		}
	}

	public ObjectFactory getToolsFactoryInstance() {
		return idsToolsFactory;
	}

	/**
	 * Determine if DID is supported or not
	 */
	public boolean checkDidSupported(int didAddress) {
		// In test mode no read happens and the DID counts as unsupported.
		if (!isTest()) {
			try {
				this.moduleController = getModuleController(getModuleAddress());
			} catch (FdtCommsException e1) {
				LOG.info("Error creating moduleController");
			}
			try {
				// Support is decided only by whether the read throws; the returned data is not
				// checked.
				this.moduleController.readDidByIdentifier(new Integer[] { didAddress });
				return true;
			} catch (FdtCommsException e) {
				LOG.info("Error reading DID 0x032B, use 0x0914");
				return false;
			}
		}
		return false;

	}

	public boolean isAccPedalPercent() {
		return accPedalPercent;
	}

	public boolean isAutoRecordEnabledHMI() {
		return autoRecordFlag;
	}

	public void setAutoRecordFromHMI(boolean autoRecordFlag) {
		this.autoRecordFlag = autoRecordFlag;
	}

	private void registerToolChangeListener() {
		try {
			CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
			if (cmdInvoker != null) {
				// Registration goes through the command invoker and is skipped when none is
				// available; a failure is only logged.
				cmdInvoker.invoke(new RegisterToolChangeListener(this));
			}
		} catch (final CommandInvokerException e) {
			LOG.error("Failed to call RegisterToolChangeListener!", e);
		}
	}

	private void deregisterToolChangeListener() {
		try {
			CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
			if (cmdInvoker != null) {
				cmdInvoker.invoke(new DeregisterToolChangeListener(this));
			}
		} catch (final CommandInvokerException e) {
			LOG.error("Failed to call DeregisterToolChangeListener!", e);
		}
	}

	/**
	 * register callingRegisterReceiver
	 */
	public void registerCallingRegisterCommandReceiver() {
		LOG.debug("Register CallingRegisterCommandReceiver...");
		CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
		if (commandInvoker != null) {
			commandInvoker.registerReceiver(CallingRegisterCommandReceiver.class, this);
		}
	}

	/**
	 * De-Register callingRegisterReceiver
	 */
	public void deregisterCallingRegisterCommandReceiver() {
		LOG.debug("UnRegister CallingRegisterCommandReceiver...");
		CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
		if (commandInvoker != null) {
			commandInvoker.deregisterReceiver(CallingRegisterCommandReceiver.class);
		}
		// Deregistering also stops the comms session when a real device is connected, like the
		// other deregister methods here.
		if (!Common.checkFakeConnection() && Common.checkVciDeviceConnection()) {
			stopCommsSession();
		}
	}

	/**
	 * register nonApp Command Receiver.
	 */
	public void registerNonAppCommandReceiver() {
		LOG.debug("Register MMTestCommandReceiver...");
		CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
		if (commandInvoker != null) {
			commandInvoker.registerReceiver(NonAppCommandReceiver.class, this);
		}
	}

	/**
	 * de-register NonAppCommandReceiver.
	 */
	public void deregisterNonAppCommandReceiver() {
		LOG.debug("UnRegister NonAppTestCommandReceiver...");
		CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
		if (commandInvoker != null) {
			commandInvoker.deregisterReceiver(NonAppCommandReceiver.class);
		}
		if (!Common.checkFakeConnection() && Common.checkVciDeviceConnection()) {
			stopCommsSession();
		}
	}

	@Override
	public void toolReleaseResourceNotification(final String strTool) {
		// Only a release for this exact tool id, compared ignoring case, triggers cleanup.
		if (strTool.compareToIgnoreCase("G1913058") == 0) {
			LOG.info("Calling global clean up for :" + strTool);

			ToolApplicationBatonListener applicationBatonListener = ToolApplicationBatonListener.getInstance(getApplication().getProcUid());

			// With a fake connection nothing is stopped or cleaned, but the baton lock is still
			// freed below.
			if (!Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION))) {
				if (MisfireMonitorApplicationView.getSingleton() != null && MisfireMonitorApplicationView.getSingleton().getLiveDisplayScreen() != null) {
					MisfireMonitorApplicationView.getSingleton().getLiveDisplayScreen().stop();
				}

				// The live display and the signal reader are stopped before cleanUp, so neither
				// keeps using the session being released.
				if (systemSelect != null && systemSelect.getMMsignals() != null) {
					systemSelect.getMMsignals().stop();
				}

				if (session != null) {
					LOG.info("Session not NULL cleanup");
					cleanUp();

					// short delay in case the tool device connection is not closed yet
					try {
						Thread.sleep(250);
					} catch (InterruptedException e) {
						LOG.error(e.getMessage(), e);
					}
					cleanUp();
				}
			}
			// Freed for every matching release, whether or not a session existed.
			applicationBatonListener.setLockFreeStatus(true);
			LOG.info("Successfully cleaned resources for the tool " + strTool);
		}
	}

	@Override
	public void toolChangeNotification(final String strTool) {
		LOG.info("toolChangeNotification: " + strTool);
		if (strTool.compareToIgnoreCase("G1913058") == 0) {
			final CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();

			// The invoker is used without a null check here, unlike the register helpers.
			final BatonOwner batonOwner = cmdInvoker.invoke(new GetBatonOwner());

			if (batonOwner != null && batonOwner.getApplication() != null && batonOwner.getApplication().getProcUid()
					.equalsIgnoreCase("G1913058")) {
				// When this tool already holds the baton, the tabs are only re-evaluated if a
				// results display exists.
				if (systemSelect != null && systemSelect.getResultsDisplay() != null) {
					retrieveLastSelectedTab();
				}
				return; // App is already having baton
			} else {
				ToolApplicationBatonListener applicationBatonListener = ToolApplicationBatonListener.getInstance(getApplication().getProcUid());
				// If the baton cannot be acquired, the lock is freed and the tabs are left
				// untouched.
				if (!BatonManager.acquireApplicationBaton(getApplication(), false, applicationBatonListener)) {
					applicationBatonListener.setLockFreeStatus(true);
					return;
				}

				if (Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION))) {
					return;
				}
				retrieveLastSelectedTab();
			}
		}
		LOG.debug("Tool change notification received.");
	}

	/**
	 * retrieve Last SelectedTab
	 */
	public void retrieveLastSelectedTab() {
		final TabBar tabBar = MisfireMonitorApplicationView.getSingleton().getTabBar();

		// Every tab is checked, so both the display tab and the playback tab can be handled in one
		// call.
		for (final TabItem tabItem : tabBar.getTabItems()) {
			if (isMisfireMonitorDisplayTab(tabItem)) {
				handleMisfireMonitorDisplayTab();
			}

			if (isPlaybackTab(tabItem)) {
				handlePlaybackTab(tabItem);
			}
		}
	}

	private boolean isMisfireMonitorDisplayTab(TabItem tabItem) {
		// The && chain short-circuits, so the device check, which may show a popup, runs only for
		// the matching tab id.
		return isValidTab(tabItem, "MISFIRE_MONITOR_DISPLAY_TAB") && isDeviceReady() && isTabActive(tabItem);
	}

	private boolean isPlaybackTab(TabItem tabItem) {
		return isValidTab(tabItem, "MM_PLAYBACK_TAB") && checkDeviceConnection() && isTabActive(tabItem);
	}

	private boolean isValidTab(TabItem tabItem, String tabId) {
		return tabItem != null && tabId.equals(tabItem.getTabId());
	}

	private boolean isTabActive(TabItem tabItem) {
		// While resumeFlag is set, an unselected tab counts as active.
		return tabItem.isSelected() || resumeFlag;
	}

	private boolean isDeviceReady() {
		// Fails when startService has cleared closeFileManager, keeping the live display from
		// reloading during that refresh.
		return checkDeviceConnection() && closeFileManager;
	}

	private void handlePlaybackTab(TabItem tabItem) {
		try {
			// to ensure, no stale values present at baton return
			PlaybackFileManagerPopup.setAvailableRecordingDataSet(null);

			if (MisfireMonitorApplicationView.getSingleton().getLiveDisplayScreen() != null) {
				resumeAllowed = true;
			}
			// This value makes the next startApp pass skip waiting on the playback screen when the
			// tab is selected.
			playBackSelectedFromHM = tabItem.isSelected();
		} catch (final VehicleServiceException e) {
			LOG.error("ProcessModule failed", e);
		}
	}

	public void handleMisfireMonitorDisplayTab() {
		LOG.info("Live Display Tab Loading...");
		try {
			resumeAllowed = false;
			// Setting retry and doRefreshLD makes startApp run another pass that skips the intro
			// hookup screen and restarts live processing.
			retry = true;
			doRefreshLD = true;
			final ResultsDisplay resultsDisplay = getSystemSelect().getResultsDisplay();
			if (resultsDisplay != null) {
				// The current results display is stopped before the loop runs again, followed by a
				// 10 ms pause.
				resultsDisplay.stop();
				Thread.sleep(10);
			}
		} catch (VehicleServiceException e) {
			LOG.error("ProcessModule failed", e);
		} catch (InterruptedException e) {
			LOG.error("Exception is", e);
		} finally {
			closeBusyScreen();
		}
	}

	/**
	 * Function called to make sure the selected device is connected.
	 */
	private boolean checkDeviceConnection() {
		boolean isDeviceConnected = false;

		// Returns the connection state found on entry. When no device is connected, a modal popup
		// runs on the UI thread before this returns.
		if (Common.checkVciDeviceConnection()) {
			isDeviceConnected = true;
		} else {
			DisplayUtils.syncExec(new Runnable() {
				@Override
				public void run() {
					final String vciDevice = System.getProperty("selected.device.start");
					// RETRY is offered only when the system property selected.device.start is set;
					// choosing it runs the check again, which may show the popup again.
					final boolean enableRetryButton = (vciDevice != null) ? true : false;
					final DeviceNotConnectedPopUp popup = new DeviceNotConnectedPopUp(enableRetryButton);

					popup.setListener(new DeviceNotConnectedPopUp.UserActionListener() {
						@Override
						public void onResult(DeviceNotConnectedPopUp.Result result) {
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
		return isDeviceConnected;
	}

	/**
	 * close BusyScreen
	 */
	public void closeBusyScreen() {
		if (busyScreen != null) {
			busyScreen.closeBusyScreen();
		}
	}

	/**
	 * register NonApp CommandReceiver.
	 */
	public void callRegister() {
		LOG.debug("Register NonAppCommandReceiver...");
		final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
		if (commandInvoker != null) {
			// Registers this object as the NonAppCommandReceiver, the same registration
			// registerNonAppCommandReceiver makes.
			commandInvoker.registerReceiver(NonAppCommandReceiver.class, this);
		}
	}

	@Override
	public void stopServiceReq() {
		ToolApplicationBatonListener applicationBatonListener = ToolApplicationBatonListener.getInstance(getApplication().getProcUid());
		final TabBar tabBar = MisfireMonitorApplicationView.getSingleton().getTabBar();
		for (final TabItem tabItem : tabBar.getTabItems()) {
			// Only a selected live display tab pauses the data reader and stops comms. resumeFlag
			// records the pause so the later tab handling and startApp can resume.
			if (tabItem != null && tabItem.isSelected() && tabItem.getTabId().equals("MISFIRE_MONITOR_DISPLAY_TAB")) {
				try {
					resumeFlag = true;
					MisfireMonitorApplicationView.getSingleton().getLiveDisplayScreen().setDataBufferReaderWorkerPause();
					stopCommsSession();
				} catch (Exception e) {
					LOG.error("Exception is", e);
				}
			}
		}
		// The baton lock is freed whatever tab is selected.
		applicationBatonListener.setLockFreeStatus(true);
	}

	public Boolean getResumeFlag() {
		return resumeFlag;
	}

	public Boolean getResumeAllowed() {
		return resumeAllowed;
	}

	@Override
	public void broadcastLoadPlayback(PlaybackFileManagerEvent fileMgrEvent) {
		// Only the first recording in the set is checked for ".mjson" in its description; other
		// files are ignored.
		if (!fileMgrEvent.getRecordingDataSet().isEmpty()) {
			if (fileMgrEvent.getRecordingDataSet().iterator().next().getMetaData().getDescription().contains(".mjson")) {
				// Without a playback screen the file is kept to be loaded later
				if (playback == null) {
					setAutoLoadPlaybackFile(fileMgrEvent);
				} else {
					playback.loadRecordingSendFromFileManager(fileMgrEvent);
					MisfireMonitorApplicationView.setFocusPlayBack(true);
				}
			}
		}
	}

	/**
	 * register playbackChangeReceiver
	 */
	private void registerPlaybackChangeListener() {
		try {
			final CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
			if (cmdInvoker != null) {
				cmdInvoker.invoke(new RegisterPlaybackChangeListener(this));
			}
		} catch (final CommandInvokerException e) {
			LOG.error("Failed to call RegisterPlaybackChangeListener!", e);
		}
	}

	private void deregisterPlaybackChangeListener() {
		try {
			final CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
			if (cmdInvoker != null) {
				cmdInvoker.invoke(new DeregisterPlaybackChangeListener(this));
			}
		} catch (final CommandInvokerException e) {
			LOG.error("Failed to call DeregisterPlaybackChangeListener!", e);
		}
	}

	/**
	 * register NonAppReleaseFocusCommandReceiver.
	 */
	public void registerNonAppReleaseFocusCommandReceiver() {
		LOG.debug("Register NonAppReleaseFocusCommandReceiver...");
		CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
		if (commandInvoker != null) {
			commandInvoker.registerReceiver(NonAppReleaseFocusCommandReceiver.class, this);
		}
	}

	/**
	 * de-register NonAppReleaseFocusCommandReceiver.
	 */
	public void deregisterNonAppReleaseFocusCommandReceiver() {
		LOG.debug("UnRegister NonAppReleaseFocusCommandReceiver...");
		CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
		if (commandInvoker != null) {
			commandInvoker.deregisterReceiver(NonAppReleaseFocusCommandReceiver.class);
		}
		if (!Common.checkFakeConnection() && Common.checkVciDeviceConnection()) {
			stopCommsSession();
		}

	}

	@Override
	public void startService() {
		BatonOwner batonOwner = CommandHelper.getCommandInvoker().invoke(new GetBatonOwner());
		// Runs only when this tool already owns the baton.
		if (batonOwner != null && batonOwner.getApplication() != null && batonOwner.getApplication().getProcUid().equalsIgnoreCase("G1913058")) {
			// Refresh the GUI of the already running app without closing the file manager
			closeFileManager = false;
			toolChangeNotification("G1913058");
			closeFileManager = true;
		}
	}

	public boolean isUsbConnected() {
		return isUsbConnected;
	}

	public void setUsbConnected(boolean isUsbConnected) {
		this.isUsbConnected = isUsbConnected;
	}
}
