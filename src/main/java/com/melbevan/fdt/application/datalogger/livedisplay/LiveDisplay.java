/*
 * Runs the data logger's live display on a worker thread. run checks the measurement probes, then
 * doLiveDisplay takes the application baton, registers command receivers that route live display
 * commands to DataLoggerImpl, waits for the converter thread, asks for key on where needed, builds
 * the comms session and stream, and opens the live display screen with signals, config map, stream
 * and converters. initializeLiveDisplaySession fills streamVariable and singleRateModules, which
 * later steps reuse. Receivers must be registered before session initialization, because it asks
 * the output state receiver for module controllers. waitForThread joins the worker and then
 * deregisters the receivers.
 */
package com.melbevan.fdt.application.datalogger.livedisplay;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListVariable;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListWrapper;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.MapVariable;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.MapWrapper;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StreamVariable;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StreamWrapper;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StringLiteral;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.ScreenReference;
import com.melbevan.etis.runtime.services.common.exceptions.DiagnosticServerException;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.measurement.core.utils.TimeUnits;
import com.melbevan.etis.runtime.services.ui.screens.arguments.BidiArgument;
import com.melbevan.etis.runtime.services.ui.screens.arguments.StaticArgument;
import com.melbevan.etis.runtime.services.ui.screens.exceptions.ScreenNotAvailableException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.Time;
import com.melbevan.etis.runtime.vci.j2534.api.J2534Exception;
import com.melbevan.fdrs.core.perf.Operation;
import com.melbevan.fdrs.core.perf.OperationManager;
import com.melbevan.fdt.application.core.busyscreen.BusyScreen;
import com.melbevan.fdt.application.core.comms.CommsServicesReadPCM;
import com.melbevan.fdt.application.core.iocontrol.FilterConfiguration;
import com.melbevan.fdt.application.core.iocontrol.ModuleSFDSecurityManager;
import com.melbevan.fdt.application.core.iocontrol.SuperModuleController;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.CommonParamUtils;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.application.datalogger.DataLoggerCommandReceiver;
import com.melbevan.fdt.application.datalogger.DataLoggerImpl;
import com.melbevan.fdt.application.datalogger.helpers.DataloggerUtil;
import com.melbevan.fdt.application.datalogger.livedisplay.iocontrol.LiveDisplayOutputStateControlCommandReceiver;
import com.melbevan.fdt.comms.ModuleController;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.comms.exceptions.NegativeResponsesException;
import com.melbevan.fdt.hmi.core.application.HmiApplication;
import com.melbevan.fdt.hmi.core.application.HmiApplicationStopWatch;
import com.melbevan.fdt.hmi.core.batonmanager.BatonManager;
import com.melbevan.fdt.hmi.core.batonmanager.ToolApplicationBatonListener;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.device.DeviceHandlingResponse;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.PropertyManager;
import com.melbevan.fdt.hmi.datalogger.DataLoggerApplicationView;
import com.melbevan.fdt.hmi.datalogger.commands.AcquisitionControlCommandReceiver;
import com.melbevan.fdt.hmi.datalogger.commands.CommsCancelStateUpdateCommand;
import com.melbevan.fdt.hmi.datalogger.commands.DataLoggerCommsCommandReceiver;
import com.melbevan.fdt.hmi.datalogger.commands.DataLoggerVcmmCommandReceiver;
import com.melbevan.fdt.hmi.datalogger.commands.FilterConfigurationCommandReceiver;
import com.melbevan.fdt.hmi.datalogger.commands.InstrumentationSettingsCommandReceiver;
import com.melbevan.fdt.hmi.datalogger.commands.OutputStateControlCommandReceiver;
import com.melbevan.fdt.hmi.datalogger.commands.TriggerCommandReceiver;
import com.melbevan.fdt.hmi.datalogger.livedisplay.LiveDisplayHelper;
import com.melbevan.fdt.hmi.datalogger.livedisplay.LiveDisplayScreen;
import com.melbevan.fdt.hmi.datalogger.livedisplay.LiveDisplaySignalConfig;
import com.melbevan.fdt.hmi.datalogger.livedisplay.LiveDisplayVcmmHelper;
import com.melbevan.fdt.hmi.datalogger.livedisplay.SettingsCommandReceiver;
import com.melbevan.fdt.hmi.host.ApplicationManagerView;
import com.melbevan.fdt.hmi.tools.common.HmiSignal;
import com.melbevan.fdt.hmi.tools.common.InstrumentationSettings;
import com.melbevan.fdt.hmi.tools.common.MultiSignal;
import com.melbevan.fdt.hmi.tools.common.TriggerSettings;
import com.melbevan.fdt.hmi.tools.common.VMMSignal;
import com.melbevan.fdt.hmi.tools.ksm.KeyStateManager;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.Converter;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.stream.Stream;
import com.melbevan.fdt.runtime.dataAcquisition.core.trigger.Condition;
import com.melbevan.fdt.runtime.dataAcquisition.core.trigger.RangeCondition;
import com.melbevan.fdt.services.deviceselection.vcmm.MmProbeItem;
import com.melbevan.fdt.services.deviceselection.vcmm.VcmmManager;
import com.melbevan.otx.services.deviceconnection.exception.DeviceConnectionException;
import com.melbevan.otx.services.vehicle.model.LiveDisplayConfiguration;
import com.melbevan.otx.services.vehicle.model.MMSignal;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.service.vehicle.topology.node.NetworkType;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tec.units.ri.quantity.NumberQuantity;

public class LiveDisplay extends Common implements Runnable {

	/**
	 * Prefix of the error text thrown when openScreen reports the screen unavailable; the screen
	 * name is appended to it.
	 */
	private static final String NO_HMI_SCREEN_MESSAGE = "Requested HMI screen not available, request was for --> ";

	/**
	 * Screen name passed to openScreen and also appended to the unavailable-screen error text.
	 */
	private static final String DATA_LOGGER_LIVE_DISPLAY = "DataLoggerLiveDisplay";
	private static final Logger LOG = LoggerFactory.getLogger(LiveDisplay.class);

	/**
	 * Data logger that almost every step delegates to; closeLiveDisplay sets it to null.
	 */
	private DataLoggerImpl dataLogger;

