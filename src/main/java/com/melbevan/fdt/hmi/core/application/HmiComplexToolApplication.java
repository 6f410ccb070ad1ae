package com.melbevan.fdt.hmi.core.application;

import com.melbevan.etis.runtime.apps.otx.core.SharedLibrary;
import com.melbevan.etis.runtime.services.common.exceptions.VciDeviceException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.api.DeviceConnectionProvider;
import com.melbevan.etis.runtime.vci.j2534.api.device.DeviceConnection;
import com.melbevan.fdt.hmi.core.batonmanager.BatonManager;
import com.melbevan.fdt.hmi.core.batonmanager.ToolApplicationBatonListener;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.commands.DLLivedisplayCommsInteruptPopupCommand;
import com.melbevan.fdt.hmi.core.commands.ModalScreenListener;
import com.melbevan.fdt.hmi.core.commands.OpenFrameworkScreen;
import com.melbevan.fdt.hmi.core.commands.ScreenOperationListener;
import com.melbevan.fdt.hmi.core.device.DeviceHandlingResponse;
import com.melbevan.fdt.hmi.core.vci.J2534StatusMonitor;
import com.melbevan.fdt.hmi.core.vci.VciSettings;
import com.melbevan.fdt.services.deviceselection.DeviceListChangeEvent;
import com.melbevan.fdt.services.deviceselection.DeviceListChangeListener;
import com.melbevan.otx.api.complextool.ComplexToolApplication;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.otx.api.complextool.exceptions.FatalComplexToolException;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.services.application.command.GetApplicationContext;
import com.melbevan.otx.services.application.command.GetBatonOwner;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.application.model.ApplicationContext;
import com.melbevan.otx.services.application.model.BatonOwner;
import com.melbevan.otx.services.appstatus.command.SubmitApplicationStatus;
import com.melbevan.otx.services.appstatus.exception.ApplicationStatusServiceException;
import com.melbevan.otx.services.deviceconnection.ExtendedDeviceConnectionProvider;
import com.melbevan.otx.services.deviceconnection.TrackedRequester;
import com.melbevan.otx.services.deviceconnection.command.CheckVciConnection;
import com.melbevan.otx.services.deviceconnection.command.GetDeviceConnection;
import com.melbevan.otx.services.deviceconnection.command.ObtainDeviceConnectionProvider;
import com.melbevan.otx.services.deviceconnection.command.PauseBatteryMonitor;
import com.melbevan.otx.services.deviceconnection.command.ResumeBatteryMonitor;
import com.melbevan.otx.services.deviceconnection.exception.BatteryVoltageException;
import com.melbevan.otx.services.deviceconnection.exception.DeviceConnectionException;
import com.melbevan.otx.services.vci.exception.VCIException;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.Parameter;
import com.melbevan.service.application.model.ApplicationState;
import com.melbevan.service.application.model.ApplicationStateSubtype;
import com.melbevan.service.application.model.ApplicationStatus;
import com.melbevan.service.application.model.Severity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Extends the generic ComplexToolApplication class. Retains most of the functionality, but adds HMI elements.
 * Applications that require an HMI should subclass from this class.
 *
 * @param <V> The Complex Tool return value type
 */
public abstract class HmiComplexToolApplication<V> extends ComplexToolApplication {

	/**
	 * The <code>org.slf4j.Logger</code> for this class. This logger is generally used to log operation steps and
	 * important events. Also, it is used to log all throwables.
	 */
	private static final transient Logger LOG = LoggerFactory.getLogger(HmiComplexToolApplication.class);

	/**
	 * The <code>VciSettings</code> instance used to get and hold config properties for the VCI connection.
	 */
	private final VciSettings vciSettings;
	private Exception       lastException = null;
	private static final String DEVICE_NOT_CONNECTED = "DEVICE_NOT_CONNECTED";
	private static final String DLC_NOT_CONNECTED = "DLC_NOT_CONNECTED";
	private static final String ERROR_FAILED = "ERROR_FAILED";
	private static final String ERROR_TIMEOUT = "ERROR_TIMEOUT";
	private boolean             cancelStatus = false;
	private boolean recoveredConnection;

