/*
 * Runs a VCT shudder check on the module at address 0x7E0 (decimal 2016, so the getModule(2016)
 * calls reach the same module) and blocks the caller's thread from start to finish.
 * startshudderApp drives the run: it picks the required signals, shows the instruction screen and
 * then the start engine screen. It waits for that screen's thread; the startEngine callback opens
 * the precondition screen and stores its thread. It then reads the software part number to load
 * DMR addresses, polls rpm, gear and oil temperature, and commands the VCT outputs. It samples
 * every DMR address for about 10 s and holds the results until the precondition screen thread
 * ends. The volatile stopAppFlag ends every loop, and stop() returns the vehicle to KOEO and frees
 * the baton lock.
 */
package com.melbevan.fdt.application.vct.shudder;

import com.melbevan.dsp.domain.selftest.service.RetrieveDTCService;
import com.melbevan.dsp.domain.utilities.helpers.ServiceHelper;
import com.melbevan.dsp.domain.vehicle.VirtualNetwork;
import com.melbevan.dsp.domain.vehicle.comms.api.VehicleNetwork;
import com.melbevan.dsp.domain.vehicle.comms.exceptions.VehicleCommsException;
import com.melbevan.dsp.domain.vehicle.module.BaseModule;
import com.melbevan.dsp.domain.vehicle.module.data.ReadDmrMemoryByAddress;
import com.melbevan.dsp.domain.vehicle.services.DiagSessionInput;
import com.melbevan.dsp.domain.vehicle.services.DspCommsService;
import com.melbevan.fdt.application.core.comms.CommsServicesReadPCM;
import com.melbevan.fdt.application.core.databufferreader.DataBufferReaderWorker;
import com.melbevan.fdt.application.core.hookup.HookupPopupHelper;
import com.melbevan.fdt.application.core.iocontrol.DSPServiceUtils;
import com.melbevan.fdt.application.core.iocontrol.SecurityRequest;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.application.vct.shudder.util.DmrUtil;
import com.melbevan.fdt.application.vct.shudder.util.VCTSignalsConstants;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.hmi.complextools.vct.shudder.VCTDataBuffer;
import com.melbevan.fdt.hmi.complextools.vct.shudder.VCTDmrPid;
import com.melbevan.fdt.hmi.complextools.vct.shudder.VCTDmrPidsData;
import com.melbevan.fdt.hmi.complextools.vct.shudder.VCTShudderApplicationView;
import com.melbevan.fdt.hmi.complextools.vct.shudder.VCTShudderEngineCommandReceiver;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.batonmanager.BatonManager;
import com.melbevan.fdt.hmi.core.batonmanager.ToolApplicationBatonListener;
import com.melbevan.fdt.hmi.core.batonmanager.command.ToolChangeListener;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.tools.ksm.KeyStateManager;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.application.command.GetBatonOwner;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.application.model.BatonOwner;
import com.melbevan.otx.services.security.exception.SecurityServiceException;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.Signal;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Main class for VCT check tests.
 */
public class VCTShudderImpl extends CommsServicesReadPCM implements ToolChangeListener, VCTShudderEngineCommandReceiver {

	private static final Logger LOG = LoggerFactory.getLogger(VCTShudderImpl.class);
	private HookupPopupHelper hookupHelper;
	private static final String VCT_INSTRUCTIONS = "VCT_Information_screen";
	/**
	 * Contains no "~", so getScreenNameAndParameters turns it into the screen name followed by an
	 * empty parameter string.
	 */
	private static final String HOOKUP_MML_REF = "G2269779";
	private static final String VCT_MISMATCH = "VCT_Mismatch_screen";
	private static final String HOOKUP_MML_REF2 = "G2269780";
	private VCTShudderStartEngine startEngineScreen;
	private Module pcmModule = null;
	private DspCommsService commsService = null;
	protected DataBufferReaderWorker dataBufferReaderWorker;
	private List<Signal> allSignals = new ArrayList<>();
	/**
	 * Before startTimer runs, tStart is 0, so timeElapsed during the first addWait calls holds the
	 * whole epoch millisecond count; it only means test time after startTimer.
	 */
	private long tStart, currentTime, timeElapsed = 0;
	/**
	 * Filled by setSignals and never cleared, so a repeat call overwrites entries with the same
	 * id.
	 */
	private Map<String, Signal> signalsMap = new HashMap<String, Signal>();
	private VCTDataBuffer vctDataBuffer;
	private boolean deviceError = false;
	private VCTShudderApplicationView vctAppView = null;
	private RetrieveDTCService selftestService;
	private KeyStateManager keyStateManager;
	/**
	 * Set by stopApp, stop and the error paths, and read by the precondition, wait and sampling
	 * loops; being volatile, a write from another thread is seen by a loop that is already
	 * running.
	 */
	private volatile boolean stopAppFlag = false;
	private SecurityRequest securityRequest;
	private String partNumber = "";
	/**
	 * Once true, later checkPreconditionPidsValues calls skip the read loop and return true at
	 * once.
	 */
	private boolean preconditionPass = false;
	/**
	 * Set only by showPreconditionScreen, reached through startEngine; null means the precondition
	 * screen was never opened.
	 */
	private Thread preconditionThread;

