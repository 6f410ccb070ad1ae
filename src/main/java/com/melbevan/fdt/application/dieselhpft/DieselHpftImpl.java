/*
 * Runs one diesel HPFT session against the module at PCM_NODE_ADDRESS, driven from startApp.
 * startApp loads parameters from the PCM, shows a hookup screen and takes the application baton
 * unless a retry is running. It then either plays a scripted simulation in fake-connection mode or
 * hands control to SystemSelect. Results come back through passResultstoApp or passResultstoHMI,
 * and the results screen blocks until it closes; retryHP then re-enters startApp if the retry flag
 * is set. Several pieces of state are shared across these calls and the command receivers: the
 * finished and commsSessionStopped pair gates stopCommsSession, and the static exitEarly flag cuts
 * the timed waits short.
 */
package com.melbevan.fdt.application.dieselhpft;

import com.melbevan.dsp.domain.vehicle.data.module.did.DidParameter;
import com.melbevan.dsp.domain.vehicle.data.module.did.NumericDidParameter;
import com.melbevan.dsp.domain.vehicle.module.did.DataIdentifier;
import com.melbevan.dsp.domain.vehicle.module.did.Subfield;
import com.melbevan.dsp.domain.vehicle.virtualnetwork.VirtualNetworkHelper;
import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.services.vehicle.comms.core.data.DidValue;
import com.melbevan.etis.runtime.services.vehicle.comms.core.exception.NoSuchDataException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.KeyedDataResponse;
import com.melbevan.fdt.application.core.comms.CommsServicesReadPCM;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.UnitsConverter;
import com.melbevan.fdt.application.dieselhpft.common.HPParameterSelectValue;
import com.melbevan.fdt.application.dieselhpft.hookup.HPHookupPopupHelper;
import com.melbevan.fdt.application.dieselhpft.screens.PreConditionScreen;
import com.melbevan.fdt.application.dieselhpft.screens.ResultsScreen;
import com.melbevan.fdt.application.dieselhpft.screens.TempScreen;
import com.melbevan.fdt.application.dieselhpft.simulation.HPSimulationEngine;
import com.melbevan.fdt.application.dieselhpft.systemselect.SystemSelect;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.hmi.core.FeedbackPackets;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.batonmanager.BatonManager;
import com.melbevan.fdt.hmi.core.batonmanager.ToolApplicationBatonListener;
import com.melbevan.fdt.hmi.core.batonmanager.command.DeregisterToolChangeListener;
import com.melbevan.fdt.hmi.core.batonmanager.command.RegisterToolChangeListener;
import com.melbevan.fdt.hmi.core.batonmanager.command.ToolChangeListener;
import com.melbevan.fdt.hmi.core.commands.CheckKSMCommandReceiver;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.dieselhpft.HpftDieselApplicationView;
import com.melbevan.fdt.hmi.dieselhpft.Precondition;
import com.melbevan.fdt.hmi.dieselhpft.PreconditionTestData;
import com.melbevan.fdt.hmi.dieselhpft.RrTestData;
import com.melbevan.fdt.hmi.dieselhpft.Temp;
import com.melbevan.fdt.hmi.dieselhpft.TempTestData;
import com.melbevan.fdt.hmi.dieselhpft.commands.ExitCommandReceiver;
import com.melbevan.fdt.hmi.dieselhpft.commands.ReleaseExclusiveCommand;
import com.melbevan.fdt.hmi.dieselhpft.commands.RetestCommandReceiver;
import com.melbevan.fdt.hmi.host.commands.NonAppReleaseFocusCommandReceiver;
import com.melbevan.fdt.hmi.tools.ksm.KeyStateManager;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.RapidDataStopEvent;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.command.invoker.RequestOriginator;
import com.melbevan.otx.services.application.command.GetBatonOwner;
import com.melbevan.otx.services.application.model.BatonOwner;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.ObjectFactory;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.vehicle.model.Module;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Diesel HPFT application entry point. It reads the PCM, drives the precondition, temperature and
 * results screens, and in fake-connection mode runs a simulation instead. It is also its own
 * receiver for KSM checks, tool changes, non-app focus release and the results screen's Exit.
 */