	/**
	 * Shared by every instance. setModuleList replaces the list reference for all of them.
	 */
	private static List<Module> moduleList = new ArrayList<Module>();
	 private static Module pcmModule = null;
	private HmiApplicationManager hmiApplicationManager=null;

	public HmiComplexToolApplication() {
		super(CommandHelper.getCommandInvoker());
		this.vciSettings = new VciSettings();
	}

	protected abstract void runApplication() throws Exception;

	/**
	 * Invoked just prior to main() function, will be invoked to prepare for running the main
	 * application
	 * @return true if onStartup executed successfully
	 */
	protected boolean onStartup() throws Exception {
		boolean toolStartResult = true;

		// Suppression is set before the skip-list check, so it also applies to apps that skip the
		// device check.
		this.setSuppressDeviceExplorerByDefault(true);
		if (this.isNoDeviceCheck()) {
			return toolStartResult;
		}

		// Trigger device selection actions
		if (this.getDeviceConnectionInformation(false)) {

			// get the baton listener object to toggle the locking status during device connection check.
			final ToolApplicationBatonListener batonListener = ToolApplicationBatonListener.getInstance(this.getApplication().getProcUid());

			// Check for application baton.
			if (BatonManager.acquireApplicationBaton(this.getApplication(), false, batonListener)) {

				 // The listener is held non-lock-free for the whole connection check. Every exit
				 // path below sets it back to true.
				 batonListener.setLockFreeStatus(false);

				boolean connectionSuccess = false;

				// Each failed attempt shows the error screen. The loop runs again only if the user
				// chose to retry. On cancel, the lock-free status is restored before the original
				// exception is rethrown, so the baton listener is never left locked.
				while (!connectionSuccess) {
					try {
						checkVciDeviceConnection();
						testGetVciConnection(true);
						connectionSuccess = true;
					} catch (Exception e) {
						if (!this.resolveCommunicationError(DEVICE_NOT_CONNECTED)) {
							batonListener.setLockFreeStatus(true);
							throw e;
						}
					}
				}
				batonListener.setLockFreeStatus(true);
			} else {
				// Baton was not acquired, so startup fails.
				batonListener.setLockFreeStatus(true);

				toolStartResult = false;
			}
		} else {
			toolStartResult = false;
		}

		return toolStartResult;
	}

	public static List<Module> getModuleList() {
		return moduleList;
	}
	public static void setModuleList(List<Module> moduleList) {
		HmiComplexToolApplication.moduleList = moduleList;
	}
	
	public void setHmiApplicationManager(HmiApplicationManager hmiApplicationManager) {
		this.hmiApplicationManager = hmiApplicationManager;
	}

	public HmiApplicationManager getHmiApplicationManager() {
		return hmiApplicationManager;
	}
	
	/*
	 * Resumes the battery monitor and restores the device explorer default before stopping.
	 */
	@Override
	public void stopApplication() {
		
		LOG.debug("Resuming battery monitor!!...");
		// The status monitor and battery monitor are restarted before the base stop runs, undoing
		// the pause done while connecting.
		J2534StatusMonitor.getInstance().startMonitoring();	
		CommandHelper.getCommandInvoker().invoke(new ResumeBatteryMonitor());
		
		setSuppressDeviceExplorerByDefault(false);
		super.stopApplication();
	}

	/*
	 * for complex tool application exit status
	 */
	protected void onExit(Application runningApplication) {
		ApplicationStatus applicationStatus= null;
		applicationStatus= AuthorLogUtil.appCurrentStatus(runningApplication);

		//if application current status not set by application
		if(null== applicationStatus){
			applicationStatus= new ApplicationStatus(null);
			ApplicationState state= ApplicationState.FINISHED;
			applicationStatus.setState(state);
		}
		
		try {
			CommandHelper.getCommandInvoker().invoke(new SubmitApplicationStatus(runningApplication,applicationStatus,null));
		} catch (ApplicationStatusServiceException e) {
			LOG.error("Error during submitting application state",e);
		}
	} //End of onExit(Application runningApplication)