	/**
	 * Worker running run(). showScreen creates it only while it is null and nothing here resets
	 * it, so one instance starts run at most once through showScreen.
	 */
	private Thread thread = null;

	/**
	 * Wraps the stream from the most recent initializeLiveDisplaySession. It is passed to the
	 * screen as DATA_BUFFER and to reinitializeLiveDisplayScreen, and stays null until a session
	 * has been initialized.
	 */
	private StreamVariable streamVariable = null;
	/**
	 * Screen opened by showsSystemSelectScreen; resetLiveData, reinitializeLivedisplay and
	 * closeLiveDisplay pass it to the view to close it.
	 */
	private Screen currScreen = null;
	private Stream stream;

	/**
	 * Present only while a busy screen is showing; showLiveDisplayBusyScreen creates it on show
	 * and clears it on hide.
	 */
	private BusyScreen busyScreen = null;
	/**
	 * Mirrors whether busyScreen is showing, so repeated show or hide requests are ignored.
	 */
	private boolean bBusyScreenShowFlag = false;
	/**
	 * True while the trigger is disabled through setTriggerStatus(false, ...), false once it is
	 * enabled again.
	 */
	private boolean settingPopupOpen = false;
	/**
	 * Set true when a display starts or is reinitialized, and false on reset and in waitForThread.
	 */
	private boolean writeMetaDataEvent = false;
	
	/**
	 * Node addresses of modules whose DATALOGGER_ENTRY_SESSION parameter equals 03 and that were
	 * moved into a diagnostic session. run returns them to the default session and empties the
	 * set.
	 */
	private Set<Integer> singleRateModules = new HashSet<Integer>();
	
	/**
	 * Only incrRetryCount changes it, and nothing here resets it.
	 */
	private int retryCount = 0;
	/**
	 * Fetched in doLiveDisplay for the application's process id. initializeLiveDisplaySession and
	 * checkToolBoxSelected reuse it, so doLiveDisplay must run first.
	 */
	private ToolApplicationBatonListener applicationBatonListener = null;
	
	/**
	 * Held in a field because initializeLiveDisplaySession and the filter receiver ask it for
	 * SuperModuleController instances, so it must be registered before either runs.
	 * unregisterAllCommandReceeversInLiveDisplay clears it.
	 */
	private LiveDisplayOutputStateControlCommandReceiver liveDisplayOutputStateControlCommandReceiver;

	/**
	 * Lets createDlCommsSession retry exactly once; it is reset to false before each session
	 * creation.
	 */
	private boolean isCommsRetry = false;

	public LiveDisplay(DataLoggerImpl dataLoggerImpl){
		this.dataLogger = dataLoggerImpl;
	}
	
	public Thread getThread() {
		return thread;
	}
	/** A non-app scope state update for output state control updates */
	
	private void registerOutputStateControlCommandReceiver() {
		
		// The instance is kept so later code can look up module controllers through the same
		// receiver that handles output state commands.
		liveDisplayOutputStateControlCommandReceiver = new LiveDisplayOutputStateControlCommandReceiver(this);
		CommandUtil.registerReceiver(OutputStateControlCommandReceiver.class, liveDisplayOutputStateControlCommandReceiver);
	}
	
	/** A non-app scope state update for VCMM  */
	private void registerVcmmCommandReceiver() {
		// Uploads the named capture file through the current session and logs the time in
		// milliseconds. An IOException is logged and not rethrown, so the command sender sees no
		// failure.
		DataLoggerVcmmCommandReceiver liveDisplayVcmmCommandReceiver = new DataLoggerVcmmCommandReceiver() {

			@Override
			public void startVcmmUpload(String uploadFileName) {
				try {
					long startTime = System.currentTimeMillis();
					dataLogger.getSession().uploadVcmmCapture(uploadFileName);
					LOG.info("Datalogger : Total time taken for Vcmm upload is : {} mS",(System.currentTimeMillis()-startTime));
				} catch (IOException e) {
					LOG.error("Upload VcmmCapture failed!!!", e);
				}
			}
		};
		
		CommandUtil.registerReceiver(DataLoggerVcmmCommandReceiver.class, liveDisplayVcmmCommandReceiver);
	}

	/**
	 * Returns at once; the display is built on the new thread. Later calls do nothing because the
	 * thread field is never cleared.
	 */
	public void showScreen() {
		
		LOG.trace("Datalogger : Starting Live Display Screen...");
		if (thread == null) {
			thread = new Thread(this);
			thread.start();
		}
	}
	
	/**
	 * Requires showScreen to have run first. The interrupt makes blocking calls in run, such as
	 * the converter join or the one-second sleep, throw InterruptedException, which run handles by
	 * offering a retry popup.
	 */
	public void closeScreen() {
		thread.interrupt();
	}

	public boolean isWriteMetaDataEvent() {
		return writeMetaDataEvent;
	}

	public void setWriteMetaDataEvent(boolean writeMetaDataEvent) {
		this.writeMetaDataEvent = writeMetaDataEvent;
	}

	/**
	 * Clears the metadata flag, blocks until run returns, then deregisters the receivers. They are
	 * deregistered even if the join is interrupted.
	 */
	public void waitForThread() {
		setWriteMetaDataEvent(false);
		if (thread != null) {
			try {
				thread.join();
			} catch (InterruptedException e) {
				LOG.error("Datalogger : waitForThread was interrupted");
			}
		}
		
		unregisterAllCommandReceeversInLiveDisplay();
		
	}

	/**
	 * One deregistration per receiver type that this class's own register methods add, plus
	 * dropping the output state receiver reference.
	 */
	private void unregisterAllCommandReceeversInLiveDisplay() {
		CommandUtil.deregisterReceiver(OutputStateControlCommandReceiver.class);
		liveDisplayOutputStateControlCommandReceiver = null;
		CommandUtil.deregisterReceiver(TriggerCommandReceiver.class);
		CommandUtil.deregisterReceiver(InstrumentationSettingsCommandReceiver.class);
		CommandUtil.deregisterReceiver(AcquisitionControlCommandReceiver.class);
		CommandUtil.deregisterReceiver(DataLoggerCommsCommandReceiver.class);
		CommandUtil.deregisterReceiver(SettingsCommandReceiver.class);
		CommandUtil.deregisterReceiver(DataLoggerVcmmCommandReceiver .class);
		CommandUtil.deregisterReceiver(FilterConfigurationCommandReceiver.class);
		
	}