public class DieselHpftImpl extends CommsServicesReadPCM implements CheckKSMCommandReceiver, ToolChangeListener,
		NonAppReleaseFocusCommandReceiver, ExitCommandReceiver {
	/**
	 * Returned unchanged by getToolsFactoryInstance, so callers share this one factory instance.
	 */
	private ObjectFactory idsToolsFactory = new ObjectFactory();  
	private static final Logger LOG = LoggerFactory.getLogger(DieselHpftImpl.class);
	/**
	 * initialize gives it an event factory, and getFeedbackInstance hands out this same object.
	 */
	private FeedbackPackets oFeedback = new FeedbackPackets();
	private boolean fd94Support;
	private String hpftLogicVal;
	private String hpftBD1;
	private String hpftBD2;
	private String hpftBD3;
	private String hpftBD4;
	private String hpftD5;
	private SystemSelect systemSelect;
	private String dieselProgram;
	/**
	 * setOffboardTable only appends to this list, so a caller that wants to replace the contents
	 * must clear it first, as startApp does in fake mode.
	 */
	private List<Integer> offboardTable = new ArrayList<Integer>();
	/**
	 * Returned by getModuleAddress, which readDid, readDiagSession and getModule all use to reach
	 * the module.
	 */
	static final int PCM_NODE_ADDRESS = 0x7E0;
	private HPRetestCommandReceiver retestCommandReceiver;
	/**
	 * startApp resets this to NOT_RAN and passResultstoApp sets it to COMPLETE; nothing in this
	 * class sets INCOMPLETE.
	 */
	private Status resultsDone = Status.NOT_RAN;
	/**
	 * Paired with commsSessionStopped to gate stopCommsSession. startApp and a successful
	 * toolChangeNotification set it back to false.
	 */
	private boolean finished = false;
	private HPHookupPopupHelper hookupHelper;
	/**
	 * When true, setupHpftParameters loads nothing, delaySecInterrupt returns at once and
	 * passResultstoHMI skips closeExcessScreens.
	 */
	private boolean test = false;
	private ResultsScreen resultsScreen = null;
	private PreConditionScreen preconditionScreen = null;
	private TempScreen tempScreen = null;
	private KeyStateManager keyStateManager;
	/**
	 * Read by startApp to skip the baton request and by retryHP to decide whether to start a new
	 * run.
	 */
	private boolean retry = false;
	private RrTestData rrData = null;
	private HPParameterSelectValue hpParameterSelectValue;
	private int ectValue;
	/**
	 * Static, so it is shared by every instance. delaySecInterrupt polls it once per second, and
	 * startApp clears it at the start of each run.
	 */
	private static boolean exitEarly = false;
	private int acDID = 0x99B;
	/**
	 * startDieselHPFTSimulation sets this to true just before it checks it, so the simulated
	 * temperature screen gets its unit on every run.
	 */
	private boolean isFirstTimeload = true;
	private int dieselHpftTestCount;
	/**
	 * Makes the override of stopCommsSession stop the inherited session at most once per run;
	 * startApp clears it.
	 */
	private boolean commsSessionStopped = false;

	public void setFirstLoad(boolean firstLoad) {
		this.isFirstTimeload = firstLoad;
	}

	public boolean isFirstLoad() {
		return this.isFirstTimeload;
	}
	
	public int getDieselHpftTestCount() {
		return this.dieselHpftTestCount;
	}

	public void setDieselHpftTestCount(int dieselHpftTestCount) {
		this.dieselHpftTestCount = dieselHpftTestCount;
	}

	public enum Status {
		NOT_RAN, INCOMPLETE, COMPLETE
	}

	public void setFD94Support(boolean didSupport) {
		this.fd94Support = didSupport;
	}

	public boolean getFD94Support() {
		return fd94Support;
	}

	public PreConditionScreen getPreconditionScreen() {
		return preconditionScreen;
	}

	public TempScreen getTempScreen() {
		return this.tempScreen;
	}

	public void setTempScreen(TempScreen tempScreen) {
		this.tempScreen = tempScreen;
	}

	public void setPreconditionScreen(PreConditionScreen preconditionScreen) {
		this.preconditionScreen = preconditionScreen;
	}

	/**
	 * If no complex tool application exists, oFeedback keeps no event factory. A
	 * ComplexToolException is logged and swallowed, so startup carries on either way.
	 */
	public void initialize() { 		
		try{
			if (getComplexToolApplication() != null) {
			oFeedback.createEventFactory(getComplexToolApplication().getApplication());
			}
		}
		catch(ComplexToolException ex)
		{
			LOG.error("DieselHPFTImpl failed", ex);
		}
	}
	
	public FeedbackPackets getFeedbackInstance() {
		return oFeedback;
	}

	/**
	 * Each call builds a new receiver and replaces the field, even when no invoker exists to
	 * register it with. getHPRetestCommandReceiver therefore returns the most recent one.
	 */
	public void registerHPRetestCommandReceiver() {
		this.retestCommandReceiver = new HPRetestCommandReceiver(this);
		CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
		if (commandInvoker != null) {
			commandInvoker.registerReceiver(RetestCommandReceiver.class, retestCommandReceiver);
		}
	}

	/**
	 * Deregisters by class only; the field keeps the old receiver object.
	 */
	public void unregisterHPRetestCommandReceiver() {
		CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
		if (commandInvoker != null) {
			commandInvoker.deregisterReceiver(RetestCommandReceiver.class);
		}
	}

	public HPRetestCommandReceiver getHPRetestCommandReceiver() {
		return retestCommandReceiver;
	}

	public String getHpftLogicVal() {
		return hpftLogicVal;
	}

	public void setHpftLogic(String hpftLogic) {
		this.hpftLogicVal = hpftLogic;
	}
 
	public int getModuleAddress() {
		return PCM_NODE_ADDRESS;
	}

	/**
	 * The command runs asynchronously, so this method returns before the release happens. A
	 * failure to submit or to execute the command is only logged.
	 */
	public void removeExclusive() {
		ReleaseExclusiveCommand stopCountdownCommand = new ReleaseExclusiveCommand();
		CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
		if (commandInvoker != null) {
			try {
				commandInvoker.invokeAsync(stopCountdownCommand, new RequestOriginator<Void>() {
					@Override
					public void onCommandExecutionSuccess(Void result) {
						// Not needed for this function
					}

					public void onCommandExecutionError(Exception e) {
						LOG.error("onCommandExecutionError failed", e);
					}
				});
			} catch (CommandInvokerException e) {
				LOG.error("CommandInvokerException failed", e);
			}
		}
	}

	/**
	 * Each call replaces preconditionScreen, so a later closeScreen reaches only the newest
	 * screen.
	 */
	public void showPreconditionScreen(PreconditionTestData hpTestData) {
		preconditionScreen = new PreConditionScreen(this, hpTestData);
		preconditionScreen.showScreen();
	}

	
    /**
     * Like showPreconditionScreen, each call replaces tempScreen with the new screen.
     */
    public void showTempScreen(TempTestData hpTestData) {
		tempScreen = new TempScreen(this, hpTestData);
		tempScreen.showScreen();
	}

	public void startApp() {
		AuthorLogUtil.createAuthorLogInfo(getApplication(), "Diesel HPFT Started");
		// Runs before the branch below that reads hpftLogicVal. In test mode nothing is loaded, so
		// that value stays as it was.
		setupHpftParameters();
		// The per-run state is reset here so that a run started from retryHP does not see the
		// previous run's results, flags or data.
		resultsScreen = null;
		commsSessionStopped = false;
		setExitEarly(false);
		setResultsDone(Status.NOT_RAN);
		setFinished(false);
		rrData = new RrTestData();
		registerToolChangeListener();
		registerNonAppReleaseFocusCommandReceiver();
		// If this returns false, neither branch runs and control goes straight to the
		// deregistration at the end of the method.
		if (getHookupHelper().showGeneralHookupScreen("G2113615")) {
			ToolApplicationBatonListener applicationBatonListener = ToolApplicationBatonListener
					.getInstance(getApplication().getProcUid());
			// On a retry this call is nested inside the earlier run, which already holds the
			// baton, so the baton is not requested again. The retry flag is cleared once this
			// check is done.
			if (!isRetry()) {
				// When the baton is refused, the listener is marked lock-free and the method
				// returns. This return also skips the two deregistration calls at the end.
				if (!(BatonManager.acquireApplicationBaton(getApplication(), false, applicationBatonListener))) {
					applicationBatonListener.setLockFreeStatus(true);
					return;
				}
				else{	
					applicationBatonListener.setLockFreeStatus(false);
				}
			}
			setRetry(false);
			// Fake mode registers only the retest receiver. The KSM and Exit receivers are
			// registered in the real-vehicle branch alone.
			if (Common.checkFakeConnection()) {
				LOG.info("Entering Fake Mode, Transit Data");
				registerHPRetestCommandReceiver();
				this.setHpftLogic("offboard");
				this.setDieselProgram("transit");
				// setOffboardTable appends, so the table is emptied before these four entries.
				this.offboardTable.clear();
				this.setOffboardTable("1500,1890,2300,2625");
				startDieselHPFTSimulation();
			}
			else if (getHpftLogicVal() != null && !getHpftLogicVal().isEmpty()) {
				registerHPRetestCommandReceiver();
				registerCheckKSMCommandReceiver();
				CommandUtil.registerReceiver(ExitCommandReceiver.class, this);
				// Control passes to SystemSelect, and this call returns only when its runModule
				// returns.
				doDieselHPFT();
			}
		}
		// Reached after either branch finishes. Outside fake mode, the focus deregistration below
		// also calls the gated stopCommsSession.
		deregisterToolChangeListener();
		this.deregisterNonAppReleaseFocusCommandReceiver();
	}
	
	/**
	 * Created lazily, so the same helper serves every later run of this instance.
	 */
	public HPHookupPopupHelper getHookupHelper() {
		if (hookupHelper == null) {
			hookupHelper = new HPHookupPopupHelper(this);
		}
		return hookupHelper;
	}

	/**
	 * retestCommandReceiver must already be registered here, because it is dereferenced outside
	 * test mode. The call blocks until the results screen's thread ends, then may start a retry.
	 */
	public void passResultstoHMI() {
		resultsScreen = new ResultsScreen(this, this.rrData);
		resultsScreen.showScreen();
		if (!isTest()) {
			retestCommandReceiver.closeExcessScreens();
		}
		resultsScreen.waitForThread();
		retryHP();
	}

	/**
	 * Expects resultsScreen to be set already, for example by showResultScreen; it waits on it
	 * without creating one.
	 */
	public void waitForHmiToClose() {
		resultsScreen.waitForThread();
		LOG.info("Result Thread should be done");
		retryHP();
		LOG.info("Finish retrying HP");
	}

	/**
	 * startApp is called from inside the run that set the flag, so a retry nests a whole new run
	 * on the current stack. retry is cleared both inside startApp and again here after it returns.
	 */
	public void retryHP() {
		if (isRetry()) {
			unregisterAll();
			LOG.info("Restart Diesel HPFT again");
			AuthorLogUtil.createAuthorLogInfo(getApplication(), "Restart Diesel HPFT again");
			startApp();
			setRetry(false);
		}
	}

	/**
	 * Only stores the data and marks the status COMPLETE; showing the results is left to
	 * passResultstoHMI or showResultScreen.
	 */
	public void passResultstoApp(RrTestData rrTestData) {
		this.setRrData(rrTestData);
		setResultsDone(Status.COMPLETE);
	}

	/**
	 * Clearing the field forces startSystemSelect to build a new SystemSelect. Calling
	 * startSystemSelect alone does nothing once one exists.
	 */
	public void doDieselHPFT() {
		systemSelect = null;
		startSystemSelect();

	}

	public void startSystemSelect() {
		if (systemSelect == null) {
			systemSelect = new SystemSelect(this);
			systemSelect.runModule();
		}
	}

	public Status isResultsDone() {
		return resultsDone;
	}

	public void setResultsDone(Status resultsDone) {
		this.resultsDone = resultsDone;
	}

	/**
	 * Undoes every registration that startApp and doDieselHPFT make. In real mode,
	 * stopCommsSession runs twice here (once inside the focus deregistration), which opens its
	 * finished gate.
	 */
	public void stopApp() {
		AuthorLogUtil.createAuthorLogInfo(getApplication(), "Diesel HPFT has stopped");
		unregisterHPRetestCommandReceiver();
		unregisterCheckKSMCommandReceiver();
		CommandUtil.deregisterReceiver(ExitCommandReceiver.class);
		deregisterToolChangeListener();
		deregisterNonAppReleaseFocusCommandReceiver();
		if (!Common.checkFakeConnection()) {
			stopCommsSession();
		}
	}

	/**
	 * Unlike stopApp, this leaves the non-app focus receiver registered and does not touch the
	 * comms session.
	 */
	public void unregisterAll() {
		CommandUtil.deregisterReceiver(ExitCommandReceiver.class);
		unregisterHPRetestCommandReceiver();
		unregisterCheckKSMCommandReceiver();
		deregisterToolChangeListener();
	}

	public void setTest(boolean isTest) {
		this.test = isTest;
	}

	public boolean isTest() {
		return test;
	}

	/**
	 * The event argument is not read. The ignition state is requested only when the cable check
	 * passes; otherwise the result is false with no request sent.
	 */
	public boolean checkKSM(RapidDataStopEvent rapidDataStopEvent) {
		boolean dlcConnection = checkVehicleCableConnection();
		// if dlc connected to vehicle
		if (dlcConnection) {
			return getKsmService().ignitionStateRequest("KOER");
		} else {
			return false;
		}
	}
	
	public KeyStateManager getKsmService() {
		if (this.keyStateManager == null) {
			keyStateManager = new KeyStateManager(this);
		}
		return keyStateManager;
	}
	private void registerCheckKSMCommandReceiver() {
		CommandUtil.registerReceiver(CheckKSMCommandReceiver.class, this);
	}
	
	private void unregisterCheckKSMCommandReceiver() {
		CommandUtil.deregisterReceiver(CheckKSMCommandReceiver.class);
	}
	
	/**
	 * The gate needs two calls. The first call with finished false only sets finished; the next
	 * one stops the inherited session and the onboard DAQ, then sets commsSessionStopped. Any
	 * later call does nothing until startApp clears commsSessionStopped.
	 */
	@Override 
	public void stopCommsSession() {
		if (isFinished() && !commsSessionStopped) {
			super.stopCommsSession();
			LOG.info("finished stopping comms session in DieselHPFT_IMPL_IMPL");
			// Stop the onboard DAQ explicitly
			if (systemSelect != null) {
				systemSelect.stopOnboardDaq();
			}
			commsSessionStopped = true;
		}
		setFinished(true);
	}
	
	/**
	 * Calls the inherited stop directly, bypassing the finished and commsSessionStopped gate.
	 */
	public void stopComms() {
		super.stopCommsSession();
	}

	public boolean isFinished() {
		return finished;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}
	
	public ResultsScreen getResultsScreen() {
		return resultsScreen;
	}

	
	public boolean isRetry() {
		return retry;
	}
	
	public void setRetry(boolean retry) {
		this.retry = retry;
	}

	public void setRrData(RrTestData rrData) {
		this.rrData = rrData;
	}
	
	/** The results screen's Exit. */
	@Override
	public void exitTest() {
		// exitApp runs first, so the connection is already closed by the time the screen closes.
		exitApp();
		resultsScreen.closeScreen();
	}

	/**
	 * Stops the session through stopComms, not the gated override, and leaves finished and
	 * commsSessionStopped unchanged.
	 */
	public void exitApp() {
		getComplexToolApplication().stopAll();
		stopComms();
		this.getComplexToolApplication().closeDeviceConnection();
	}

	/**
	 * Same cable check as the other checkKSM, but it requests the ENGINE_RUNNING state instead.
	 */
	public boolean checkKSM() {
		boolean dlcConnection = checkVehicleCableConnection();
		// if dlc connected to vehicle
		if (dlcConnection) {
			return getKsmService().ignitionStateRequest("ENGINE_RUNNING");
		} else {
			return false;
		}
	}
	
	public void setupHpftParameters() {
		if (!test) {
			// Must run before the next two lines, because getParameterValueForId reads the
			// inherited pcmModule field that this call loads.
			loadPCMModule();
			hpParameterSelectValue = new HPParameterSelectValue(this);
			hpParameterSelectValue.getParameterValueForId(pcmModule);
			LOG.info("Load HPFT parameters");
		}
	}

	public ObjectFactory getToolsFactoryInstance() {
		return idsToolsFactory;
	}

	public void showResultScreen(RrTestData rrPacket) {
		this.resultsScreen = new ResultsScreen(this, rrPacket);
		resultsScreen.showScreen();
	}

	public String getHpftBD1() {
		return hpftBD1;
	}

	public void setHpftBD1(String hpftBD1) {
		this.hpftBD1 = hpftBD1;
	}

	public String getHpftBD2() {
		return hpftBD2;
	}

	public void setHpftBD2(String hpftBD2) {
		this.hpftBD2 = hpftBD2;
	}

	public String getHpftBD3() {
		return hpftBD3;
	}

	public void setHpftBD3(String hpftBD3) {
		this.hpftBD3 = hpftBD3;
	}

	public String getHpftBD4() {
		return hpftBD4;
	}

	public void setHpftBD4(String hpftBD4) {
		this.hpftBD4 = hpftBD4;
	}

	public String getHpftD5() {
		return hpftD5;
	}

	public void setHpftD5(String hpftD5) {
		this.hpftD5 = hpftD5;
	}

	/**
	 * The sleep is done in one-second steps, with exitEarly checked after each step. For example,
	 * with seconds=4 and exitEarly set during the second sleep, the method returns after about 2
	 * s. An interrupt is logged and the loop goes on; zero or a negative count does not wait at
	 * all.
	 */
	public void delaySecInterrupt(int seconds) {
		if (!test) {
			for(int i=0; i< seconds; i++) {
				try {
					Thread.sleep(1000); 
				} catch (InterruptedException e) {
					LOG.error("Failed to sleep");
				}
				if (isExitEarly()) {
					break;
				}
			}
		}
	}

	public String getDieselProgram() {
		return dieselProgram;
	}

	public void setDieselProgram(String dieselProgram) {
		this.dieselProgram = dieselProgram;
		LOG.info("Value set: "+dieselProgram);
	}

	public List<Integer> getOffboardTable() {
		return offboardTable;
	}

	/**
	 * Each comma-separated piece goes through Integer.parseInt. For example, "1500,1890,2300,2625"
	 * appends four values. A space, an empty piece or a null string throws, and values parsed
	 * before the failure stay in the list.
	 */
	public void setOffboardTable(String offboardTableString) {
		for (String value : offboardTableString.split(",")) {
			this.offboardTable.add(Integer.parseInt(value));
		}
	}
	
	/**
	 * Plays a fixed script with no vehicle: the precondition screen, the temperature screen, then
	 * simulated results. Each delay ends early if exitEarly is set.
	 */
	public void startDieselHPFTSimulation() {
		PreconditionTestData hpTestData = new PreconditionTestData();
		Precondition preData = new Precondition();
		preData.setBrake(true); 
		preData.setAC(false);
		preData.setPark(true);
		preData.setKoer(true);
		hpTestData.add(preData);
		this.showPreconditionScreen(hpTestData);
		delaySecInterrupt(4);
		// Changes the same Precondition object that was already added to hpTestData and handed to
		// the screen.
		preData.setAC(true);
		delaySecInterrupt(2);
		preconditionScreen.closeScreen();
		
		this.setFirstLoad(true);
		//show temp Data
		TempTestData hpTempData = new TempTestData();
		Temp tempData = new Temp();
		tempData.setEct(10);
		tempData.setFrt(60);
		tempData.setMaxEct(55);
		tempData.setMaxFrt(55);
		if(this.isFirstLoad()) {
			LOG.info("Unit Change in temp Screen");
			tempData.setUnit(getUserUnit(0x522));
		}
		hpTempData.add(tempData);
		showTempScreen(hpTempData);
		delaySecInterrupt(4);
		// As with the precondition, the Temp object already added to hpTempData is changed in
		// place, from 10 to 60.
		tempData.setEct(60);
		delaySecInterrupt(2);
		tempScreen.closeScreen();
		RrTestData simRR = new RrTestData();
		HPSimulationEngine hpSimulateEngine = HPSimulationEngine.createSingleton(this);

		hpSimulateEngine.setpressureCommandUnit(getUserUnit(0x3dc));
		hpSimulateEngine.setFullpresUnit(getUserUnit(0x3c3));
		hpSimulateEngine.setRpmUnit(getUserUnit(0xF40C));
		hpSimulateEngine.setEctUnit(getUserUnit(0xF405));

		hpSimulateEngine.setDataFrames(simRR);
		hpSimulateEngine.start();
		setRrData(simRR);
		// Blocks until the results screen closes and any retry run has finished, so the engine is
		// stopped only after all of that.
		this.passResultstoHMI();
		LOG.info("Simulation finished");

        hpSimulateEngine.stop();        
	}
	
	/**
	 * If several numeric subfields exist, the last one's unit wins. If the DID is not found or has
	 * no numeric subfield, the empty string is passed to UnitsConverter as it is.
	 */
	public String getUserUnit(int didId) {
		String unit = "";
		DataIdentifier did = VirtualNetworkHelper.getDidProviderObject().getDidByAddress(didId);
		if (did != null) {
			for (Subfield sf : did.getSubfields()) {
				DidParameter converter = sf.getConverter();
				if (converter instanceof NumericDidParameter) {
					unit = ((NumericDidParameter) converter).getUnit();
				}
			}
		}
		UnitsConverter uc = new UnitsConverter(unit);
		LOG.info("unit: " + unit + " User Unit: " + uc.getUserUnitName());
		return uc.getUserUnitName();
	}

	
	public int getEctValue() {
		return ectValue;
	}

	public void setEctValue(int ectValue) {
		this.ectValue = ectValue;
	}

	public boolean isExitEarly() {
		return exitEarly;
	}

	public void setExitEarly(boolean channelFailure) {
		// Routes through the synchronized static setter, so every instance writes the one shared
		// flag.
		setExitEarlyStatic(channelFailure);
	}

	public synchronized static void setExitEarlyStatic(boolean channelFailure) {
		DieselHpftImpl.exitEarly = channelFailure;
	}
	
	/**
	 * If no module controller can be created, the error is logged and rethrown. The read
	 * response is discarded and the result is always false.
	 */
	public boolean readDid(int value) throws FdtCommsException {
		try {
			// moduleController is an inherited field and is replaced on every call.
			this.moduleController = getModuleController(getModuleAddress());
        } catch (FdtCommsException e) {
        	LOG.info("Error creating moduleController");
        	throw e;
        }       
		moduleController.readDidByIdentifier(new Integer[] { value });
		return false;
	}
	
	public int getAcDID() {
		return this.acDID;
	}
	
	public void setAcDID(int acDID) {
		this.acDID = acDID;
	}

	/**
	 * Register for Tool Change notifications.
	 */
	private void registerToolChangeListener() {
		try {
			CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
			if (cmdInvoker != null) {
				cmdInvoker.invoke(new RegisterToolChangeListener(this));
			}
		} catch (CommandInvokerException e) {
			LOG.error("Failed to call RegisterToolChangeListener!", e);
		}
	}
	
	/**
	 * De-Register for Tool change notifications
	 */
	private void deregisterToolChangeListener() {
		try {
			CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
			if (cmdInvoker != null) {
				cmdInvoker.invoke(new DeregisterToolChangeListener(this));
			}
		} catch (CommandInvokerException e) {
			LOG.error("Failed to call DeregisterToolChangeListener!", e);
		}
	}

	/**
	 * @see ToolChangeListener#toolReleaseResourceNotification(String)
	 */
	@Override
	public void toolReleaseResourceNotification(String procId) {
		// Matching ignores case. On a match, the listener is marked lock-free and the inherited
		// session is stopped directly, bypassing the gate in the override.
		if(procId.compareToIgnoreCase("G1962104") == 0) {
			LOG.info("Calling global clean up for :" + procId);
			ToolApplicationBatonListener applicationBatonListener = ToolApplicationBatonListener
					.getInstance(getApplication().getProcUid());
			applicationBatonListener.setLockFreeStatus(true);
			super.stopCommsSession();
			LOG.info("Successfully cleaned resources for the tool "+ procId);
		}
	}
	
	/**
	 * Reacquires the application baton and restarts the comms session when
	 * this tool becomes the active one.
	 * @param procId The procId of the tool as this method is invoked when the invoked
	 * tool has changed.
	 * @see ToolChangeListener#toolChangeNotification(String)
	 */
	@Override
	public void toolChangeNotification(String procId) {
		// If the baton owner already has this id, only the comms session is restarted and finished
		// is left unchanged. Otherwise the baton is requested again: a refusal marks the listener
		// lock-free, and fake mode also stops before the comms session starts.
		if(procId.compareToIgnoreCase("G1962104") == 0) {
			 CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
			 BatonOwner batonOwner = cmdInvoker.invoke(new GetBatonOwner());
			 if(null != batonOwner && null!=batonOwner.getApplication() && batonOwner.getApplication().getProcUid().equalsIgnoreCase("G1962104")){
				 startCommsSession(); 
				 return;
			 }
			 ToolApplicationBatonListener applicationBatonListener = ToolApplicationBatonListener
						.getInstance(getApplication().getProcUid());
				if (!BatonManager.acquireApplicationBaton(getApplication(), false,
						applicationBatonListener)) {
					//else not acquired
					AuthorLogUtil.createAuthorLogInfo(getApplication(), "Baton has been released for application "	+ procId);
					applicationBatonListener.setLockFreeStatus(true);
					return;
				}
				// Refresh the view when unit settings were changed in another tool
				if(HpftDieselApplicationView.getSingleton().isUnitChangeEnabled())
				{
					HpftDieselApplicationView.getSingleton().unitChangeNotification();
				}
				AuthorLogUtil.createAuthorLogInfo(getApplication(), "Baton has been acquired for application " + procId);
				applicationBatonListener.setLockFreeStatus(false);
				// Boolean.parseBoolean returns false for a missing or non-"true" property, so only
				// an explicit true value counts as fake mode.
				if (Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION))) {
					applicationBatonListener.setLockFreeStatus(true);
					return;
				}
				startCommsSession();
				// Setting finished to false means the next stopCommsSession call only sets the
				// flag again.
				this.setFinished(false);
		}
		LOG.debug("Tool change notification received.");
	}

	/**
	 * Registers non-app release focus commands.
	 */
	public void registerNonAppReleaseFocusCommandReceiver() {
		// Registered by class, so a later registration by another receiver of the same class would
		// take over from this one.
		LOG.debug("Register NonAppReleaseFocusCommandReceiver...");
		CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
		if (commandInvoker != null) {
			commandInvoker.registerReceiver(NonAppReleaseFocusCommandReceiver.class, this);
		}
	}

	/**
	 * UnRegisters non-app release focus commands.
	 */
	public void deregisterNonAppReleaseFocusCommandReceiver() {
		LOG.debug("UnRegister NonAppReleaseFocusCommandReceiver...");
		CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
		if (commandInvoker != null) {
			commandInvoker.deregisterReceiver(NonAppReleaseFocusCommandReceiver.class);
		}
		// Every call outside fake mode moves the finished gate forward by one step.
		if(!Common.checkFakeConnection()){
			stopCommsSession();
		}
	}
	
	public void startService() {
		// The invoker is used without a null check here. toolChangeNotification repeats the owner
		// check, finds the same owner and only restarts the comms session.
		BatonOwner batonOwner = CommandHelper.getCommandInvoker().invoke(new GetBatonOwner());
		if (null != batonOwner && null != batonOwner.getApplication()
				&& batonOwner.getApplication().getProcUid().equalsIgnoreCase("G1962104")) {
			this.toolChangeNotification("G1962104");
		}
	}
	public boolean readDiagSession(int value) throws FdtCommsException {
		try {
			// Unlike readDid, a failure here is only logged, and the read below uses whatever
			// controller the field already holds.
			this.moduleController = getModuleController(getModuleAddress());
        } catch (FdtCommsException e) {
        	LOG.info("Error creating moduleController");
        }
		
		List<KeyedDataResponse<Did, DidValue>> readDataIDs = null;
		readDataIDs = moduleController.readDidByIdentifier(new Integer[] {
				value });
		// The first response key whose number equals value decides the result. A
		// NoSuchDataException skips to the next response, and no match at all returns false.
		if (!readDataIDs.isEmpty()) {
			for (KeyedDataResponse<Did, DidValue> response : readDataIDs) {
				try {
					if (response != null && response.getDataKeys() != null) {
						for (Did did : response.getDataKeys()) {
							if (did != null) {
								if (did.getNumber() == value) {
									DidValue data = response.getData(did);
									LOG.info("Data 0xD100 value 1: "+data.getEncodedValue().getBit(0, 1));
									return data.getEncodedValue().getBit(0, 1);
								} 
						
							}
						}
					}
				} catch (NoSuchDataException e) {
					LOG.error("Bad Marlo data", e);
				}
			}
			
		}
		return false;
	}
	
	public Module getModule() {
		// Looks the module up by the fixed address from getModuleAddress.
		return getModulesAndSystems().getModuleWithAddress(getModuleAddress());
	}

}