    public void setSuppressDeviceExplorerByDefault(final boolean state){

        try {
            final BatonOwner batonOwner = CommandHelper.getCommandInvoker().invoke(new GetBatonOwner());
            // The request is tracked against the application that currently owns the baton, not
            // necessarily this one; none once the key state manager's Exit has released it.
            final TrackedRequester trackedRequestor = new TrackedRequester(ObtainDeviceConnectionProvider.class,
                    batonOwner == null ? null : batonOwner.getApplication());
            final DeviceConnectionProvider deviceConnectionProvider = CommandHelper.getCommandInvoker().invoke(
                    new ObtainDeviceConnectionProvider(trackedRequestor));
            // The flag is applied only when the provider is an ExtendedDeviceConnectionProvider.
            // Every failure is logged and not thrown.
            if (deviceConnectionProvider instanceof ExtendedDeviceConnectionProvider){
             ((ExtendedDeviceConnectionProvider)deviceConnectionProvider).setSuppressDeviceExplorerByDefault(state);
            }
        }catch (Exception ex){
            LOG.error("Command failed to get DeviceConnectionProvider" , ex);
        }
    }


	/**
	 * This is the main application controller, it is responsible for carrying out the following sequence of operations:
	 *
	 * <ol>
	 *      <li>Run the onStartup method to prepare for application execution, unless the connection is faked</li>
	 *      <li>If onstartup succeeds, log the application context</li>
	 *      <li>Run the Complex Tool main logic.</li>
	 *      <li>Wrap any thrown Exception in a FatalComplexToolException</li>
	 * </ol>
	 *
	 * @throws FatalComplexToolException
	 */
	public final void main() throws FatalComplexToolException {
		try {
			boolean startApplication = true;

			// With a faked connection, onStartup is skipped entirely and the application always
			// runs.
			if(!SharedLibrary.isFakedConnection()){
				// Use this method to load settings, get title and version, and do other application-related actions that
				// are not necessarily visible to the user.
				startApplication = this.onStartup();
			}

			if (startApplication) {
				// get and display application context
				String applicationPID = getApplication().getProcUid();
				ApplicationContext appCtx = CommandHelper.getCommandInvoker().invoke(new GetApplicationContext(applicationPID));
				if (appCtx != null) {	
					String parentApp= (appCtx.getParent() != null) ? appCtx.getParent().getTitle() : " "; 
					String message= "Started by Application Client: " + appCtx.getClient().toString() + "--- Parent: " + parentApp + " --- Child application(s): " +
							appCtx.getChildren().toString();
					LOG.debug(message);
				}

				runApplication();
			} else {
				// Exit, with appropriate message
				LOG.debug("Application was cancelled");
			}

		} catch (Exception e) {
			// Every exception is wrapped, so onFatalError sees the original as the cause.
			throw new FatalComplexToolException(e);
		}
	}

	protected void showModalScreen(OpenFrameworkScreen frameworkScreen) {
		// Open the screen and wait until it is closed
		try {
			CommandHelper.getCommandInvoker().invoke(frameworkScreen);
			ScreenOperationListener listener = frameworkScreen.getListener();
			// With no listener, the screen is opened and this method returns at once without
			// blocking.
			if (listener != null) {
				synchronized (listener) {
					boolean isWaitInterrupted = false;

					// An interrupt is logged and the wait starts again, so only a notify on the
					// listener ends it. Catching InterruptedException clears the thread's
					// interrupt flag.
					while (!isWaitInterrupted) {
						try {
							listener.wait();
							isWaitInterrupted = true;
						} catch (InterruptedException e) {
							LOG.warn("Wait interrupted");
						}
					}
				}
			}

		} catch (CommandInvokerException e) {
			LOG.warn("Could not open framework screen ", e);
		}

	}