	/**
	 * Make initial configurations before going to Live DisPlay Screen
	 * 
	 */
    @Override
	public void run() {
		
        // Performance tracking operation whose timeout comes from the dl.operation.timeout
        // property, defaulting to -1.
        Operation op = OperationManager.getOperation(LiveDisplay.class.getName(), "Start Live Display", "DL-Perf-LiveDisplay", 
                PropertyManager.getIntProperty("dl.operation.timeout", -1));
        op.start();  
        try {
        
			// If the probe check fails, the display is skipped, but modules are still returned to
			// the default session and the operation is still marked succeeded.
			if (checkProbesIfMeasurementSignalsSelected()) {
				KeyStateManager.useFunctionalHandling(true,null);
				doLiveDisplay();
			}
			// Runs only on the normal path; when an exception escapes, the catch block does not
			// reset the diagnostic sessions.
			setSingleRateModulesToDefaultSession();
						
		    op.succeed();
		    // Also completes the operation the application view tracks under the same key.
		    OperationManager.retrieveTrackedOperation(
		        DataLoggerApplicationView.class.getName(), "DL-Perf-LiveDisplay").succeed();
			
		    KeyStateManager.useFunctionalHandling(false,null);
			
		} catch (FdtCommsException | FordEtisRuntimeException | InterruptedException e) {
			showLiveDisplayBusyScreen(false);
			DataLoggerApplicationView.getSingleton(false).getHmiApplication().getHmiApplicationManager().removeAppExclusive();
			KeyStateManager.useFunctionalHandling(false,null);
			op.fail("Datalogger : doLiveDisplay failed");
		    LOG.error("Datalogger : doLiveDisplay failed", e);
		    // The cause is checked, not the exception itself, so only wrapped J2534Exception or
		    // DiagnosticServerException causes reach those branches.
		    Throwable cause = e.getCause();
		    if(cause instanceof J2534Exception){
		    	DeviceHandlingResponse response =  dataLogger.handleDeviceLoss(e);
				if(response == DeviceHandlingResponse.OK_RETRY){
					// The retry re-enters run on the current thread, repeating the whole sequence,
					// including the probe check and baton acquisition.
					run();
				}
		    }
		    if(e instanceof NegativeResponsesException){
		    	DataloggerUtil.showModuleIssuePopup();
		    }
			
			// A direct InterruptedException, such as after closeScreen, or a wrapped
			// DiagnosticServerException both lead to the retry popup.
			if (e instanceof InterruptedException
					|| cause instanceof DiagnosticServerException) {
				showInterruptedExceptionPopup(e);
			}
		}
	}

	
	/**
	 * Shows one message line made of the interrupted text, a CR LF LF break and the retry text,
	 * with Cancel and Retry buttons. Retry calls run again on the calling thread.
	 */
	private void showInterruptedExceptionPopup(Exception e) {
		LOG.info("Exception is::",e);
		String title = "datalogger.title";
		String[] messages = new String[1];
		messages[0] =  Translator.getMessage("dl.interrupted") + "\r\n\n" + Translator.getMessage("dl.retry.message");
		boolean isRetry = SimplePopupRunnable.showPopup(Translator.getMessage("datalogger.title"), messages, "fdt.cancel", "fdt.retry", true);
		if(isRetry){
			LOG.info("User wants to retry the LiveDisplay again");
			run();
		}else{
			LOG.info("User wants to cancel the process");
		}
	}

	/**
	 * A failure to exit is only logged. The set is cleared in either case, so the next run starts
	 * with no recorded modules.
	 */
	private void setSingleRateModulesToDefaultSession() {
		//if diag session changed for any module exit to default session, since we are going to close the session
		try {
			if (!singleRateModules.isEmpty()) {
				dataLogger.exitDiagnosticSessionSingleRate(singleRateModules);
			}
		} catch (FdtCommsException e) {
			LOG.warn("Datalogger : setSingleRateModulesToDefaultSession failed!",e);
		}
		singleRateModules.clear();
	}
	
	
	/**
	 * Always closes the current screen. Only when flg is true does it restart the converter thread
	 * and, if the probe check passes, rebuild the session; with flg false the display just closes.
	 */
	public void resetLiveData(boolean flg)throws FdtCommsException,
		FordEtisRuntimeException, InterruptedException {
		
		DataLoggerApplicationView.getSingleton(false).closeLiveDisplay(currScreen);
		setWriteMetaDataEvent(false);
		if (flg) {
			dataLogger.startConverterThread();
			if (checkProbesIfMeasurementSignalsSelected()) {
				LOG.info("**********In resetLivedata.... Going to reinitializeLivedisplay********");
				reinitializeLivedisplay();
			}
		}
	}