	/**
	 * Runs the whole check on the calling thread and returns only after the results screen closes
	 * or the run is stopped.
	 */
	public void startshudderApp() {
		LOG.info("VCT shudder Toolbox has started");
		this.commsService = ServiceHelper.getService(DspCommsService.class);
		this.selftestService = (RetrieveDTCService) this.commsService.getSelftestService();
		registerCommandReceiver();
		vctAppView = VCTShudderApplicationView.getSingleton();

		// The returned list is ignored; when the module has no signals at all, handleVCTCheck has
		// already stopped the tool.
		setSignals();

		// A false result from the instruction screen skips the start engine screen, leaving
		// preconditionThread null.
		if (displayInstructionScreen()) {
			displayStartEngineScreen();
		}
		// Only Continue on the start engine screen shows the precondition screen. Cancel on the
		// instruction screen, Close on the start engine screen and Exit on its key state popup
		// end the tool here, before the vehicle is read or commanded.
		if (preconditionThread == null) {
			return;
		}

		try {
			// stopApp may have run while the screens were open, so the flag is checked before any
			// vehicle reads.
			if (!stopAppFlag && preConditionCheck()) {
				LOG.info("precondition pass");
				vctTestLogic();
			} else {
				stop();
			}
		} catch (VehicleCommsException | FdtCommsException e) {
			// stop() also sets stopAppFlag; tester present is stopped a second time here in case
			// stop() failed part way.
			stop();
			this.commsService.stopTesterPresense();
			stopAppFlag = true;
			LOG.error("Failed to start VCT test", e);
		}

	}

	/**
	 * Register KSM listeners
	 */
	private void registerCommandReceiver() {

		CommandUtil.registerReceiver(VCTShudderEngineCommandReceiver.class, this);
	}

	/**
	 * Deregister KSM listeners
	 */
	private void deregisterCommandReceiver() {

		CommandUtil.deregisterReceiver(VCTShudderEngineCommandReceiver.class);
	}

	/**
	 * Return the set of signals to be read
	 * 
	 * @return list of Signals to be read
	 */
	private List<Signal> setSignals() {
		// Only the list is cleared; signalsMap keeps earlier entries.
		allSignals.clear();
		loadPCMModuleDspDomain();
		List<Signal> signals = Common.getModuleSignals(pcmModule,this.getApplication());		
		
		for (Signal signal : signals) {
			if (VCTSignalsConstants.getRequiredSignals().contains(signal.getSignalId())) {
				signalsMap.put(signal.getSignalId(), signal);
				allSignals.add(signal);
			}
		}
		// Only an empty module signal list triggers the error path; a non-empty list holding none
		// of the required ids does not.
		if (signals.isEmpty() && !stopAppFlag) {
			LOG.info("  setSignals - Handle  ");
			handleVCTCheck();
		}
		return allSignals;

	}

	/**
	 * Displays the instruction screen.
	 * 
	 * @return true if the screen was successfully displayed, else false.
	 */
	private boolean displayInstructionScreen() {
		// With "G2269779" this gives ["G2269779", ""], a non-empty list, so the screen is shown.
		List<String> screen = getScreenNameAndParameters(HOOKUP_MML_REF);
		if (!screen.isEmpty()) {
			getHookupHelper().setHideContinue(true);
			return getHookupHelper().showHookupOrPopupScreen(screen, false, VCT_INSTRUCTIONS);
		}
		// An empty list means there is nothing to show, which counts as success.
		return true;
	}

