/*
 * Runs a relative compression test against the PCM. runModule does the gating checks first: RPM,
 * KSM, and the DTC and starter-lockout popups. processModule then builds a fixed signal set for
 * the module at node 0x07e0, picks a subset by the AddIdx value and cylinder count, packs it into
 * rapid-rate packets and calls createSession. createSession checks preconditions, opens the comms
 * session and stream, starts I/O control and signal processing, and polls once a second until
 * results leave NOT_RAN. It then takes the pass, incomplete or crank-fail path. allSignals,
 * rcSignals and numOfCylndr are filled by processModule and read by createSession.
 */
package com.melbevan.fdt.application.relativecompression.systemselect;

import com.melbevan.etis.runtime.apps.otx.utils.types.core.StreamVariable;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StreamWrapper;
import com.melbevan.etis.runtime.services.common.exceptions.DataDecodingException;
import com.melbevan.fdt.application.core.Signal.SignalDetails;
import com.melbevan.fdt.application.core.busyscreen.BusyScreen;
import com.melbevan.fdt.application.core.rapidrate.ModuleFramePackaging;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.application.relativecompression.RCCountdownCompleteCommandReceiver;
import com.melbevan.fdt.application.relativecompression.RelativeCompressionImpl;
import com.melbevan.fdt.application.relativecompression.common.RCParameterSelectValue;
import com.melbevan.fdt.comms.ModuleController;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.comms.types.SessionName;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.application.HmiComplexToolApplication;
import com.melbevan.fdt.hmi.core.batonmanager.ToolApplicationBatonListener;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.stream.Stream;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.otx.services.vehicle.exception.VehicleServiceException;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.Parameter;
import com.melbevan.otx.services.vehicle.model.Signal;
import com.melbevan.service.application.model.ApplicationState;
import com.melbevan.service.application.model.ApplicationStateSubtype;
import com.melbevan.service.application.model.Severity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Extends ModuleFramePackaging, whose doModuleFramePackaging turns the chosen SignalDetails into
 * the rapid-rate packets stored on the RelativeCompressionImpl.
 */
public class SystemSelect extends ModuleFramePackaging {
	private static final Logger LOG = LoggerFactory.getLogger(SystemSelect.class);
	private final RelativeCompressionImpl relativeCompression;
	private ProcessRCSignals processSignals;
	private ProcessRCPreConditions processPreConditions;
	private Stream stream = null;
	/**
	 * Replaced by a copy of every signal built for the PCM on each processModule pass, and handed
	 * to ProcessRCPreConditions when that object is first created.
	 */
	private List<Signal> allSignals = new ArrayList<>();
	/**
	 * Filled in processModule in the order of the final packaged list, then handed to
	 * ProcessRCSignals; it is only appended to here.
	 */
	private final List<Signal> rcSignals = new ArrayList<Signal>();
	/**
	 * Number of comma-separated entries in the firing order; for example "1,3,4,2" gives 4.
	 */
	private int numOfCylndr;
	final static int FIVE_CYLNDR = 5;
	/**
	 * These are compared with Signal.getName(); 785 is 0x0311, the value passed second when
	 * PIP_CTR is built in setSignals.
	 */
	final static int PIP_CTR_SYNC_CTR = 785;
	/**
	 * 1061 is 0x0425, the value passed second for PIP_LOW in setSignals.
	 */
	final static int PIP_LOW = 1061;
	/**
	 * 778 is 0x030a, the value passed second for HFPIP in setSignals.
	 */
	final static int HFPIP = 778;
	/**
	 * 2509 is 0x09cd, the value passed second for PIP_HIGH in setSignals.
	 */
	final static int PIP_HIGH = 2509;
	/**
	 * With this AddIdx the signal list depends on cylinder count: five cylinders take the
	 * non-diesel list and any other count takes the diesel list.
	 */
	static final String ADD_IDX_2229 = "2229";
	private RCParameterSelectValue rcParameterSelectValue;
	private ModuleController moduleControllerBCM;
	/**
	 * This AddIdx selects the new-DID list, a different comms-session call, and the RC_PWRSTK and
	 * RC_MAXSPD signals in setSignals.
	 */
	static final String ADD_IDX_2293 = "2293";
	/**
	 * Set after the first report is sent and never reset here, so each instance sends at most one
	 * config error report.
	 */
	private boolean sentErrorReport = false;
	/**
	 * Created with this instance; it talks to the BCM before the stream is made and cleans up
	 * after a finished or incomplete run.
	 */
	private final CleanBcmResource cleanR;
	/**
	 * 0x07e0 is 2016; processModule handles only modules with this node address.
	 */
	final static int PCM_NODE_ADDR = 0x07e0;
	