	/**
	 * check DeviceConnection Availablity.
	 * @return return reponse.
	 */
	public DeviceHandlingResponse getDeviceConnection() {

		boolean connectionSuccess      = false;
		boolean cancelFurtherAttempts  = false;
		// The response stays CANCEL unless a check and connection both succeed. Only
		// VciDeviceException is caught here, so any other exception leaves this method.
		DeviceHandlingResponse response = DeviceHandlingResponse.CANCEL;
		cancelStatus                   = false;
		recoveredConnection			   = false;
		LOG.debug("Connection information OK");
		while (!connectionSuccess && !cancelFurtherAttempts) {
			try {
				checkVciDeviceConnection();
				testGetVciConnection(true);
				connectionSuccess = true;
				response = DeviceHandlingResponse.OK_RETRY;
			} catch (VciDeviceException e) {
				LOG.error("getConnection VciDeviceException:" + e);

				// Check if error caused by battery voltage exception
				if (ExceptionUtils.getRootCause(e) instanceof BatteryVoltageException) {
					cancelFurtherAttempts = !this.resolveCommunicationError(DLC_NOT_CONNECTED);
					this.checkBatteryVoltageException(e, cancelFurtherAttempts);
				} else {
					cancelFurtherAttempts = !this.resolveCommunicationError(DEVICE_NOT_CONNECTED);
				}
				recoveredConnection = true;
			}
		}

		// recoveredConnection ends true only if at least one attempt failed and the loop ended
		// without a cancel. Example: one failure, the user retries, the next check passes, so the
		// result is OK_RETRY with recovered true.
		recoveredConnection = !cancelFurtherAttempts && recoveredConnection;
		// This overwrites the cancelStatus value that resolveCommunicationError set during the
		// loop.
		cancelStatus = cancelFurtherAttempts;
		return response;
	}

	private void checkBatteryVoltageException(VciDeviceException e,boolean cancelFurtherAttempts){
		if(! cancelFurtherAttempts)
		{
			try {
				LOG.error("BatteryVoltageException ", e);
				if (e.getCause().getMessage().contains("Battery voltage does not meet minimum requirement")) {
					AuthorLogUtil.createAuthorErrorLogSnapshot(this.getApplication(), "BatteryVoltageException " + e.getMessage(), e);
					AuthorLogUtil.storeApplicationError(this.getApplication(), e, ApplicationState.APP_ERROR, Severity.MEDIUM,
							ApplicationStateSubtype.LOW_BATTERY_VOLTAGE);
				} else {
					AuthorLogUtil.createAuthorErrorLogSnapshot(this.getApplication(), "BatteryVoltageException " + e.getMessage(), e);
					AuthorLogUtil.storeApplicationError(this.getApplication(), e, ApplicationState.APP_ERROR, Severity.MEDIUM,
							ApplicationStateSubtype.BATTERY_VOLTAGE_NULL);
				}
			} catch (ComplexToolException e1) {
				LOG.error("KSM: unable to get complex tool application.", e1);
			}
		}
	}

	/**
	 *  checks the device list setup screen
	 * @param selectionState true to prompt the user to select a device
	 * @return  true if the user confirmed the connection, or if no prompt was needed
	 */
	public  boolean getDeviceConnectionInformation(boolean selectionState) {
		boolean deviceTestResult = false;

		LOG.debug("Checking device selection");
		//Check that a device has been selected
		if (selectionState) {
			//No device selected, instruct user that one has to be selected
			LOG.debug("No device is select, prompting user now");
			ModalScreenListener modalScreenListener = new ModalScreenListener();
			OpenFrameworkScreen frameworkScreen = new OpenFrameworkScreen("SelectDevice", new HashSet(), modalScreenListener);
			showModalScreen(frameworkScreen);

			//Check that user pressed OK button
			Boolean isOK = (Boolean)modalScreenListener.getResponse("OkToConnect");
			// A missing OkToConnect response counts as not confirmed.
			if (isOK != null) {
				deviceTestResult = isOK.booleanValue();
			}

			LOG.debug("RETURN STATE " + deviceTestResult);
		} else {
			//A device has been selected, skip to the next step in the application
			deviceTestResult = true;
		}

		return deviceTestResult;
	}