	/**
	 * Shows the start engine screen and waits until its thread has finished.
	 */
	private void displayStartEngineScreen() {

		// The screen is built and started once; a second call only waits for the existing thread.
		if (startEngineScreen == null) {
			startEngineScreen = new VCTShudderStartEngine(this);
			startEngineScreen.showScreen();
		}
		// Blocks until the screen thread ends, which startEngine causes by calling stopApp on the
		// screen.
		startEngineScreen.waitForThread();

	}
    
	/**
	 * Checks the software level and resets the precondition values.
	 * 
	 * @return true if the preconditions are met.
	 */
	private boolean preConditionCheck() {
		if (softwareLevelCheck()) {
			// Resets the three keys that validatePreconditionData unboxes, so they must exist
			// before the first check.
			vctAppView.setPreconditionMap("inGear", 0.0);
	        vctAppView.setPreconditionMap("rpm", 0.0);
	        vctAppView.setPreconditionMap("eot", 0.0);
			return checkPreconditionPidsValues(false);
		}
		else {
			return false;
		}
	}
	
	/**
	 * Reads the PCM software part number and loads the matching DMR addresses.
	 * 
	 * @return false if the part number could not be read or is not supported.
	 */
	private boolean softwareLevelCheck() {
		try {
			Module pcmModuleWithParams = null;
			List<Integer> addressList = new ArrayList<>();
			// 0x7E0 is the same address as the 2016 passed to VirtualNetwork.getModule below.
			addressList.add(Integer.valueOf(0x7E0));

			List<Module> modules =  getModulesAndSystems().getModules(addressList);
			if (!modules.isEmpty()) {
				pcmModuleWithParams = modules.get(0);
			}

			partNumber = selftestService.readPIDvalue(0x7E0,
					VirtualNetwork.getInstance().getModule(2016).getNetworkProtocol(), 0xF188);
			LOG.info("******software part number ******* : {}", partNumber);

			DmrUtil.initializeDmrUtil(partNumber, pcmModuleWithParams);
			String identifiedVCTStrategy = DmrUtil.getParsedVCTStrategy(partNumber);
			LOG.info("Identified VCT Strategy" + identifiedVCTStrategy);
			// An empty strategy shows the mismatch screen and returns false, so startshudderApp
			// calls stop(); the screen's own return value is ignored.
			if (identifiedVCTStrategy.length() == 0) {
				LOG.info("Mismatch Part Number");

				displayMismatchScreen();
				return false;
			} else if (!identifiedVCTStrategy.isEmpty()) {
				String identifiedDMRAddresses = DmrUtil.getDMRAddress(identifiedVCTStrategy);
				LOG.info("DMR Addresses String" + identifiedDMRAddresses);

				// Fills the DmrUtil address list that collectDmrData walks in order.
				DmrUtil.retreiveDmrAddresses(identifiedDMRAddresses);
			}
			
		} catch (VehicleCommsException exp) {
			LOG.error("failed to get part no.", exp);
			return false;
		}
		return true;
	}


	/**
	 * 
	 * @param recheck
	 * @return validity of conditions.
	 */
	private boolean checkPreconditionPidsValues(boolean recheck) {
		// Counts reads within this call only; a recursive call starts again from 0.
		int loopCount = 0;
		try {
			// Reads rpm, gear and oil temperature (the EOT DMR address) and shows them until they
			// are met or the app is stopped.
			while (!stopAppFlag && !preconditionPass) {
				loopCount++;
				// rpm and gear are read as PIDs by signal name; getSignal returns null for an id
				// that setSignals did not keep.
				VehicleNetwork network = VirtualNetwork.getInstance().getModule(2016).getNetworkProtocol();
				vctAppView.setPreconditionMap("rpm",
						Double.valueOf(selftestService.readPIDvalue(0x7E0, network, getSignal("RPM").getName())));
				vctAppView.setPreconditionMap("inGear",
						Double.valueOf(selftestService.readPIDvalue(0x7E0, network, getSignal("IN_GEAR").getName())));
				// Oil temperature is read from a DMR address and decoded with the same
				// 5-byte-header float rule as the test samples.
				vctAppView.setPreconditionMap("eot", (double) getConvertedFloatValueFromResponse(
						commsService.readDataByAddress(0x7E0, DmrUtil.getEotDmrAddress()).getMessage().getData()));
				vctAppView.updatePreconditionData();
				// May recurse into this method; once it returns with preconditionPass true, this
				// loop ends too.
				validatePreconditionData(loopCount);
			}
		} catch (VehicleCommsException e) {
			// A comms error ends polling and returns the flag as it stands, normally false.
			LOG.error("Failed to read the precondition values", e);
		}
		return preconditionPass;
	}