	/**
	 * Creates the system select for the given relative compression.
	 * 
	 * @param rcImpl
	 */
	public SystemSelect(final RelativeCompressionImpl rcImpl) {
		super(rcImpl);
		relativeCompression = rcImpl;
		cleanR = new CleanBcmResource(this);
	}

	public RCParameterSelectValue getRCParameterSelectValue() {
		// Created on the first call and the same object is returned afterwards.
		if (rcParameterSelectValue == null) {
			rcParameterSelectValue = new RCParameterSelectValue();
		}
		return rcParameterSelectValue;
	}

	public RelativeCompressionImpl getRelativeCompression() {
		return relativeCompression;
	}
	
	public void runModule() {
		ToolApplicationBatonListener applicationBatonListener = ToolApplicationBatonListener
				.getInstance(relativeCompression.getApplication().getProcUid());
		// The gating checks run only on a real connection, outside test mode, and when the
		// disable.vin.cc system property is not "true" (it defaults to "false").
		if (!com.melbevan.fdt.application.core.utils.Common.checkFakeConnection() && !relativeCompression.isTest()
				&& !Boolean.parseBoolean(System.getProperty("disable.vin.cc", "false"))) {
			// check Rpm Value
			boolean rpmCorrect = relativeCompression.readRPMvalue(false);
			// A bad RPM reading ends the run at once if an OTA negative response was flagged;
			// otherwise the KSM check decides whether to go on.
			if (!rpmCorrect) {
				boolean isOtaNegResponse = relativeCompression.isOtaNegResponse();
				if (isOtaNegResponse) {
					// The flag is cleared on both the impl and the KSM service before stopping, so
					// a later run starts with it cleared.
					relativeCompression.setOtaNegResponse(false);
					relativeCompression.getKsmService().setOtaNegResponse(false);
					relativeCompression.getComplexToolApplication().stopAll();
					return;
				}
				// If the KSM check also fails, everything stops; a KSM-side OTA negative response
				// is cleared first.
				boolean check = relativeCompression.checkKSM();
				if (!check) {
					isOtaNegResponse = relativeCompression.getKsmService().isOtaNegResponse();
					if (isOtaNegResponse) {
						relativeCompression.setOtaNegResponse(false);
						relativeCompression.getKsmService().setOtaNegResponse(false);
					}
					relativeCompression.getComplexToolApplication().stopAll();
					return;
				}
			}
			try {
				// check DTC's before packaging
				if (relativeCompression.checkForDTCsPCM()) {
					// The DTCCHECK result and its DTC|CMP block are recorded before the popup, so
					// they exist whether the user exits or continues.
					relativeCompression.getFeedbackInstance().createTestResultInstance("DTCCHECK");
					relativeCompression.getFeedbackInstance().addorAppendDataBlock("DTC|CMP", true);
					relativeCompression.getFeedbackInstance().finishDataBlock();
					relativeCompression.getHookupHelper().showPopupHookupScreen("PB_RC_DTC_popup");
					if (relativeCompression.getHookupHelper().isHookupExit()) {
						relativeCompression.getComplexToolApplication().stopAll();
						relativeCompression.stopComms();
						relativeCompression.getComplexToolApplication().closeDeviceConnection();
						// The catch below logs this, frees the lock and returns before
						// processModule.
						throw new FdtCommsException("Complex tool applciation is null");
					}
				}
				// check starter lockout DTC's before packaging
				if (relativeCompression.checkForStarterDTCsPCM()) {
					// As with the DTC popup, exiting here throws, so processing stops.
					relativeCompression.getHookupHelper().showPopupHookupScreen("FST_POPUP_Starter_lockout");
					if (relativeCompression.getHookupHelper().isHookupExit()) {
						relativeCompression.getComplexToolApplication().stopAll();
						relativeCompression.stopComms();
						relativeCompression.getComplexToolApplication().closeDeviceConnection();
						throw new FdtCommsException("Starter lockout exit");
					}
				}

			} catch (FdtCommsException e) {
				// The baton lock is freed on any comms failure here. When the user did not pick
				// exit, for example when a DTC query itself threw, control falls through to
				// processModule.
				applicationBatonListener.setLockFreeStatus(true);
				LOG.error("fail dtc");
				AuthorLogUtil.createAuthorErrorLogSnapshot(relativeCompression.getApplication(), "fail dtc", e);
				if (relativeCompression.getHookupHelper().isHookupExit()) {
					return;
				}
			}
		}
		// main action
		try {
			// Failures are not rethrown: the tool and comms are torn down, the device closed, the
			// lock freed and the error logged.
			processModule();
		} catch (VehicleServiceException | DataDecodingException | ComplexToolException | FdtCommsException e) {
			relativeCompression.getComplexToolApplication().stopAll();
			relativeCompression.stopComms();
			relativeCompression.getComplexToolApplication().closeDeviceConnection();
			LOG.error("processModule failed", e);
			applicationBatonListener.setLockFreeStatus(true);
			AuthorLogUtil.createAuthorErrorLogSnapshot(relativeCompression.getApplication(), "processModule failed", e);
		}
	}
	