	/**
	 *
	 * @param errorCode gives the error code by which the correponding Screen issue
	 * @return true if the connection was re-established, false if cancelled
	 */
	public  boolean resolveCommunicationError(String errorCode) {
		String screenName;
		boolean status = true;
		cancelStatus = false;

		LOG.debug("resolveCommunicationError " + errorCode);
		// Show the error screen until the user reconnects or cancels
		boolean notReconnectedAndNotCancelled = true;
		while (notReconnectedAndNotCancelled) {
			ModalScreenListener modalScreenListener = new ModalScreenListener();
			screenName = null;
			// errorCode must not be null, because a switch on a null String throws
			// NullPointerException. An unmatched code leaves screenName null.
			switch (errorCode) {
				case DEVICE_NOT_CONNECTED:
					screenName = "DeviceNotConnected";
					break;
				case DLC_NOT_CONNECTED:
					screenName = "DLCNotConnected";
					LOG.debug("resolveCommunicationError " + errorCode);
					break;
				case ERROR_FAILED:
					screenName = "DeviceErrorFailed";
					break;
				case ERROR_TIMEOUT:
					screenName = "DeviceErrorTimeout";
					break;
				default:
			}
			OpenFrameworkScreen frameworkScreen = new OpenFrameworkScreen(screenName, new HashSet(), modalScreenListener);
			showModalScreen(frameworkScreen);
			// 0 retries with battery reinitialisation and 2 retries without it. A failed retry
			// loops and shows the screen again. Any other value cancels.
			Integer responseState = (Integer)modalScreenListener.getResponse("DecideNotConnectedAction");
			if (responseState != null) {
				LOG.debug("Comms Loss User Action " + responseState);
				if (responseState == 0) {
					// Retry the communication
					if (retryDeviceConnection(true)) {
						if (checkDataLoggerApp()) {
							boolean result = CommandHelper.getCommandInvoker().invoke(
									new DLLivedisplayCommsInteruptPopupCommand());
							// For the app matched by checkDataLoggerApp, the popup result decides
							// the outcome. A false result cancels even though the reconnect
							// succeeded.
							if (!result) {
								cancelStatus = true;
								return false;
							} else {
								return true;
							}
						} else {
							return true;
						}
					}
				} else if (responseState == 2) {
					// Retry the communication
					if (retryDeviceConnection(false)) {
						if (checkDataLoggerApp()) {
							boolean result = CommandHelper.getCommandInvoker().invoke(
									new DLLivedisplayCommsInteruptPopupCommand());
							if (!result) {
								cancelStatus = true;
								return false;
							} else {
								return true;
							}
						} else {
							return true;
						}
					}
				} else {
					LOG.debug("Cancel device action");
					status = false;
					// Notify the data logger of the interruption
					if (checkDataLoggerApp()) {
						// On cancel the popup is shown but its result is ignored.
						CommandHelper.getCommandInvoker().invoke(new DLLivedisplayCommsInteruptPopupCommand());
					}

					notReconnectedAndNotCancelled = false;
					cancelStatus = true;
				}
			} else {
				LOG.warn("Screen ended with no selection, cancelling");
				status = false;
				notReconnectedAndNotCancelled = false;
			}
		}
		return status;

	}

	public boolean checkDataLoggerApp() {
		try {
				// True only when the ProcUid equals this single id exactly. If the ProcUid cannot
				// be read, the method returns false.
				if (!(this.getApplication().getProcUid().equals("G1823197"))) {
					return false;
				}
		} catch(ComplexToolException e) {
			LOG.warn("Could not get ProcUid of CT application", e);
			return false;
		}
		return true;
	}

	public boolean retryDeviceConnection(boolean triggerReinitializeBattery) {
		try {
			testGetVciConnection(triggerReinitializeBattery);
		} catch (VciDeviceException e) {
			LOG.error(e.getMessage(), e);
			return false;
		}

		return true;
	}
	
	private boolean checkVciDeviceConnection() throws VciDeviceException {
		boolean checkResult = false;
		try {
			CommandInvoker invoker = CommandHelper.getCommandInvoker();
			if(invoker != null)	{
				// A false result does not raise, so callers in this class go on to
				// testGetVciConnection either way. Only DeviceConnectionException becomes a
				// VciDeviceException, after the connection is closed.
				checkResult = (boolean) invoker.invoke(new CheckVciConnection());
			}
		} catch (DeviceConnectionException e) {
			closeDeviceConnection();
			throw new VciDeviceException("Could not connect using selected device.", e);
		}

		return checkResult;
	}