	/**
	 * Validates the rpm, gear and oil temperature precondition values.
	 * 
	 * @param loopCount
	 * @throws VehicleCommsException
	 */
	@SuppressFBWarnings
	private void validatePreconditionData(int loopCount) throws VehicleCommsException {
		// For example rpm 650, inGear 1, eot 95 passes, while eot 90 or 100 fails because both
		// bounds are exclusive.
		if (vctAppView.getPreconditionMap().get("rpm") > 400
				  && vctAppView.getPreconditionMap().get("inGear") != 0 && vctAppView.getPreconditionMap().get("eot") > 90 && vctAppView.getPreconditionMap().get("eot") < 100) {
			// Passing on the first read of a call is enough; passing on a later read needs one
			// more passing read, taken by the recursive call below.
			if(loopCount ==1)
			{
				preconditionPass = true;
			}
			else
			{
				preconditionPass = false;
				// Trace: read 1 has rpm 300 and fails, read 2 passes, so a fresh call takes its
				// read 1; if that passes the flag becomes true and both loops end, otherwise the
				// fresh call keeps polling and recursing in the same way.
				checkPreconditionPidsValues(true);
			}

		}
	}

	/**
	 * Shows the precondition screen.
	 */
	public void showPreconditionScreen() {

			// A new screen is made on each call; its thread is kept so startshudderApp can go on
			// and showResults can wait on it.
			VCTPreConditionScreen preconditionScreen = new VCTPreConditionScreen(this);
			preconditionScreen.showScreen();
			preconditionThread = preconditionScreen.getThread();

	}

	/**
	 * check for rpm
	 * @return
	 */
	public boolean checkRPM() {
		// The rpm is copied into the precondition map only when the key state manager confirms the
		// ENGINE_RUNNING_400 state.
		boolean validRpm = getKsmService().ignitionStateRequest("ENGINE_RUNNING_400");
		if (validRpm) {
			vctAppView.getPreconditionMap().put("rpm", (double) getKsmService().getRpm());
			return validRpm;
		} else {
			return false;
		}
	}
	

	/**
	 * Commands the VCT outputs and collects DMR data for the test period.
	 * 
	 * @throws VehicleCommsException
	 * @throws FdtCommsException
	 */
	private void vctTestLogic() throws FdtCommsException, VehicleCommsException {

		// The result is ignored, and security failures are only logged, so the IO control requests
		// below are sent either way.
		requestSecurityRequest();
		// RPM_DSD is commanded to 1500, followed by a 10 s wait that stopAppFlag can cut short.
		requestIOControl(getSignal("RPM_DSD"), 1500);
		addWait(10000);		
				
		requestIOControl(getSignal("VCT_EXH_DSD"), 3);
		requestIOControl(getSignal("VCT_INTK_DSD"), -15);
		// Tester present is stopped before the 4 s wait and the sampling.
		commsService.stopTesterPresense();		
		addWait(4000);
		// Must come right before the loop: it replaces the tStart of 0 left from the earlier
		// addWait calls, which would otherwise end the loop at once.
		startTimer();		
		int counter = 0;
		vctDataBuffer = new VCTDataBuffer();
		// The loop is bounded by time: it samples until more than 10000 ms have passed, so the
		// sample count depends on how long each round of DMR reads takes.
		while (timeElapsed <= 10000 && isValuesinRange()) {
			counter++;
			LOG.info("********************************************************");
			LOG.info ("*******  Collecting DMR values ** {} ** time *******", counter);
			LOG.info("********************************************************");
			collectDmrData(vctDataBuffer);
			updateTimer();
		}
		// The flag is set before stop() so no wait or loop resumes.
		stopAppFlag = true;
		stop();

		// Blocks until the precondition screen thread ends.
		showResults(vctDataBuffer);

	}