	public void processModule() throws VehicleServiceException, DataDecodingException, ComplexToolException, FdtCommsException {
		List<Integer> addressList = new ArrayList<Integer>();
		// getModules is asked for the single configured address; only a returned module at
		// PCM_NODE_ADDR is packaged.
		addressList.add(relativeCompression.getModuleAddress());
		List<Module> modules = relativeCompression.getModulesAndSystems().getModules(addressList);
		for (Module module : modules) {
			if (module.getNodeAddress() == PCM_NODE_ADDR) {
				// Packaging limits passed to doModuleFramePackaging: at most 7 bytes per periodic
				// id and 16 active periodic ids.
				final long maxActivePeriodicIds = 16;
				final long maxPeriodicIdSize = 7;
				relativeCompression.getSelectedModules().add(module);
				relativeCompression.getRapidRateNodeAdds().add(module.getNodeAddress());
				List<Signal> signals = setSignals(module);
				allSignals = new ArrayList<>(signals);
				List<SignalDetails> signalDetailsList = new ArrayList<SignalDetails>();
				for (Signal signal : signals) {
					signalDetailsList.add(new SignalDetails(signal));
				}
				// The cylinder count comes from the firing order string, not from a module query.
				String[] cylFiringOrdr = (relativeCompression.getFiringOrder()).split(",");
				numOfCylndr = cylFiringOrdr.length;
				List<SignalDetails> finalSignals = null;
				// Branch rule: 2229 with 5 cylinders gives HFPIP, PIP_CTR and PIP_HIGH; 2229 with
				// any other count gives PIP_LOW and PIP_CTR; 2293 gives the new-DID list; any
				// other value, including null, gives the non-diesel list.
				if (relativeCompression.getAddIdxVal() != null && ADD_IDX_2229.equalsIgnoreCase(relativeCompression.getAddIdxVal())) {

					if (numOfCylndr == FIVE_CYLNDR) {
						finalSignals = createFinalListOfSignalsForNonDiesel(signalDetailsList);
					} else {
						finalSignals = createFinalListOfSignalsForDiesel(signalDetailsList);
					}
					// new DIDs added here
				} else if (ADD_IDX_2293.equals(relativeCompression.getAddIdxVal())) {
					LOG.info("Trying new Relative Compression DIDs");
					AuthorLogUtil.createAuthorLogInfo(relativeCompression.getApplication(),
							"Trying new Relative Compression DIDs");
					finalSignals = createFinalListOfSignalsForNewDids(signalDetailsList);
				} else {
					finalSignals = createFinalListOfSignalsForNonDiesel(signalDetailsList);
				}
				// Cleared before the refill, so only the packets of this pass are kept.
				relativeCompression.getRapidRatePackets().clear();
				relativeCompression.getRapidRatePackets()
				.addAll(doModuleFramePackaging(finalSignals, maxPeriodicIdSize, maxActivePeriodicIds));
				for (SignalDetails signalDetails : finalSignals) {
					rcSignals.add(signalDetails.getSignal());
				}
				LOG.info("AddIdx: " + relativeCompression.getAddIdxVal() + " Firing Order: "
						+ relativeCompression.getFiringOrder());
				AuthorLogUtil.createAuthorLogInfo(relativeCompression.getApplication(),
						"AddIdx: " + relativeCompression.getAddIdxVal() + " Firing Order: "
								+ relativeCompression.getFiringOrder());
			}
		}
		// A session is started only if packaging left at least one packet.
		if (relativeCompression.getRapidRatePackets() != null && relativeCompression.getRapidRatePackets().size() > 0) {
			createSession();
		}
	}
	
