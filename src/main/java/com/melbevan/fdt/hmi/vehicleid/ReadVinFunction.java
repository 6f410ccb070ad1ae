/*
 * Exposes a JavaScript function to an embedded SWT browser that reads the vehicle's VIN on a
 * background thread and later passes the outcome as JSON to a page-side handler. A call registers
 * for vehicle push notifications and starts a worker that runs readVin. The worker refuses if
 * other applications are running, marks the host header and status bar busy, then either uses a
 * fixed simulated VIN or takes the meta baton and reads the VIN over the vehicle connection. The
 * outcome lands in the shared readVinResult field, which a READ_VIN notification can also set.
 * Every path that sets it deregisters the listener first.
 */
package com.melbevan.fdt.hmi.vehicleid;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.dsp.domain.vehicle.apps.readvin.exceptions.ReadVinException;
import com.melbevan.dsp.domain.vehicle.comms.exceptions.NegativeResponseException;
import com.melbevan.dsp.domain.vehicle.comms.uds.NegativeResponseCode;
import com.melbevan.etis.runtime.vci.j2534.api.device.DeviceConnection;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.application.ToolActionEventLogger;
import com.melbevan.fdt.hmi.core.batonmanager.BatonManager;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.host.ApplicationHostHeader;
import com.melbevan.fdt.hmi.host.ApplicationHostStatusBar;
import com.melbevan.fdt.hmi.host.popups.SelectVcmiiDevicePopup;
import com.melbevan.fdt.hmi.host.popups.SimplePopup;
import com.melbevan.otx.command.exception.FdrsRuntimeException;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.application.command.CheckRunningApplications;
import com.melbevan.otx.services.application.command.GetBatonOwner;
import com.melbevan.otx.services.application.model.BatonOwner;
import com.melbevan.otx.services.deviceconnection.VehicleConnection;
import com.melbevan.otx.services.deviceconnection.command.GetVehicleConnection;
import com.melbevan.otx.services.deviceconnection.command.ReadVinFromVehicle;
import com.melbevan.otx.services.deviceconnection.exception.VehicleConnectionException;
import com.melbevan.otx.services.notifier.NotifierException;
import com.melbevan.otx.services.notifier.PushNotificationType;
import com.melbevan.otx.services.notifier.command.DeregisterPushNotificationListener;
import com.melbevan.otx.services.notifier.command.PushNotificationListener;
import com.melbevan.otx.services.notifier.command.RegisterPushNotificationListener;
import com.melbevan.otx.services.notifier.notifications.VehicleNotification;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.ToolActionType;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.IOException;
import java.io.StringWriter;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ReadVinFunction extends BrowserFunction implements PushNotificationListener<VehicleNotification> {
    private static final transient Logger LOG = LoggerFactory.getLogger(ReadVinFunction.class);
	private static final String JS_FUNCTION_NAME = "__fdtVehicleIdReadVin";
	/**
	 * Sentinel of 17 X characters, matching the length of a VIN; submitReadVin treats it as a
	 * failed read.
	 */
	private static final String UNKNOWN_VIN = "XXXXXXXXXXXXXXXXX";
	private VehicleIdTabbedApplicationView applicationView;
	/**
	 * Written by the worker thread or by notify on the notifier's thread, then read back by
	 * readVin once the read path returns.
	 */
	private ReadVinResult readVinResult = null;
	/**
	 * Null means not registered, which makes deregisterFromVehicleNotifications a no-op.
	 */
	private UUID vehicleNotificationListenerId = null;

	public ReadVinFunction(Browser browser, VehicleIdTabbedApplicationView applicationView) {
		super(browser, JS_FUNCTION_NAME);
		LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
		this.applicationView = applicationView;
	}
	
	@Override
	public void dispose() {
		// Deregistering first stops the notifier from calling notify on a disposed function.
		deregisterFromVehicleNotifications();
		super.dispose();
	}
	
	/**
	 * SWT calls this on the UI thread when the page calls the JS function. The arguments are
	 * ignored and null returns at once, so the real result reaches the page only through
	 * invokeVinResultCallback.
	 */
	public Object function(Object[] arguments) {
		// Registering before the worker starts lets a READ_VIN notification that arrives during
		// the read supply the VIN as well.
		registerForVehicleNotifications();
		// Log the tool action for metrics when offline
		if (Common.checkOfflineMode()) {
			// Metrics are logged here only in offline mode.
			logToolActionEvent("Year And Model Selected", "");
		}
		Thread readVinThread = new HmiThread(new Runnable() {
			@Override
			public void run() {
				readVin();
			}
		}, "READ_VIN");
		readVinThread.start();
		return null;
	}

	/**
	 * Acquires the meta baton and reads the VIN from the connected vehicle. If no device connection is available,
	 * the device selection popup is shown.
	 */
	private void getBatonAndReadVin() {
			
		try{
			// Without the meta baton, no connection is opened and nothing is read from the
			// vehicle.
			boolean gotMetaBaton = BatonManager.acquireMetaBaton();

			if (gotMetaBaton) {
				CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
				// A failure here surfaces as VehicleConnectionException, which the first catch
				// turns into the device selection popup plus a failed result.
				VehicleConnection connection = 
						commandInvoker.invoke(new GetVehicleConnection(DeviceConnection.class, true));
				
				long startTime = System.currentTimeMillis();
				
				String vin = commandInvoker.invoke(new ReadVinFromVehicle(connection));
				// A null VIN is raised as an exception instead of being recorded as a result.
				if(vin == null ) {
					throw new ReadVinException("Error reading VIN - received VIN is empty", new Exception());
				}
				submitReadVin(vin);
				// The elapsed time covers only the VIN read and submit, not obtaining the
				// connection.
				LOG.info(" US1386861 - Time To Read vin from vehicle ::::  {} ms *****", System.currentTimeMillis() - startTime);
				
			} else {
				//getting batton owner info.
				DisplayUtils.syncExec(() -> {
					// The owner lookup runs inside syncExec on the UI thread so the warning popup
					// can be shown from there. The warning appears only when an owner is known and
					// it is not FDRS.
					BatonOwner batonOwner = CommandHelper.getCommandInvoker().invoke(new GetBatonOwner());
		
					if (batonOwner != null && !batonOwner.isFdrs()) {
						BatonManager.showMetabatonWarning(batonOwner);
					}
				});
				// Reading the VIN is not allowed without the meta baton
				deregisterFromVehicleNotifications();
				// Empty VIN with the not-allowed code; readVin later sends this to the page.
				setReadVinResult(new ReadVinResult(ReadVinResult.READ_VIN_ERROR_NOT_ALLOWED, ""));
			}
			
		} catch (VehicleConnectionException e) {
			// Prompt for device selection
			displaySelectDevicePopup();
			// UNKNOWN_VIN makes submitReadVin record READ_VIN_ERROR_FAILED.
			submitReadVin(UNKNOWN_VIN);
			LOG.error("RetrieveGetVinApplication failed", e);
		} catch (FdrsRuntimeException e) {
			// Prompt for device selection
			displaySelectDevicePopup();
			// Keeps the exception's user message, or an OTA-specific one, in the failed result.
			submitReadVinError(e);			
			LOG.error("RetrieveGetVinApplication failed", e);
		}
	}

	@SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
	private void readVin() {
        LOG.info("Attempting to read VIN from vehicle.");
		
		// Check if OTX application is running or not
		boolean appsAlreadyRunning = CommandHelper.getCommandInvoker().invoke(new CheckRunningApplications());
		
		// Returning here skips the in-progress marking below, so there is nothing to reset. The
		// readVinResult field is also left unchanged, because the result is sent directly.
		if( appsAlreadyRunning ) {
			DisplayUtils.syncExec(new Runnable() {
				@Override
				public void run() {
					final String[] messages = new String[1];
					messages[0] = "tools.warn.single.run.vehicleid";
					SimplePopup globalSettingsPopup = new SimplePopup("fdt.warn", messages, "fdt.ok");
					globalSettingsPopup.doModal();
					LOG.info("Another tool is already running, not Selecting Vehicle.");
				}
			});
			
			deregisterFromVehicleNotifications();
			// Report the not-allowed result to JS
			invokeVinResultCallback(new ReadVinResult(ReadVinResult.READ_VIN_ERROR_NOT_ALLOWED, ""));
			return;
		}
		
		
		// The header and status bar are only updated when they are these concrete host types; any
		// other implementation, or null, is skipped.
		if( applicationView.getHmiApplication().getHmiApplicationManager().getHmiApplicationHostHeader() instanceof ApplicationHostHeader )
		{
			ApplicationHostHeader applicationHostHeader = ((ApplicationHostHeader)applicationView.getHmiApplication().getHmiApplicationManager().getHmiApplicationHostHeader());
			applicationHostHeader.startVidToToolboxRnpOperation();
		    applicationHostHeader.setReadVINInProgress(true,null);
		}
		
		if( applicationView.getHmiApplication().getHmiApplicationManager().getHmiApplicationHostStatusBar() instanceof ApplicationHostStatusBar )
		{
			((ApplicationHostStatusBar)applicationView.getHmiApplication().getHmiApplicationManager().getHmiApplicationHostStatusBar())
				.getApplicationHostVciStatusBar().setReadVINInProgress(true);
		}
		
		// With a simulated connection a fixed VIN is returned
	    boolean isSimulationMode = Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION));
	    
		if( isSimulationMode ) {
			LOG.info("Simulating VIN from vehicle.");
			try {
				// If interrupted, the interruption is only logged and the simulated result is
				// still produced.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				LOG.error("Interrupted while sleeping in readVin");
			}
			deregisterFromVehicleNotifications();
			readVinResult = new ReadVinResult(ReadVinResult.READ_VIN_ERROR_SUCCESS, "1FATP8UH7F5299768");
		} else {
			// Sets readVinResult on every path except when an exception escapes both catch blocks.
			getBatonAndReadVin();
		}		
		
		LOG.info("{}", readVinResult);

		// Posted asynchronously to the UI thread, so the in-progress reset below may run before
		// the page handler sees the result.
		invokeVinResultCallback(readVinResult);

		if( applicationView.getHmiApplication().getHmiApplicationManager().getHmiApplicationHostHeader() instanceof ApplicationHostHeader )
		{
			((ApplicationHostHeader)applicationView.getHmiApplication().getHmiApplicationManager().getHmiApplicationHostHeader())
			 .setReadVINInProgress(false,
					readVinResult.getErrorCode() == ReadVinResult.READ_VIN_ERROR_SUCCESS?null:readVinResult.getErrorUserMessage());
		}
		
		if( applicationView.getHmiApplication().getHmiApplicationManager().getHmiApplicationHostStatusBar() instanceof ApplicationHostStatusBar )
		{
			((ApplicationHostStatusBar)applicationView.getHmiApplication().getHmiApplicationManager().getHmiApplicationHostStatusBar())
				.getApplicationHostVciStatusBar().setReadVINInProgress(false);
		}
	}
	
	private void displaySelectDevicePopup() {
		// asyncExec keeps the worker from blocking on the modal popup, so the failed result is
		// submitted straight after.
		Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						SelectVcmiiDevicePopup selectVcmiiDevicePopup = new SelectVcmiiDevicePopup();
						selectVcmiiDevicePopup.doModal();
					}
				});
	}	

	private void submitReadVin(String vin) {
		int errorCode;
		// Only null or the sentinel counts as failure; any other string, even an empty one from a
		// notification, is recorded as success.
		if (UNKNOWN_VIN.equals(vin) || vin == null) {
			errorCode = ReadVinResult.READ_VIN_ERROR_FAILED;
		} else {
			errorCode = ReadVinResult.READ_VIN_ERROR_SUCCESS;
		}
		
		// Once a result is recorded, no further notification can replace it.
		deregisterFromVehicleNotifications();
		setReadVinResult(new ReadVinResult(errorCode, vin));
	}
	
	private void submitReadVinError(FdrsRuntimeException e) {
		deregisterFromVehicleNotifications();
		// Messages are applied in order: first the exception's user message, then an OTA message
		// when the cause carries code 240, 241 or 242, which overrides the first.
		ReadVinResult readVinResult = new ReadVinResult(ReadVinResult.READ_VIN_ERROR_FAILED, UNKNOWN_VIN);

		String userMessage = e.getUserMessage();
		if (!StringUtils.isEmpty(userMessage)) {			
			readVinResult.setErrorUserMessage(userMessage);
		}

		Throwable cause = e.getCause();
		if (cause instanceof NegativeResponseException) {
			NegativeResponseException commsExc = (NegativeResponseException) cause;
			String errorMsg = checkOTANegativeResponseCode(commsExc.getNegativeResponseCode());

			if (!StringUtils.isEmpty(errorMsg)) {
				readVinResult.setErrorUserMessage(errorMsg);
			}
		}

		setReadVinResult(readVinResult);
	}
	
	/**
	 * Maps OTA related negative response codes to a translated user message.
	 * @param negativeResponseCode
	 * @return the message, or null for other codes
	 */
	private String checkOTANegativeResponseCode(NegativeResponseCode negativeResponseCode) {		
		// Any other code returns null, so submitReadVinError keeps the message it already set.
		switch (negativeResponseCode.getCode()) {
			case 240: //IN PROGRESS
				return Translator.getMessage("ota.event.inprogress");	
			case 241: //EXTENDED DIAG RETRY
				return Translator.getMessage("ota.module.extend.diag.retry");
			case 242: //PRIORITY DIAG RETRY
				return Translator.getMessage("ota.module.diag.priority.retry");
		}
		
		return null;
	}

	@Override
	public void notify(VehicleNotification notification) {
		// Other event types are ignored. A READ_VIN event only sets the field; the page hears of
		// it when readVin sends its callback.
		if(VehicleNotification.EventType.READ_VIN.equals(notification.getEventType())) {
			submitReadVin(notification.getVin());		
		
		}
	}
	
	/**
	 * Returns null until some path has recorded a result.
	 */
	public ReadVinResult getReadVinResult() {
		return readVinResult;
	}
	
	private void setReadVinResult(ReadVinResult readVinResult) {
		this.readVinResult = readVinResult;
		
	}

	/**
	 * The JSON is built and executed on the UI thread. If serialization throws IOException, the
	 * page handler is never called, and the result is only logged.
	 */
	protected void invokeVinResultCallback(final ReadVinResult readVinResult) {
		Display display = Display.getDefault();
		if (display != null && !display.isDisposed()) {
			display.asyncExec(new Runnable() {
				@Override
				public void run() {
					String readVinResultJson = null;
					ObjectMapper mapper = new ObjectMapper();
					JsonFactory jf = new JsonFactory();
					
					try {
						StringWriter sw = new StringWriter();
						JsonGenerator jg = jf.createGenerator(sw);
						jg.useDefaultPrettyPrinter();
						mapper.writeValue(jg, readVinResult);
						readVinResultJson = sw.toString();
					} catch (IOException e) {
						LOG.error("{} failed", JS_FUNCTION_NAME, e);
					}

					if (readVinResultJson != null) {
						// The pretty-printed JSON is inserted as an object literal, so the page
						// must define __fdtVehicleIdVinResultHandler. Browser.execute returns
						// false when the script fails.
						String jsCode = String.format("__fdtVehicleIdVinResultHandler(%s)", readVinResultJson);
						LOG.info("Executing: \"" + jsCode + "\"");
						if (!getBrowser().execute(jsCode)) {
							LOG.error("*** CALL FAILED ***");
						}
					}
				}
			});
		}
	}
	
	/**registers with Vehicle notification ( Notification manager) to get Vehicle(VIN) updates.
	 * 
	 */
	public void registerForVehicleNotifications() {
		try {
			CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();

			// The stored id is what deregistration later removes; calling this again replaces it.
			vehicleNotificationListenerId = commandInvoker.invoke(new RegisterPushNotificationListener(
					PushNotificationType.VEHICLE, this));
		} catch (NotifierException e) {
			LOG.error("Error " + RegisterPushNotificationListener.class.getSimpleName() + "  ", e);
		}
	}

	private void deregisterFromVehicleNotifications() {
		// The id is cleared even when deregistration throws, so a repeat call does nothing.
		if (vehicleNotificationListenerId != null) {
			try {
				CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
				commandInvoker.invoke(new DeregisterPushNotificationListener(vehicleNotificationListenerId));
			} catch (NotifierException e) {
				LOG.error("Error " + DeregisterPushNotificationListener.class.getSimpleName() + "  ", e);
			}
			vehicleNotificationListenerId = null;
		}
	}
	
	private void logToolActionEvent(String actionType, String toolGnumber) {
		// Perform metric data logging for the Vehicle Id tool
		ToolActionType toolActionType = new ToolActionType();
		toolActionType.setActionType(actionType);
		toolActionType.setToolName("Vehicle Id");

		// The action type is logged between separator bars before the metrics event is sent.
		LOG.info("===================================" + actionType + "=============================================");
		ToolActionEventLogger.generateEventForToolAction(toolActionType, toolGnumber);
	}
}