	private boolean requestSecurityRequest() throws VehicleCommsException {
		if (securityRequest == null) {
			securityRequest = new SecurityRequest();
		}

		String modSpec = pcmModule.getSpec();
		// Tells requestSecurityAccess whether the module spec is a GGDS module.
		final boolean isGGDS = DSPServiceUtils.isGgdsModule(modSpec);
		final VehicleNetwork networkType = DSPServiceUtils.getVehicleNetworkValue(Common.getModuleNetworkType(2016));
		final Application application = this.getApplication();
		try {

			// Requests security access at 0x7E0 in the extended diagnostic session.
			securityRequest.requestSecurityAccess(0x7E0, isGGDS, networkType, DiagSessionInput.Session.EXTENTED_SESSION, false);
		} catch (SecurityServiceException e) {
			LOG.error("Failed to request security access", e);
			AuthorLogUtil.createAuthorLogInfo(application, "Failed to request security access");
			AuthorLogUtil.createAuthorErrorLogSnapshot(application,
					application.getTitle() + ": Security issue has been found in application", e);
		} catch (Exception e) {
			LOG.error("sendSecurityRequest exception", e);
		}
		return true;
	}

	@SuppressFBWarnings
	private void requestIOControl(Signal signal, int value) throws VehicleCommsException {
		// Sends the short-term adjustment bytes with the value and no extra option bytes.
		this.commsService.requestIOControl(this.pcmModule.getNodeAddress(), signal,
				VCTSignalsConstants.getShortTermAdjustmentBytes(), value, new byte[0]);
	}

	// read every DMR address once and add the converted values to the buffer
	private void collectDmrData(VCTDataBuffer vctDataBuffer) throws VehicleCommsException {

		List<VCTDmrPid> vctPidsData = new ArrayList<>();
		int index = 0;
		// Addresses and DmrUtil.getVctDMRPids() are paired by position, so both must be in the
		// same order, with at least as many pids as addresses.
		for (String dmrAddress : DmrUtil.getDmrAddressList()) {
			ReadDmrMemoryByAddress readDmrMemoryByAddress = commsService.readDataByAddress(0x7E0,
					dmrAddress.substring(2));
			byte[] responseData = readDmrMemoryByAddress.getMessage().getData();
			LOG.info ("**** response for DMR address {} is : {} ******* ", dmrAddress, readDmrMemoryByAddress.getMessage().getDataAsString());
			float convertedValue = getConvertedFloatValueFromResponse(responseData);
			LOG.info ("*********  converted value of {} is : {} ******* ",responseData, convertedValue);
			
			final VCTDmrPid pid = DmrUtil.getVctDMRPids().get(index);
			pid.setValue(convertedValue);
			vctPidsData.add(pid);
			index++;

		}
		// The sample is stamped with currentTime from the last updateTimer, taken before this
		// round of reads.
		vctDataBuffer.add(new VCTDmrPidsData(currentTime, vctPidsData));
	}

	// skips the 5 byte header and reads the next 4 bytes as a little-endian float
	private float getConvertedFloatValueFromResponse(byte[] responseData) {		
		// The response must be at least 9 bytes; ByteBuffer.get throws BufferUnderflowException
		// otherwise.
		ByteBuffer bb = ByteBuffer.wrap(responseData);
		byte[] header = new byte[5];
		byte[] data = new byte[4];
		bb.get(header, 0, header.length);
		bb.get(data, 0, data.length);
		// Each byte is masked with 0xFF so sign extension does not spill into higher bits; bytes
		// 00 00 80 3F give 0x3F800000, which is 1.0f.
		return Float.intBitsToFloat((data[0] & 0xFF) | (data[1] & 0xFF) << 8 | (data[2] & 0xFF) << 16 | (data[3] & 0xFF) << 24);

	}

	private boolean isValuesinRange() {
		return true;
	}