	// logic to scroll through all PCM signals looking for specific signal
	// when set starts new process
	public void createSession() throws DataDecodingException {
		ToolApplicationBatonListener applicationBatonListener = ToolApplicationBatonListener
				.getInstance(relativeCompression.getApplication().getProcUid());
		try {
			// A null or non-numeric AddIdx makes parseInt throw NumberFormatException, which the
			// RuntimeException handler below turns into a failed, closed application.
			int addIdx = Integer.parseInt(relativeCompression.getAddIdxVal());
			boolean validConditions = false;
			// Built only on the first call and then reused, so later calls keep the first AddIdx,
			// signal list and cylinder count.
			if (processPreConditions == null) {
				processPreConditions = new ProcessRCPreConditions(relativeCompression, addIdx, allSignals, numOfCylndr);
			}
			validConditions = processPreConditions.processPreCondition();
			boolean isCranked = false;
			// Cranked and retry flags are reset before every attempt, so the outcome checks below
			// read only this attempt's state.
			relativeCompression.setCrankedDone(false);
			relativeCompression.setRetry(false);
			// The session starts only when the preconditions pass and getToolrelease is false;
			// otherwise isCranked stays false and control ends in the crank-fail path.
			if (validConditions && !processPreConditions.getToolrelease()) {
				// Close current session and create new one
				if (!relativeCompression.getAddIdxVal().equals(ADD_IDX_2293)) {
					relativeCompression.createCommsSession();
				} else {
					relativeCompression.createCommsSessionSpecifyPacket();
				}
				// The countdown screen is shown and the BCM contacted before the stream is made.
				relativeCompression.showCountdownScreen(10);
				cleanR.comunicateBCM();
				stream = relativeCompression.getSession().createStream();
				// Cleared right after creation, so processing starts from an empty stream.
				stream.clear();
				StreamVariable streamVariable = new StreamVariable(new StreamWrapper(stream));
				processSignals = new ProcessRCSignals(relativeCompression, rcSignals, streamVariable, addIdx,
						numOfCylndr);
				// When the send.security.manually property is "true", a popup waits for the user
				// before I/O control starts.
				if (Boolean.parseBoolean(System.getProperty("send.security.manually", "false"))) {
					String[] messages = { "Send Security Now" };
					SimplePopupRunnable.showPopup("Send Security", messages, "fdt.close");
				}
				// I/O control is started before the comms session.
				processSignals.startIOControl();
				relativeCompression.startCommsSession();
				relativeCompression.setFinished(false);
				relativeCompression.setCrankedDone(false);
				relativeCompression.setTestStatus(false);
				// Only a cranked engine leads on to the countdown and data capture.
				isCranked = processPreConditions.checkIsCranked();
			}
			// check to be sure user hasn't exited procedure after test sess
			// created
			if (isCranked) {
				relativeCompression.startCountdown();
				// Cleared again once the countdown starts, dropping data read between session
				// start and cranking.
				stream.clear();
				processSignals.start();
				relativeCompression.registerCountdownCompleteCommandReceiver();
				RCCountdownCompleteCommandReceiver countdownCommandReceiver = relativeCompression
						.getCountDownCommandReciever();
				// Polls about once a second while results are NOT_RAN. The receiver is fetched
				// again on each pass, so the loop also ends once the impl drops it, or when the
				// application vanishes and the receiver is set to null here.
				while ((relativeCompression.isResultsDone() == RelativeCompressionImpl.Status.NOT_RAN) && (countdownCommandReceiver != null)) {
					countdownCommandReceiver = relativeCompression.getCountDownCommandReciever();
					// Sleeps only while results are still NOT_RAN, so a result arriving mid-loop
					// does not add a further second.
					delayOneSec();
					if (!relativeCompression.checkComplexToolApplication()) {
						// application has gone, stop signals and comms
						LOG.info("Exit Premature");
						processSignals.stop();
						relativeCompression.stopComms();
						relativeCompression.getComplexToolApplication().stopAll();
						countdownCommandReceiver = null;
					}
				}
			}
			// Outcomes: COMPLETE passes results to the HMI; a cranked and crank-done run with
			// INCOMPLETE status reports RC_e03 and asks for a retest; a cranked, crank-done run
			// with any other status does nothing; everything else is a crank fail.
			if (relativeCompression.checkComplexToolApplication()) {
				if (relativeCompression.isResultsDone() == RelativeCompressionImpl.Status.COMPLETE) {
					// Finished is marked and resources cleaned before test status is set and
					// results are passed on.
					relativeCompression.setFinished(true);
					cleanR.callCleanResources();
					relativeCompression.setFlagsDone();
					relativeCompression.setTestStatus(true);
					LOG.info("Pass Results to HMI");
					AuthorLogUtil.createAuthorLogInfo(relativeCompression.getApplication(),
							"Pass Results to HMI");
					relativeCompression.passResultstoHMI();
				} else if (isCranked && relativeCompression.isCrankedDone()) {
					if (relativeCompression.isResultsDone() == RelativeCompressionImpl.Status.INCOMPLETE) {
						LOG.info("USB disconnect or Vehicle Off");
						AuthorLogUtil.createAuthorLogInfo(relativeCompression.getApplication(), "USB disconnect or Vehicle Off");
						// Sent before setTestStatus(true), because sendConfigErrorReport skips
						// once test status is true. The title looks like "RC_e03:Cy2\r\n2293"
						// after two finished cycles with AddIdx 2293.
						sendConfigErrorReport(
								"RC_e03:Cy" + relativeCompression.getNumRCCyclesComplete() + "\r\n"
										+ relativeCompression.getAddIdxVal(),
										"Vehicle Shut Off or USB.");
						cleanR.callCleanResources();
						relativeCompression.setFlagsDone();
						relativeCompression.setTestStatus(true);
						// no new data asked to re-test
						relativeCompression.getRCRetestCommandReceiver().popup();
					}
				} else {
					LOG.info("Crank Fail");
					AuthorLogUtil.createAuthorLogInfo(relativeCompression.getApplication(), "Crank Fail");
					// Uses the BCM controller stored by supressDTCsOnBCM; any failure is caught
					// and logged inside normalSessionBCM.
					normalSessionBCM();
					crankFail();
				}
			}
		} catch (FdtCommsException e) {
			// Only comms failures also stop the tool; other exceptions go only through the shared
			// handler.
			handleCreateSessionFailures(e, applicationBatonListener);
			relativeCompression.getComplexToolApplication().stopAll();
		} catch (RuntimeException e) {
			handleCreateSessionFailures(e, applicationBatonListener);
		} catch (Exception e1) {
			handleCreateSessionFailures(e1, applicationBatonListener);
		}
	}