	/**
	 * Unless the connection is fake, confirms key on (skipped for BEV or when the override
	 * property is set) and probes every selected module. Any non-responding module, a -400 RPM
	 * reading or an invalid measurement connection stops it early. On the remaining paths,
	 * including fake connections, it initializes a session unless the view is disposed and hands
	 * streamVariable to the data logger.
	 */
	public void reinitializeLivedisplay() throws FdtCommsException,InterruptedException {
		
		setWriteMetaDataEvent(true);
		if(!Common.checkFakeConnection()) {
			if(dataLogger.isBEV())
		    {
		    	LOG.info("Vehicle Type is BEV");
		    }
		    else
		    {
		    	if(!isEnabled()) {
		    		// Declining the key on request closes the busy screen and ends
		    		// reinitialization; an OTA negative response also stops the application.
		    		if (!dataLogger.getKsmService().ignitionStateRequest("KEY_ON")) {
		    			DataLoggerApplicationView.getSingleton(false).getLiveDisplayScreen().showLiveDisplayBusyScreen(false);
		    		    LOG.trace("Datalogger : User cancelled Key ON popup");
		    		    checkOtaNegResponse(dataLogger.getKsmService().isOtaNegResponse());
		    		    return;
		    		} 
		    	}
		    }
			
			StringBuilder sb = new StringBuilder();
			for (Module module : dataLogger.getSelectedModules()) {
				try {
					ModuleController moduleController = dataLogger.getModuleController(module.getNodeAddress(),
							module.getNetworkType());
					// Used only as a responsiveness probe; the response value is discarded and any
					// exception marks the module.
					moduleController.readDidByIdentifier(new Integer[] { CommsServicesReadPCM.getDiagSessionAddr() });
				} catch (Exception e) {
									
					LOG.error("exception ",e);
					// Modules already known not to respond are left out, so the list names only
					// new failures. Example: with A, B and C selected, A failing and already
					// listed, and B and C failing, sb becomes "B,C".
					if(!dataLogger.getNotRespondingModules().contains(module)) {
						if(sb.length() != 0) {
							sb.append(",");
						}
						sb.append(module.getAcronym());
					}
					
				}
				// Inside the loop, once any module has failed, each later iteration repeats the
				// RPM and measurement connection checks and may return before the popup is shown.
				if (sb.length() != 0) {						
					// An RPM of exactly -400 with no key state override ends reinitialization
					// after closing the busy screen.
					if(!isEnabled() && -400 == dataLogger.getKsmService().getRpm()) {							
						
						DataLoggerApplicationView.getSingleton(false).getLiveDisplayScreen().showLiveDisplayBusyScreen(false);							
						return;
					}
					VcmmManager vcmmManager = VcmmManager.getInstance();
					if (vcmmManager != null && !dataLogger.getMeasurementSignals().isEmpty()) {
						if(!vcmmManager.validateMeasurementConection()){								
							DataLoggerApplicationView.getSingleton(false).closeLiveDisplay(currScreen);
							return;
						}
					}						
				}
			}
		
			// With any new non-responder, the popup lists them. The buffer reader worker is
			// stopped, a comms cancel state update is broadcast, and no new session is created.
			if (sb.length() != 0) {
				DataLoggerApplicationView.getSingleton(false).getLiveDisplayScreen().showLiveDisplayBusyScreen(false);
				showModuleNotRespondingPopup(sb);
				if(DataLoggerApplicationView.getSingleton(false).getLiveDisplayScreen().getDataBufferReaderWorker()!=null) {
					DataLoggerApplicationView.getSingleton(false).getLiveDisplayScreen().getDataBufferReaderWorker().stop();
				}
				CommandHelper.getCommandInvoker().invoke(new CommsCancelStateUpdateCommand(true));
				return;
			}
			
			// The same RPM stop check as inside the loop, for the case where every module
			// responded.
			if(!isEnabled() && -400 == dataLogger.getKsmService().getRpm()) {
				DataLoggerApplicationView.getSingleton(false).getLiveDisplayScreen().showLiveDisplayBusyScreen(false);									
				return;
			}
			
			VcmmManager vcmmManager = VcmmManager.getInstance();
			// Checked only when a measurement manager exists and measurement signals are selected;
			// an invalid connection closes the screen instead of continuing.
			if (vcmmManager != null && !dataLogger.getMeasurementSignals().isEmpty()) {
				if(!vcmmManager.validateMeasurementConection()){						
					DataLoggerApplicationView.getSingleton(false).closeLiveDisplay(currScreen);
					return;
				}
			}
		}
			// When the view is disposed the session is not rebuilt, so
			// reinitializeLiveDisplayScreen receives the streamVariable left from the previous
			// session.
			if (!DataLoggerApplicationView.getSingleton(false).isDisposed()) {
			initializeLiveDisplaySession();
			}
			HmiApplication hmiApplication = DataLoggerApplicationView.getSingleton(false).getHmiApplication();
			hmiApplication.getHmiApplicationManager().removeAppExclusive();
			dataLogger.reinitializeLiveDisplayScreen(streamVariable);
	}
	
	/**
	 * Stops the application after an OTA negative response.
	 * @param isOtaNegResponse
	 */
	private void checkOtaNegResponse(boolean isOtaNegResponse) {
		// Clears the OTA flag before stopping, so a later key request does not see a stale value.
		if(isOtaNegResponse){
			dataLogger.getKsmService().setOtaNegResponse(false);
			dataLogger.getComplexToolApplication().stopApplication();
		}
	}

	/**
	 * Shows the module not responding error message.
	 * @param modList
	 */
	private void showModuleNotRespondingPopup(StringBuilder modList)
	{
		// First line is the not-responding text, second the check text followed by the
		// comma-separated acronyms.
		String[] messages = new String[2];
		messages[0] = Translator.getMessage("selftest.test.module.not.responding") + "\n";
		messages[1] = Translator.getMessage("datalogger.check") + " " + modList.toString();
		String title = Translator.getMessage("application.status.information");
		SimplePopupRunnable.showPopup(title, messages, "fdt.ok", true);
	}