	/**
	 * Starts the test timer.
	 */
	private void startTimer() {
		LOG.info("VCT Check - Starting timer");
		tStart = System.currentTimeMillis();
		// Sets timeElapsed to 0 so the sampling loop starts from a fresh count.
		updateTimer();
	}

	private List<String> getScreenNameAndParameters(String hookupMmlRef) {
		ArrayList<String> screenNameAndParameter = new ArrayList<String>();
		String parameterValue = hookupMmlRef;
		if (!parameterValue.isEmpty()) {
			// Splits on "~" and trims the spaces around it: "ABC ~ x ~ y" gives ["ABC", "x", "y"],
			// and the method returns ["ABC", "X~Y~"].
			List<String> screenList = Arrays.asList(parameterValue.split("\\s*~\\s*"));
			String screen = screenList.get(0);

			// The name is dropped when it is empty or contains "NULL", but the parameter string is
			// still added.
			if ((!screen.isEmpty()) && !(screen.contains("NULL"))) {
				screenNameAndParameter.add(screen);
			}
			StringBuilder screenParams = new StringBuilder();
			for (int i = 1; i < screenList.size(); i++) {
				// Locale.US keeps the uppercasing independent of the default locale; every
				// parameter gets a trailing "~".
				screenParams.append(screenList.get(i).toUpperCase(Locale.US)).append("~");
			}
			screenNameAndParameter.add(screenParams.toString());
		}
		return screenNameAndParameter;
	}

	private HookupPopupHelper getHookupHelper() {
		if (hookupHelper == null) {
			// Created once and shared by the instruction and mismatch screens.
			hookupHelper = new HookupPopupHelper(this, VCT_INSTRUCTIONS);
		}
		return hookupHelper;
	}

	@Override
	public void toolChangeNotification(String strTool) {

		// compareToIgnoreCase returning 0 means the tool id matches, ignoring case.
		if (strTool.compareToIgnoreCase("G2269510") == 0) {
			CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
			BatonOwner batonOwner = cmdInvoker.invoke(new GetBatonOwner());
			// Nothing to do when the current baton owner is already that tool.
			if (batonOwner != null && batonOwner.getApplication() != null
					&& batonOwner.getApplication().getProcUid().equalsIgnoreCase("G2269510")) {
				return;
			}
			ToolApplicationBatonListener applicationBatonListener = ToolApplicationBatonListener
					.getInstance(getApplication().getProcUid());
			if (!BatonManager.acquireApplicationBaton(getApplication(), false, applicationBatonListener)) {
				// Failing to get the baton marks the listener lock-free instead.
				applicationBatonListener.setLockFreeStatus(true);
				return;
			}
			LOG.info("Tool change notification received.");
		}

	}