	private void handleCreateSessionFailures(Exception e, ToolApplicationBatonListener applicationBatonListener) {
		// Frees the baton lock, logs, stores a HIGH-severity TEST_FAIL application error, then
		// closes the application.
		applicationBatonListener.setLockFreeStatus(true);
		LOG.error("createSession failed", e);
		AuthorLogUtil.createAuthorErrorLogSnapshot(relativeCompression.getApplication(), "createSession failed", e);
		AuthorLogUtil.storeApplicationError(relativeCompression.getApplication(), e, ApplicationState.APP_ERROR,
				Severity.HIGH, ApplicationStateSubtype.TEST_FAIL);
		AuthorLogUtil.closeApplication(relativeCompression.getApplication());
	}

	List<SignalDetails> createFinalListOfSignalsForNonDiesel(List<SignalDetails> signalDetailsList) {
		List<SignalDetails> finalSignalList = new ArrayList<SignalDetails>();
		for (SignalDetails signalDetails : signalDetailsList) {
			int position = -1;
			// A matched signal gets packet position 100 minus its rank: HFPIP 100, PIP_CTR 99,
			// PIP_HIGH 98. Unmatched signals are dropped, and list order follows the input.
			if (signalDetails.getSignal().getName() == HFPIP) {
				position = 0;
				AuthorLogUtil.createAuthorLogInfo(relativeCompression.getApplication(), "30A: " + signalDetails.getSignal());
			} else if (signalDetails.getSignal().getName() == PIP_CTR_SYNC_CTR) {
				position = 1;
			} else if ((signalDetails.getSignal().getName() == PIP_HIGH)
					&& "PIP_HIGH".equals(signalDetails.getSignal().getSignalId())) {
				position = 2;
			}
			if (position > -1) {
				signalDetails.setSignalPacketPosition(100 - position);
				finalSignalList.add(signalDetails);
			}
		}
		return finalSignalList;
	}