	/**
	 * Begins the live display of data: acquires the application baton, registers the
	 * command receivers, requests key on and opens the live display screen.
	 * 
	 * @throws FdtCommsException 
	 * @throws InterruptedException 
	 */
	public void doLiveDisplay() throws FordEtisRuntimeException, InterruptedException, FdtCommsException {
				
		// The listener is marked lock free before acquisition and stays lock free if the baton is
		// refused, in which case nothing is registered or opened.
		applicationBatonListener = ToolApplicationBatonListener.getInstance(dataLogger.getApplication().getProcUid());
		applicationBatonListener.setLockFreeStatus(true);
		
		if (!BatonManager.acquireApplicationBaton(dataLogger.getApplication(), false, applicationBatonListener)) {
			applicationBatonListener.setLockFreeStatus(true);
			return;
		}
		applicationBatonListener.setLockFreeStatus(false);
		// Start mark read and removed in showsSystemSelectScreen, which logs the elapsed
		// background loading time in seconds.
		HmiApplicationStopWatch.getInstance().addStartTime(System.nanoTime(), "param-to-live");
		setWriteMetaDataEvent(true);
		// The busy screen covers receiver registration only and is closed again before waiting for
		// converters.
		showLiveDisplayBusyScreen(true);
		
		callRegister();
		
		showLiveDisplayBusyScreen(false);
				
		// Blocks until a running converter thread finishes; an interrupt here reaches run as
		// InterruptedException.
		waitConverters();
		
		// Key on is requested only for a real connection without the override property, and not
		// for BEV. setLiveDisplay(true) is set on the key state service before the request.
		if(!Common.checkFakeConnection() && !isEnabled())
		{
	        if(dataLogger.isBEV())
		    {
		    	LOG.info("Vehicle Type Is BEV");
		    }
		    else
		    {
		    	dataLogger.getKsmService().setLiveDisplay(true);
		    	if (!dataLogger.getKsmService().ignitionStateRequest("KEY_ON")) {
		    		LOG.trace("Datalogger : User cancelled Key ON popup");
		    		checkOtaNegResponse(dataLogger.getKsmService().isOtaNegResponse());
		    		DataLoggerApplicationView.getSingleton(false).getHmiApplication().getHmiApplicationManager().removeAppExclusive();
		    		return;
				} else if (-400 == dataLogger.getKsmService().getRpm()) {
					DataLoggerApplicationView.getSingleton(false).getHmiApplication().getHmiApplicationManager().removeAppExclusive();
					return;
				}
		    }
		}
				
		initializeLiveDisplaySession();
		
		// The screen is opened only after the session exists, because streamVariable, set during
		// initialization, is one of its arguments.
		ScreenReference screenLiveDisplay =  showsSystemSelectScreen();
		runLatchParallelExecutor(1, screenLiveDisplay);	
	}

	
	/**
	 * No-op when there is no converter thread or it has already finished.
	 */
	private void waitConverters() throws InterruptedException {
		Thread converterThread = dataLogger.getConverterThread();
		if (converterThread != null && converterThread.isAlive()) {
			converterThread.join();
		}
	}

	/**
	 * Registers the output state receiver before the others that use it. Screen-level helpers are
	 * registered only when the view has a live display screen; otherwise the busy screen is
	 * closed, and the caller's later hide is ignored because of the show flag.
	 */
	private void callRegister() {
		dataLogger.registerNonAppCommandReceiver();
		registerOutputStateControlCommandReceiver();	
		registerVcmmCommandReceiver();
		registerTriggerCommandReceiver();
		registerInstrumentationSettingsCommandReceiver();
		registerAcquisitionControlCommandReceiver();
		registerDataLoggerCommandReceiver();		
		registerSettingsCommandReceiver();
		registerFilterConfigurationCommandReceiver();
		
		LiveDisplayScreen liveDisplayScreen = DataLoggerApplicationView.getSingleton(false)!=null?DataLoggerApplicationView.getSingleton(false).getLiveDisplayScreen():null;
		if(liveDisplayScreen!=null) {
			LiveDisplayVcmmHelper liveDisplayVcmmHelper = new LiveDisplayVcmmHelper(liveDisplayScreen);
			LiveDisplayHelper.registerCommandReceivers(liveDisplayScreen, liveDisplayVcmmHelper);
		}else {
			showLiveDisplayBusyScreen(false);
		}
	}

	private ScreenReference showsSystemSelectScreen() throws FordEtisRuntimeException {
		// Converters go in as a guarded static argument, while signals, config map and stream go
		// in as bidirectional arguments.
		GuardedValue<ListWrapper<Converter<?>>> guardedConverters = new GuardedValue<>(dataLogger.getConvertersListWrapper());
		double loadTime = HmiApplicationStopWatch.getInstance().getElapsedTimeAndRemove(System.nanoTime(), "param-to-live");
		LOG.info("~Total time for background loading to live display: {} seconds", loadTime);		
		ScreenReference screenLiveDisplay = new ScreenReference();
		try {
			Screen screen = 
					dataLogger.getComplexToolApplication().openScreen(
							new StringLiteral(DATA_LOGGER_LIVE_DISPLAY).getValue(),
							new BidiArgument(new StringLiteral("SIGNALS").getValue(),
									new ListVariable(MultiSignal.class, new ListWrapper<>(dataLogger.getMultiSignals()))),
							new BidiArgument(new StringLiteral("CONFIGMAP").getValue(),
									new MapVariable(new MapWrapper<>(dataLogger.getSignalConfigMap()))),
							new BidiArgument(new StringLiteral("DATA_BUFFER").getValue(), streamVariable),
							new StaticArgument(new StringLiteral("CONVERTERS").getValue(),
									guardedConverters));
			// Kept so the reset and close paths can close this same screen.
			currScreen = screen;
			screenLiveDisplay.setValue(screen);
		} catch (ScreenNotAvailableException snae) {			
			// The busy screen is closed before rethrowing as the runtime exception type that run
			// catches, with the screen name appended.
			showLiveDisplayBusyScreen(false);
			throw new FordEtisRuntimeException(NO_HMI_SCREEN_MESSAGE
					+ new StringLiteral(DATA_LOGGER_LIVE_DISPLAY).getValue(), snae);
		}
		
		return screenLiveDisplay;
		
	}

	/**
	 * Clears the cached super module controllers before the security request so it runs against
	 * fresh controllers for the responding modules.
	 */
	private void performSFDSecurityCheck() {
		
		dataLogger.clearSuperModuleControllerMap();
		
		LOG.info("Calling performSecurityRequest for responding modules from Continue button click of Parameter Select Screen...");
		ModuleSFDSecurityManager sfdManager = new ModuleSFDSecurityManager(dataLogger);			
		sfdManager.performSecurityRequest(dataLogger.getRespondingModules());
	}
				
    
	/**
	 * Creates a Data logger comms session, retrying once on failure.
	 */
    
	private void createDlCommsSession() throws FdtCommsException {
		
		try {
			dataLogger.createCommsSession();
		} catch (FdtCommsException e) {
			LiveDisplayScreen liveDisplayScreen = DataLoggerApplicationView.getSingleton(false).getLiveDisplayScreen();
			
			if(liveDisplayScreen!=null){
					liveDisplayScreen.showLiveDisplayBusyScreen(false);
			}
			if(isCommsRetry) {
				String[] messages = new String[2];
				messages[0] = Translator.getMessage("selftest.test.module.not.responding") + "\n";
				messages[1] = Translator.getMessage("key.off.no.pcm.response");
				String title = Translator.getMessage("application.status.information");
				SimplePopupRunnable.showPopup(title, messages, "fdt.ok", true);
				throw new FdtCommsException("Establishing comms failed when going to live display... {}", e);
			} else {
				LOG.info("Initial comms session attempt failed, retrying...");
				isCommsRetry = true;
				createDlCommsSession();
			}
		}
	}
	