	/**
	 * Obtains the VCI device connection and pauses the battery monitor.
	 *
	 * @param triggerReinitializeBattery to check whether battery has to be reinitialized.
	 * @throws VciDeviceException vcidecviceexception
	 */
	public void testGetVciConnection(boolean triggerReinitializeBattery) throws VciDeviceException {
		try {
			// The battery monitor is paused only after a connection has been obtained. A
			// VCIException is logged, the connection is closed, and it is rethrown as
			// VciDeviceException so callers handle a single type.
			getVCIDeviceConnection(triggerReinitializeBattery);
			pauseBatteryMonitor();
		} catch (VCIException e) {
			LOG.error("VCIException ", e);
			try {
				AuthorLogUtil.createAuthorErrorLogSnapshot(this.getApplication(), "VCIException " + e.getMessage(), e);
				AuthorLogUtil.storeApplicationError(this.getApplication(),e, ApplicationState.APP_ERROR, Severity.LOW,
						ApplicationStateSubtype.NO_DEVICE_CONNECTION);
			} catch (ComplexToolException e1) {
				LOG.error("KSM: unable to get complex tool application.", e1);
			}
			closeDeviceConnection();
			throw new VciDeviceException("Could not connect using selected device.", e);
		}
	}

	protected void onFatalError(FatalComplexToolException e) {
		LOG.error("fatal", e);
		Application thisApplication = e.getApplication();
		// Only the direct cause is tested, in this order. The else branch is reached both when the
		// application is null and when the cause matches none of the listed types.
		if (thisApplication != null&& (e.getCause() instanceof FatalComplexToolException)){
			AuthorLogUtil.createAuthorErrorLogSnapshot(thisApplication, e.getMessage(), e);
			AuthorLogUtil.storeApplicationError(thisApplication, e, ApplicationState.APP_ERROR, Severity.HIGH,
					ApplicationStateSubtype.JAR);

		}else if (thisApplication != null&& (e.getCause() instanceof VciDeviceException)){
			AuthorLogUtil.createAuthorErrorLogSnapshot(thisApplication, "No Device Connection on launch of the app", e);
			AuthorLogUtil.storeApplicationError(thisApplication, e, ApplicationState.APP_ERROR, Severity.LOW,
					ApplicationStateSubtype.NO_DEVICE_CONNECTION);
		} else if (thisApplication != null && (e.getCause() instanceof BatteryVoltageException)) {
			if (e.getCause().getMessage().contains("Battery voltage does not meet minimum requirement")) {
				AuthorLogUtil.createAuthorErrorLogSnapshot(thisApplication, "Battery Voltage Exception on launch of the app", e);
				AuthorLogUtil.storeApplicationError(thisApplication, e, ApplicationState.APP_ERROR, Severity.MEDIUM,
						ApplicationStateSubtype.LOW_BATTERY_VOLTAGE);
			} else {
				AuthorLogUtil.createAuthorErrorLogSnapshot(thisApplication, "Battery Voltage Exception on launch of the app", e);
				AuthorLogUtil.storeApplicationError(thisApplication, e, ApplicationState.APP_ERROR, Severity.MEDIUM,
						ApplicationStateSubtype.BATTERY_VOLTAGE_NULL);
			}
		} else {
			LOG.error("Failed to store application error status, application null");
		}
	}

	public static String getParameter(List<Module> moduleList)
	{
		String isBatteryMonitorNeeded = "";
		pcmModule = null;
		// The first module in list order whose node address matches either value wins. A null list
		// throws NullPointerException here.
		for (Module modulePCMA : moduleList) {
			if(modulePCMA.getNodeAddress()==(402391158)|| modulePCMA.getNodeAddress()==(2016)) {
				// pcmModule is static and is cleared at the start of each call, so when no module
				// matches, no module from an earlier call is used.
				pcmModule = modulePCMA;
				break;
			}
		}
		if(pcmModule!=null) {
			Parameter batteryParameter = pcmModule.getParameter("BATTERY_MONITOR_USED");
			if(batteryParameter!=null)
			isBatteryMonitorNeeded = batteryParameter.getValue();
			if(isBatteryMonitorNeeded==null)
				isBatteryMonitorNeeded="";
		}
		// Returns the BATTERY_MONITOR_USED value, or "" when the parameter or its value is
		// missing.
		return isBatteryMonitorNeeded;
	}