	@Override
	public void toolReleaseResourceNotification(String strTool) {

		// Handles release notices for any other tool.
		if (strTool.compareToIgnoreCase("G2269510") != 0) {
			ToolApplicationBatonListener applicationBatonListener = ToolApplicationBatonListener
					.getInstance(getApplication().getProcUid());
			// With a fake connection no baton is taken.
			if (!Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION))
					&& applicationBatonListener.acquireApplicationBaton()) {
				LOG.info("Calling global clean up for :" + strTool);
			}
		}

	}

	@Override
	public void stopApp() {
		stopAppFlag=true;
		if(preconditionThread !=null){
			// Clearing the thread makes startshudderApp return early if it has not yet reached
			// that check, and makes showResults skip its wait.
			preconditionThread=null;
		}
		deregisterCommandReceiver();
		// Stops all screens of the complex tool application.
		this.getComplexToolApplication().stopAll();

	}

	@Override
	public void startEngine() {
		// The precondition screen opens only when checkRPM succeeds.
		if (checkRPM()) {
			
			showPreconditionScreen();
		}
		// Closing the start engine screen ends its thread, which releases waitForThread in
		// startshudderApp. After Exit on the key state popup no precondition screen is shown, so
		// the tool ends there.
		this.startEngineScreen.stopApp();
		LOG.info("closing start engine screen");

	}

	/**
	 * Busy-waits for the given time unless the app is stopped or a device error occurs.
	 * 
	 * @param timer wait time in milliseconds
	 * @return always true
	 */
	public boolean addWait(int timer) {
		long finishTime = System.currentTimeMillis() + timer;
		// Busy-waits, refreshing currentTime and timeElapsed on every pass, and ends early on
		// stopAppFlag or deviceError.
		while (System.currentTimeMillis() < finishTime && !stopAppFlag && !deviceError) {
			updateTimer();
		}
		return true;
	}

	/**
	 * Updates the current time and the time elapsed since the timer was started.
	 */
	public void updateTimer() {
		currentTime = System.currentTimeMillis();
		timeElapsed = currentTime - tStart;
	}

	/**
	 * 
	 * @param signalId
	 * @return
	 */
	private Signal getSignal(String signalId) {
		// Returns null for ids that setSignals did not keep.
		return signalsMap.get(signalId);

	}

	/**
	 * Initialize the PCM module to 2016.
	 */
	private void loadPCMModuleDspDomain() {
		BaseModule baseModule = VirtualNetwork.getInstance().getModule(0x7E0);
		// Sets pcmModule, which getModuleSignals, requestSecurityRequest and requestIOControl all
		// use.
		this.pcmModule = new Module(baseModule.getAddress(), baseModule.getName());
	}

	/**
	 * Handle the VCT errors if no data is available on pcm module.
	 */
	private void handleVCTCheck() {

		// Skipped when deviceError is set, so the error popup is not shown in that case.
		if (!deviceError) {
			LOG.info("Handling VCT Check Error");
			stop();
			stopAppFlag = true;
			stopCommsSession();
			String[] messages = { Translator.getMessage("fdt.tool.issue"), Translator.getMessage("fdt.tool.exit") };
			SimplePopupRunnable.showPopup(Translator.getMessage("app.error"), messages, "fdt.close", true);
			this.getComplexToolApplication().stopAll();

		}

	}

	/**
	 * stop the current check process.
	 */
	private void stop() {
		LOG.info("VCT Check stop process");
		try {
			// Set first so every loop stops even if a later step throws.
			stopAppFlag = true;
			// Asks the user to return the key to KOEO before the diagnostic session is closed.
			this.getKsmService().showKeyStatePopup("KOEO");
			commsService.exitExtendedDiagSession();
			commsService.stopTesterPresense();
			ToolApplicationBatonListener applicationBatonListener = ToolApplicationBatonListener
					.getInstance(getApplication().getProcUid());
			// Frees the baton lock so other tools can take it.
			applicationBatonListener.setLockFreeStatus(true);
		} catch (VehicleCommsException e) {
			LOG.error("Falied to stop vct process", e);
		}
	}

	/**
	 * 
	 * @param vctDataBuffer
	 */
	private void showResults(VCTDataBuffer vctDataBuffer) {
		// Values are stored by pid name, so later samples overwrite earlier ones and the view
		// shows the last sample.
		for (VCTDmrPidsData pidsData : vctDataBuffer) {
			for (VCTDmrPid pid : pidsData.getVctDmrPids()) {
				vctAppView.setPreconditionMap(pid.getName(), (double) pid.getValue());
			}
		}
		vctAppView.updatePreconditionData();
		// The values stay on the tool's page until the user closes it.
		Thread screenThread = preconditionThread;
		if (screenThread != null) {
			try {
				// Keeps the run, and so the displayed values, alive until the precondition screen
				// thread ends.
				screenThread.join();
			} catch (InterruptedException e) {
				LOG.error("Waiting for the results page was interrupted", e);
			}
		}
	}

	/**
	 * @return the key state manager, created on first use
	 */

	public KeyStateManager getKsmService() {
		if (keyStateManager == null) {
			// Created once and reused by checkRPM and stop().
			keyStateManager = new KeyStateManager(this);
		}
		return keyStateManager;
	}

	private boolean displayMismatchScreen() {

		List<String> screen = getScreenNameAndParameters(HOOKUP_MML_REF2);
		if (!screen.isEmpty()) {
			LOG.info("Mismatch screen.....");
			getHookupHelper().setHideContinue(true);
			// Uses the same shared helper, with Continue hidden, to show the mismatch screen.
			return getHookupHelper().showHookupOrPopupScreen(screen, false, VCT_MISMATCH);
		}
		return true;
	}

}