	/**
	 * 
	 * To initialize live display
	 * @throws InterruptedException 
	 */
	
	private void initializeLiveDisplaySession() throws FdtCommsException, InterruptedException{
		
		// If the baton has been handed to another application, returns silently; no new session or
		// stream is created and the busy screen is not shown.
		if (!BatonManager.acquireApplicationBaton(dataLogger.getApplication(), false, applicationBatonListener)) {
			LOG.debug("Datalogger Baton handed off during Live Display initialization...");
			return;
		}
		showLiveDisplayBusyScreen(true);
		
		DataLoggerApplicationView instance = DataLoggerApplicationView.getSingleton(false);
		// A non-empty configuration from module selection replaces the data logger's signal config
		// map before the session is created.
		if (instance != null && !instance.getRetrievedConfigFromModuleSelect().isEmpty()) {			
			dataLogger.setSignalConfigMap(instance.getRetrievedConfigFromModuleSelect());
		}

		
		isCommsRetry = false;
		createDlCommsSession();

		// The stream comes from the session just created, and streamVariable is replaced so the
		// screen and reinitialization get the new stream.
		stream = dataLogger.getSession().createStream();
		streamVariable = new StreamVariable(new StreamWrapper(stream));

		performSFDSecurityCheck();

		for (Module module : dataLogger.getSelectedModules()) {
			String parameterValue = CommonParamUtils.getModuleParameter(module, "DATALOGGER_ENTRY_SESSION");
			// For these modules the node address is recorded for later exit. After a one-second
			// pause the module enters the extended or the plain diagnostic session, depending on
			// CommsServicesReadPCM.isVw(), and its controller is flagged as being in extended
			// session.
			if (!parameterValue.isEmpty() && "03".equals(parameterValue)) {
				singleRateModules.add(module.getNodeAddress());				
				// start extended session if configured for the module
				Thread.sleep(1000);
				if(CommsServicesReadPCM.isVw()){
					dataLogger.enterExtendedDiagSession(module);
				}else{
					dataLogger.enterDiagSession(module);
				}				
				SuperModuleController s=liveDisplayOutputStateControlCommandReceiver.getModuleController(module.getNodeAddress(),module.getNetworkType());
				s.setExtendedSession(true);				
			}
			
			// Applies a per-module maximum from the max elements map when the session has a
			// configuration. Example: node address 5 mapped to 20 gives setMaxDid(5L, 20).
			if (dataLogger.getSession() != null && dataLogger.getSession().getConfiguration() != null
					&& dataLogger.getMaxElementsMap().containsKey(module.getNodeAddress())) {
				dataLogger.getSession().getConfiguration().setMaxDid((long) module.getNodeAddress(),
						dataLogger.getMaxElementsMap().get(module.getNodeAddress()));
			}

		}

		// Waits again for any converter thread before the busy screen is closed.
		waitConverters();
		
		closeBusyScreen();
		
		checkToolBoxSelected();
	}

	/**
	 * When deactivation is still needed, the busy screen is closed later by
	 * requestDisableDiagFilter once deactivation finishes.
	 */
	private void closeBusyScreen() {
		// the busy screen stays open while a filter deactivation is still needed
		if(!DataloggerUtil.checkIfDeactivationNeeded(dataLogger)) {
			showLiveDisplayBusyScreen(false);
		}
	}
	
	/**
	 * If the toolbox tab is showing, the listener is marked lock free and the baton released right
	 * after initialization.
	 */
	private void checkToolBoxSelected() {
		if(ApplicationManagerView.isToolboxTabSelected()){
			applicationBatonListener.setLockFreeStatus(true);
			BatonManager.releaseApplicationBaton(dataLogger.getApplication());
		}
	}

	public DataLoggerImpl getDataLogger() {
		return dataLogger;
	}
	
    /**
     * Registering the TriggerCommand to get the Trigger status from Live Display.
     */
	private void registerTriggerCommandReceiver()
    {
		// Both trigger calls are passed unchanged to the data logger's config helper.
		CommandUtil.registerReceiver(TriggerCommandReceiver.class, new TriggerCommandReceiver() {
            @Override
            public void configureTrigger(HmiSignal runtimeSignal, Condition condition, 
            		Condition reverseCondition, TriggerSettings triggerSettings)
            {
            	dataLogger.getConfigHelper().configureTrigger(runtimeSignal, condition, reverseCondition, triggerSettings);
            }

            @Override
            public void removeTigger(HmiSignal runtimeSignal) {
            	dataLogger.getConfigHelper().removeTigger(runtimeSignal);
            }
         });
		
    }
	
	
	private void registerDataLoggerCommandReceiver() {
		DataLoggerCommandReceiver dataLoggerCommandReceiver = new DataLoggerCommandReceiver(getDataLogger());
		CommandUtil.registerReceiver(DataLoggerCommsCommandReceiver.class, dataLoggerCommandReceiver);
	}