	List<SignalDetails> createFinalListOfSignalsForDiesel(List<SignalDetails> signalDetailsList) {
		List<SignalDetails> finalSignalList = new ArrayList<SignalDetails>();
		for (SignalDetails signalDetails : signalDetailsList) {
			int position = -1;
			// Keeps only PIP_LOW at position 100 and PIP_CTR at 99.
			if (signalDetails.getSignal().getName() == PIP_LOW) {
				position = 0;
				AuthorLogUtil.createAuthorLogInfo(relativeCompression.getApplication(), "Diesel 0x425: " + signalDetails.getSignal());
			} else if (signalDetails.getSignal().getName() == PIP_CTR_SYNC_CTR) {
				position = 1;
			}
			if (position > -1) {
				signalDetails.setSignalPacketPosition(100 - position);
				finalSignalList.add(signalDetails);
			}
		}
		return finalSignalList;
	}

	/*
	 * Delay for one full second until results complete
	 */
	public void delayOneSec() {
		// An interrupted sleep is logged and the wait ends early.
		if (relativeCompression.isResultsDone() == RelativeCompressionImpl.Status.NOT_RAN) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				LOG.error("Sleep Interrupted");
			}
		}
	}

	/**
	 * Create the Visual Busy screen.
	 * 
	 * @return the busyScreen object
	 */
	public BusyScreen createbusyScreen() {
		BusyScreen busyScreen = null;
		HmiComplexToolApplication pbApp = relativeCompression.getComplexToolApplication();
		// Each call builds a new BusyScreen on the current complex tool application.
		busyScreen = new BusyScreen(pbApp);
		return busyScreen;
	}

	/**
	 * If the user doesn't crank, show an error message and either exit or
	 * retest.
	 */
	public void crankFail() {
		LOG.info("SYSTEM SELECT - CRANK HAS FAILED......");
		AuthorLogUtil.createAuthorLogInfo(relativeCompression.getApplication(), "SYSTEM SELECT - CRANK HAS FAILED......");
		// The popup choice decides the path: exit tears down the tool, comms and device, and retry
		// asks the retest receiver to run again.
		relativeCompression.getHookupHelper().showPopupHookupScreen("RC_Cranking_Error");
		relativeCompression.unregisterCountdownCompleteCommandReceiver();
		if (relativeCompression.getHookupHelper().isHookupExit()) {
			relativeCompression.getComplexToolApplication().stopAll();
            relativeCompression.stopComms();
            relativeCompression.getComplexToolApplication().closeDeviceConnection();
		} else {
			relativeCompression.getRCRetestCommandReceiver().retest();
		}
		// Sent on both paths, but only if test status is still false and no report has been sent
		// yet.
		sendConfigErrorReport(
				"RC_e01:Cy" + relativeCompression.getNumRCCyclesComplete() + "\r\n" + relativeCompression.getAddIdxVal(),
				"User didn't HOLD crank, no results.");
		AuthorLogUtil.createAuthorLogInfo(relativeCompression.getApplication(), "RC_e01:Cy"
				+ relativeCompression.getNumRCCyclesComplete() + "\r\n" + relativeCompression.getAddIdxVal() + " User didn't HOLD crank, no results.");
	}

	public void supressDTCsOnBCM() {
		try {
			// The controller for address 1830 is kept in a field so that normalSessionBCM can
			// later return the same module to the default session.
			this.moduleControllerBCM = relativeCompression
					.getModuleController(1830);
			this.moduleControllerBCM.enterDiagnosticSession(SessionName.EXTENDED, false);
			// Any failure to enter the extended session or turn off DTC setting is only logged;
			// the test goes on.
			this.moduleControllerBCM.turnOffDtcSetting(false);
		} catch (Exception e1) {
			LOG.error(e1
					+ " Supress BCM DTC didn't work. Module failed to enter Extended Diagnostic Session...",
					e1);
			AuthorLogUtil
			.createAuthorErrorLogSnapshot(
					relativeCompression.getApplication(),
					e1
					+ " Supress BCM DTC didn't work. Module failed to enter Extended Diagnostic Session...",
					e1);
		}
	}

	public void normalSessionBCM() {
		try {
			// If supressDTCsOnBCM never ran, the field is null, and the resulting exception is
			// caught and logged like any other failure.
			this.moduleControllerBCM.enterDiagnosticSession(SessionName.DEFAULT, false);
		} catch (Exception e1) {
			LOG.info("Set BCM to normal didn't work");
			LOG.error(e1
					+ " Module failed to enter Normal Diagnostic Session...", e1);
			AuthorLogUtil
			.createAuthorErrorLogSnapshot(
					relativeCompression.getApplication(),
					e1
					+ " Module failed to enter Normal Diagnostic Session...",
					e1);
		}
	}

	List<SignalDetails> createFinalListOfSignalsForNewDids(List<SignalDetails> signalDetailsList) {
		List<SignalDetails> finalSignalList = new ArrayList<SignalDetails>();
		Signal backupSignal = null;
		Signal backupSignalTwo = null;
		for (SignalDetails signalDetails : signalDetailsList) {
			int position = -1;
			// Ranks give positions HFPIP 100, PIP_CTR 99, PIP_HIGH 98 and name 62476 at 97. The
			// last PIP_CTR and PIP_HIGH seen are kept for the duplicates added after the loop.
			if (signalDetails.getSignal().getName() == HFPIP) {
				position = 0;
			} else if (signalDetails.getSignal().getName() == PIP_CTR_SYNC_CTR) {
				position = 1;
				backupSignal = signalDetails.getSignal(); // engineSyncCtr
			} else if ((signalDetails.getSignal().getName() == PIP_HIGH)
					&& "PIP_HIGH".equals(signalDetails.getSignal().getSignalId())) {
				position = 2;
				backupSignalTwo = signalDetails.getSignal(); // pipHigh
			} else if (signalDetails.getSignal().getName() == 62476) {
				position = 3;
			}
			// This separate check assigns RC_PWRSTK (built with 0x019e) position 95 and RC_MAXSPD
			// (0x01a2) position 94, over any rank set above.
			if (signalDetails.getSignal().getName() == 0x019e) {
				position = 5;
				AuthorLogUtil.createAuthorLogInfo(relativeCompression.getApplication(),
						"0x19E: " + signalDetails.getSignal());
			} else if (signalDetails.getSignal().getName() == 0x01a2) {
				position = 6;
			}
			if (position > -1) {
				signalDetails.setSignalPacketPosition(100 - position);
				finalSignalList.add(signalDetails);
			}
		}
		// Add duplicates of pip_high and engine sync ctr
		SignalDetails signalDetailsFirst = new SignalDetails(backupSignalTwo);
		signalDetailsFirst.setSignalPacketPosition(96);
		finalSignalList.add(signalDetailsFirst);
		SignalDetails signalDetailsTemp = new SignalDetails(backupSignal);
		signalDetailsTemp.setSignalPacketPosition(93);
		finalSignalList.add(signalDetailsTemp);
		return finalSignalList;
	}

	public List<Signal> setSignals(Module module) {
		// All fourteen parameters go into one HashSet that every built signal shares.
		Parameter paramValue1 = new Parameter("RC_FIRING_ORDER", "String", "G1926255~EXIT");
		Parameter paramValue2 = new Parameter("RC_INST_SCREEN", "String", "G1860647~RelCompInstr");
		Parameter paramValue3 = new Parameter("FIRING_ORDER", "String", "1,3,4,2");
		Parameter paramValue4 = new Parameter("RC_Cranking_Error", "String", "G1860652~RETRY~EXIT");
		Parameter paramValue5 = new Parameter("RC_Info", "String", "G1921646");
		Parameter paramValue6 = new Parameter("FST_POPUP_Starter_lockout", "String", "G1954375~EXIT");
		Parameter paramValue7 = new Parameter("PB_RC_DTC_popup", "String", "G1891556~EXIT");
		Parameter paramValue8 = new Parameter("SELF_TEST_POPUP_NEED_KOEO_1ST", "String", "G1869322~CONTINUE~EXIT");
		Parameter paramValue9 = new Parameter("SELF_TEST_POPUP_NEED_KOEO_2ND", "String", "G1869325~RETRY~EXIT");
		Parameter paramValue10 = new Parameter("PB_INDEX", "String", "229");
		Parameter paramValue11 = new Parameter("PB_RC_Verify_VIN", "String", "G1891550~CONTINUE~EXIT");
		Parameter paramValue12 = new Parameter("PB_test", "String", "G1851287");
		Parameter paramValue13 = new Parameter("RC_Help", "String", "G1921645");
		Parameter paramValue14 = new Parameter("TOOL_ENABLE", "String", "true");
		Set<Parameter> parameter = new HashSet<>();
		parameter.add(paramValue1);
		parameter.add(paramValue2);
		parameter.add(paramValue3);
		parameter.add(paramValue4);
		parameter.add(paramValue5);
		parameter.add(paramValue6);
		parameter.add(paramValue7);
		parameter.add(paramValue8);
		parameter.add(paramValue9);
		parameter.add(paramValue10);
		parameter.add(paramValue11);
		parameter.add(paramValue12);
		parameter.add(paramValue13);
		parameter.add(paramValue14);
		List<Signal> signalList = new ArrayList<Signal>();
		// AddIdx 2293 adds four signals (RC_PWRSTK, RC_MAXSPD, HFPIP, PIP_HIGH) and any other
		// value adds three (HFPIP, PIP_LOW, PIP_HIGH). With the eight common signals below, the
		// list has 12 or 11 entries.
		if (ADD_IDX_2293.equalsIgnoreCase(relativeCompression.getAddIdxVal())) {
			Signal winUp = new Signal(0x1397a, 0x019e, "RC_PWRSTK", 0, 15, "GGDS", module, parameter,
					"RC Start Power Stroke", null);
			Signal winDn = new Signal(0x1397b, 0x01a2, "RC_MAXSPD", 0, 15, "GGDS", module, parameter,
					"RC in Power Stroke Max Speed", null);
			Signal hfPip = new Signal(0x042c, 0x030a, "HFPIP", 0, 15, "GGDS", module, parameter, "Half PIP", null);
			Signal pipHigh = new Signal(0x05a2, 0x09cd, "PIP_HIGH", 2, 2, "GGDS", module, parameter,
					"PIP State is High", null);
			signalList.add(winUp);
			signalList.add(winDn);
			signalList.add(hfPip);
			signalList.add(pipHigh);
		} else {
			Signal hfPip = new Signal(0x042c, 0x030a, "HFPIP", 0, 15, "GGDS", module, parameter, "Half PIP", null);
			Signal pipLow = new Signal(0x1526, 0x0425, "PIP_LOW", 0, 15, "GGDS", module, parameter, "PIP LOW", null);
			Signal pipHigh = new Signal(0x05a2, 0x09cd, "PIP_HIGH", 2, 2, "GGDS", module, parameter,
					"PIP State is High", null);
			signalList.add(hfPip);
			signalList.add(pipLow);
			signalList.add(pipHigh);
		}
		Signal pipCtr = new Signal(0x042e, 0x0311, "PIP_CTR", 0, 7, "GGDS", module, parameter, "PIP Counter", null);
		Signal ign = new Signal(0x00eb, 0xa45f, "IGN_SW", 26, 26, "GGDS", module, parameter, "Ignition switch", null);
		Signal rpm = new Signal(0x019e, 0xf40c, "RPM", 0, 15, "GGDS", module, parameter, "Engine Revolutions Per Minute",
				null);
		Signal vpwr = new Signal(0x0213, 0xf442, "VPWR", 0, 15, "GGDS", module, parameter, "Module Supply Voltage",
				null);
		Signal app = new Signal(0x0434, 0x032b, "APP", 0, 7, "GGDS", module, parameter, "Accelerator Pedal Position",
				null);
		Signal brakeInput = new Signal(0x0602, 0x2b00, "BOO1", 26, 26, "GGDS", module, parameter, "Brake Pedal Position",
				null);
		Signal engState = new Signal(0x151c, 0x0333, "ENG_STATE", 0, 7, "GGDS", module, parameter, "Engine State",
				null);
		Signal appState = new Signal(0x059B, 0x0914, "APP1", 0, 15, "GGDS", module, parameter,
				"Accelerator pedal position sensor 1", null);
		
		// The common signals are appended in this order, with BOO1 last although it was built
		// earlier.
		signalList.add(pipCtr);
		signalList.add(ign);
		signalList.add(rpm);
		signalList.add(vpwr);
		signalList.add(app);
		signalList.add(engState);
		signalList.add(appState);
		signalList.add(brakeInput);
		return signalList;
	}

	public ProcessRCSignals getProcessRCSignals() {
		return processSignals;
	}

	/**
	 * Error report for RC.
	 * 
	 * @param title
	 * @param descript
	 */
	public void sendConfigErrorReport(String title, String descript) {
		// Skipped once test status is true or a report was already sent; the call passes a new
		// NullPointerException with message "test" as its exception argument.
		if (!relativeCompression.getTestStatus() && !sentErrorReport) {
			relativeCompression.configErrorReport(title, "G1823200",
					new NullPointerException("test"), descript);
			sentErrorReport = true;
		}
	}

	public RelativeCompressionImpl getImpl() {
		return relativeCompression;
	}

	public ProcessRCPreConditions getProcessPreConditions() {
		return processPreConditions;
	}
}