	public Exception getLastException() {
		return lastException;
	}

	public void saveLastException(Exception lastException) {
		this.lastException = lastException;
	}

	public boolean getCancelStatus() {
		return cancelStatus;

	}

	/**
	 *  This is used to disabling check of CT list
	 *  The CT's under list skip the device connection check.
	 * @return true for the listed CT apps
	 */
	public boolean isNoDeviceCheck()
	{
	       try {
	                 String ctACES = this.getApplication().getProcUid();
	                 // This is a substring match on the ProcUid. If the ProcUid cannot be read,
	                 // the method returns false and the device check is performed.
	                 if(ctACES.contains("G1823197") || ctACES.contains("G1823199") || ctACES.contains("G1913058")
	                    || ctACES.contains("G1847348") || ctACES.contains("G1847349") || ctACES.contains("G1823198")
	                    || ctACES.contains("G2276768") || ctACES.contains("G2379360") || ctACES.contains("G2444949")
	                    || ctACES.contains("G2551329") || ctACES.contains("G2556883"))
	                 {
	                     return true;
	                 }
	       } catch (ComplexToolException e) {
	                LOG.warn("Could not get title of CT application", e);
	       }

	       return false;
	}

	public boolean isRecoveredConnection() {
		return recoveredConnection;
	}

	public int getBatteryVoltage(){
		int batteryVoltage = -1;
		try {
			final DeviceHandlingResponse response = this.getDeviceConnection();
			if (DeviceHandlingResponse.OK_RETRY == response ) {
				final DeviceConnection deviceConnection = CommandHelper.getCommandInvoker().invoke(new GetDeviceConnection(DeviceConnection.class, true));
				// Integer division truncates: 12600 becomes 12. -1 means the connection was not OK
				// or an exception occurred. getDeviceConnection may show error screens first.
				batteryVoltage = deviceConnection.getVehicleBatteryVoltage() / 1000;
			}
		}catch(Exception e){
			LOG.info("Unable to obtain battery", e);
		}

		return batteryVoltage;
	}

	public void pauseBatteryMonitor() {
		try {
			// The ProcUid is compared ignoring case. One id resumes or pauses depending on the
			// module parameter, one always resumes, and every other id pauses.
			if (this.getApplication().getProcUid().equalsIgnoreCase("G1823197")) {
				if ("TRUE".equalsIgnoreCase(getParameter(getModuleList()))) {
					CommandHelper.getCommandInvoker().invoke(new ResumeBatteryMonitor());
				} else {
					invokePauseBatteryMonitorAPI();
				}
			}else if (this.getApplication().getProcUid().equalsIgnoreCase("G1823199")) {
				CommandHelper.getCommandInvoker().invoke(new ResumeBatteryMonitor());
			} else {
				invokePauseBatteryMonitorAPI();
			}
		} catch (ComplexToolException e) {
			LOG.info("ComplexToolException", e);
		}
	}

	private void invokePauseBatteryMonitorAPI() {
		
			LOG.debug("Pausing battery monitor!...");
			CommandInvoker invoker = CommandHelper.getCommandInvoker();
			try {
				invoker.invoke(new PauseBatteryMonitor());
			}catch (BatteryVoltageException e) {
				LOG.info("Error pausing battery monitor!...", e);
			}
			hmiApplicationManager = this.getHmiApplicationManager();

		}

	private static class VerifyDeviceAvailable implements DeviceListChangeListener {
		private boolean result = false;
		public VerifyDeviceAvailable() {
		}

		public boolean getResult() {
			return this.result;
		}

		public void listChanged(DeviceListChangeEvent deviceListChangeEvent) {
			// True only for a non-null event with a selected device. Each event replaces the
			// earlier result.
			this.result = deviceListChangeEvent != null && deviceListChangeEvent.getSelectedDevice() != null;
		}
		
	
	}
}