	private void registerFilterConfigurationCommandReceiver() {
		CommandUtil.registerReceiver(FilterConfigurationCommandReceiver.class, new FilterConfigurationCommandReceiver() {

			@Override
			public boolean requestDisableDiagFilter(int nodeAddress,NetworkType networkType) {

				LOG.info("Starting Deactivation Filter Process for this Vin");

				boolean result = false;
				// The controller comes from the output state receiver, which must already be
				// registered.
				SuperModuleController supModController = liveDisplayOutputStateControlCommandReceiver.getModuleController(nodeAddress,networkType);
				FilterConfiguration filterConfiguration = new FilterConfiguration();
				result = filterConfiguration.requestFilterDeactivation(nodeAddress,supModController);
				LOG.info("Deactivation process ended with result : " + result);
				// The busy screen is closed whatever the result, completing the close deferred by
				// closeBusyScreen.
				showLiveDisplayBusyScreen(false);
				if (!result) {
					LOG.info("Deactivation process Failed");
					// On failure a four-line popup is shown; the result is returned either way.
					String[] messages = new String[4];
					messages[0] = Translator.getMessage("filter.deactivation.failure.message.line1");
					messages[1] = Translator.getMessage("filter.deactivation.failure.message.line2");
					messages[2] = Translator.getMessage("filter.deactivation.failure.message.line3");
					messages[3] = Translator.getMessage("filter.deactivation.failure.message.line4");
					String title = Translator.getMessage("filter.deactivation.failure.title");
					SimplePopupRunnable.showPopup(title, messages, "fdt.ok", true);
					
				} else {
					LOG.info("Deactivation process Succeeded");
				}				
				return result;
			}

			@Override
			public boolean requestEnableDiagFilter(int nodeAddress,NetworkType networkType) {
				LOG.info("Starting Activation Filter Process for this Vin");
				// Unlike deactivation, activation leaves the busy screen as it is and shows a
				// two-line popup on failure.
				SuperModuleController supModController = liveDisplayOutputStateControlCommandReceiver.getModuleController(nodeAddress,networkType);

				boolean result = false;
				FilterConfiguration filterConfiguration = new FilterConfiguration();
				result = filterConfiguration.requestFilterActivation(nodeAddress,supModController);
				LOG.info("Activation process ended with result : " + result);
				if (!result) {
					LOG.info("Activation process Failed");
					String[] messages = new String[2];
					messages[0] = Translator.getMessage("filter.activation.failure.message.line1");
					messages[1] = Translator.getMessage("filter.activation.failure.message.line2");
					String title = Translator.getMessage("filter.activation.failure.title");
					SimplePopupRunnable.showPopup(title, messages, "fdt.ok", true);					
				} else {
					LOG.info("Activation process Succeeded");
				}
				return result;
			}

		});
		
	}
	
    /**
     * Registering the InstrumentationSettingsCommand to configure instrumentation settings from Live Display.
     */
	private void registerInstrumentationSettingsCommandReceiver()
    {
		CommandUtil.registerReceiver(InstrumentationSettingsCommandReceiver.class, new InstrumentationSettingsCommandReceiver() {
            @Override
            public void configureInstrumentationSettings(VMMSignal runtimeSignal, InstrumentationSettings instrumentationSettings)
            {
            	// Passes the signal and settings straight to the data logger.
            	dataLogger.configureInstrumentationSettings(runtimeSignal,instrumentationSettings);
            }
			
         });
		
    }
	
	/**
     * Registering the AcquisitionControlCommand to get the status from Live Display.
     */
	private void registerAcquisitionControlCommandReceiver()
    {
    	// Receiver of this package, built with this instance.
    	LiveDisplayAcquisitionControlCommandReceiver daqControlReceiver = new LiveDisplayAcquisitionControlCommandReceiver(this);
		CommandUtil.registerReceiver(AcquisitionControlCommandReceiver.class, daqControlReceiver);
		
    }
	
	/**
	 * Validates the vcmm connection.
	 *
	 * @return false if the measurement connection is not valid, true otherwise.
	 */
	private boolean checkProbesIfMeasurementSignalsSelected() {
		boolean validateConnection = true;
		if (!dataLogger.getMeasurementSignals().isEmpty() && !Common.checkFakeConnection()) {
			VcmmManager vcmmManager = VcmmManager.getInstance();
			if(vcmmManager != null) {
				validateConnection = vcmmManager.validateMeasurementConection();
				if (validateConnection) {
					List<MmProbeItem> probeItems = Collections.emptyList();
					try {
						probeItems = vcmmManager.checkProbe();
					} catch (DeviceConnectionException e) {
						LOG.error(e.getMessage(), e);
					}
					MMSignal signalProbeNotConnected = null;
					for (MMSignal mmSignal : dataLogger.getMeasurementSignals()){
						// Signals with id DLC_PINS are never checked against probes.
						if (!mmSignal.getSignalId().equals("DLC_PINS")) {
							if(!validateChannelProbe(probeItems, mmSignal)) {
								signalProbeNotConnected = mmSignal;
								break;
							}
						}
					}
					if(signalProbeNotConnected!=null) {
						// A single popup argument built from the failing signal's id and the
						// invalid-channel message key.
						String [] args = {":" + signalProbeNotConnected.getSignalId() + ": }vcmm.channel.invalid"};
									
						boolean isRetry = SimplePopupRunnable.showPopup("settings.choosedevice.VCMM", args, "fdt.close", "fdt.retry");
												
						if(isRetry){
							LOG.info("Retry for connection");
							return checkProbesIfMeasurementSignalsSelected();
						} else {
							vcmmManager.notifyProbeEventListenersDisconnect(signalProbeNotConnected.getChannelNumber());
							dataLogger.restartLiveDisplay(true);
						}
					}
				}				
			}			
		}
		return validateConnection;
	}

	/**
	 * Validates if measurement signals are connected to appropriate probe.
	 *
	 * @param probeItems
	 * @param mmSignal
	 * @return boolean
	 */
	private boolean validateChannelProbe(List<MmProbeItem> probeItems, MMSignal mmSignal) {
		// An exact channel match wins. Otherwise, a signal on channel 1 with a matching probe on
		// another channel is moved to that probe's channel, the last matching probe seen. Example:
		// signal on 1, probe on 3 gives channel 3 and true; signal on 2, probe on 3 gives false.
		boolean foundMatchingProbe = false;
		int alternateChannelFound = -1;
		int mmSignalChannel = mmSignal.getChannelNumber();
		for(MmProbeItem mmProbeItem : probeItems){
			if(mmProbeItem != null && mmProbeItem.getProbeID()!=null && mmSignal.getName() == mmProbeItem.getProbeID().getProbeId()){
				int probeChannel =mmProbeItem.getChannelID();
				if(mmSignalChannel == probeChannel){
					foundMatchingProbe = true;
				}else if(mmSignalChannel == 1){
					alternateChannelFound = probeChannel;
				}
			}
		}
		
		if(!foundMatchingProbe && alternateChannelFound != -1){
			foundMatchingProbe = true;
			mmSignal.setChannelNumber(alternateChannelFound);
		}
		return foundMatchingProbe;		
	}

	/**
    * Showing and closing the busy screen on program execution, for the Live Display.
    */
	public void showLiveDisplayBusyScreen(boolean bShow) {
		// Acts only when the requested state differs from the flag. Example: two show(true) calls
		// create one busy screen, and a hide with nothing shown does nothing.
		if (bShow != bBusyScreenShowFlag) {
			if (bShow) {
				busyScreen = new BusyScreen(dataLogger.getComplexToolApplication());
				busyScreen.showBusyScreen(Translator.getMessage("datalogger.title"),
						Translator.getMessage("datalogger.livedisplay.busyscreen.msg"));
			} else {
				busyScreen.closeBusyScreen();
				busyScreen = null;
			}
			bBusyScreenShowFlag = bShow;
		}
	}
		
    /**
     * Registering the SettingsCommand to get the commands from Live Display.
     */
	private void registerSettingsCommandReceiver()
    {
        CommandUtil.registerReceiver(SettingsCommandReceiver.class, new SettingsCommandReceiver() {
            // Holds the VCMM trigger condition while the trigger is disabled, so a later enable
            // without OK can restore it. It is cleared after every enable.
            private RangeCondition<?> vcmmTriggerCondition = null;

            @Override
            public void setTriggerStatus(boolean enableTrigger, boolean okButtonPressed)
            {
            	// Ignored with a fake connection or before any session exists.
            	if (!Common.checkFakeConnection() && dataLogger.getSession()!=null) {

	            	settingPopupOpen = !enableTrigger;
	            	dataLogger.getSession().setTriggerEnabled(enableTrigger);
	            	if (enableTrigger) {
	            		// Pre-trigger and capture times are applied only when enabling, and only
	            		// take effect if OK was pressed.
	            		setPreTriggerAndCaptureTime(okButtonPressed);
	            		LOG.debug("Setting triggers to initial armed state");
	            	}
	            	           	
	            	LOG.info("THE TRIGGER IS ENABLED? {}", enableTrigger);
	            					
	    			try {
	    				if (!dataLogger.getMeasurementSignals().isEmpty() && dataLogger.getSession().getConfiguration().getVCMMTriggerCondition() != null) {
	                        if (enableTrigger) {
	                            // After OK the saved condition is not restored, leaving whatever
	                            // condition the session configuration now holds; the saved one is
	                            // dropped either way.
	                            if (vcmmTriggerCondition != null && !okButtonPressed) {	                           	 
	                            	dataLogger.getSession().setMeasurementTrigger(vcmmTriggerCondition);
	                            }
	                            vcmmTriggerCondition = null;
	                        } else {
	                            if (dataLogger.getSession().getConfiguration().getVCMMTriggerCondition() != null) {
	                                vcmmTriggerCondition = dataLogger.getSession().getConfiguration().getVCMMTriggerCondition();
	                                LOG.info("DISABLING MEASUREMENT TRIGGER.");
	                                dataLogger.getSession().setMeasurementTrigger(null);
	                            }
	                            
	                        }
	                    }
					} catch (IOException e) {
						LOG.error("setTriggerStatus() failed!", e);				    	
					}

            	}
            }        	
        });
    }
	
	private void setPreTriggerAndCaptureTime(boolean okPressedInSettings) {
		
		// Without OK, nothing changes. With OK and a current configuration, capture time is synced
		// for measurement signals and the pretrigger buffer is reset when needed.
		if (okPressedInSettings){
			
			LiveDisplayConfiguration ldConfig = LiveDisplaySignalConfig.getCurrentLiveDisplayConfig();
			if(ldConfig != null) {
				
				long vcmmCaptureDurationSec = 0;
				boolean isCaptureDurationChanged = false;
				
				
				// longValue truncates, so a 12.7 s capture time compares as 12.
				vcmmCaptureDurationSec = dataLogger.getSession().getConfiguration().getMeasurementCaptureTime().to(TimeUnits.Time_s).getValue().longValue();
				
				
				if (!dataLogger.getMeasurementSignals().isEmpty()){
					if (ldConfig.getPlaybackDuration() != vcmmCaptureDurationSec) {
						isCaptureDurationChanged = true;
						//If the VCMM Capture Duration is different, tell comms.
						dataLogger.getSession().getConfiguration().setMeasurementCaptureTime(NumberQuantity.of(ldConfig.getPlaybackDuration(), TimeUnits.Time_s));
						LOG.info("Datalogger : VCMM Capture Duration is send to Comms : {} seconds ", ldConfig.getPlaybackDuration());
					}						
				}
				

				// Set the appropriate buffer time, if it is different...
				Time currentPreTriggerTime = dataLogger.getSession().getConfiguration().getBufferTime();
				// A changed capture time forces a buffer reset even when the pretrigger seconds
				// match. Example: capture 30 s changed to 45 s with pretrigger unchanged still
				// resets the buffer.
				if (isCaptureDurationChanged || ldConfig.getPreTriggerDuration() != currentPreTriggerTime.getAmountAs(TimeUnit.SECONDS)) {
					try{
						dataLogger.getSession().resetPretriggerBuffer(
								new Time(ldConfig.getPreTriggerDuration(), TimeUnit.SECONDS));
						LOG.info("Datalogger : PreTrigger Duration is send to Comms : {} seconds ", dataLogger.getSession().getConfiguration().getBufferTime().getAmountAs(TimeUnit.SECONDS));
			        } catch (IOException e) {
			        	LOG.error("Failed to reset pretrigger buffer!", e);
			        }
					
				}		
				
			} 

		}		

    }
	
	


		
	/**
	 * Closes the current screen, then drops the data logger reference.
	 */
	public void closeLiveDisplay() {
		DataLoggerApplicationView.getSingleton(false).closeLiveDisplay(currScreen);
		dataLogger = null;
	}
	
	public boolean isSettingPopupOpen() {
		return settingPopupOpen;
	}
	
	public int getRetryCount() {
		return retryCount;
	}
	
	public void incrRetryCount() {
		retryCount++;
	}
	
	/**
	 * True only when the system property keystate.complextools.override parses as true, ignoring
	 * case; it then skips key on requests and the RPM stop checks.
	 */
	protected boolean isEnabled() {		
		return Boolean.parseBoolean(System.getProperty("keystate.complextools.override", "false"));
	}
}
