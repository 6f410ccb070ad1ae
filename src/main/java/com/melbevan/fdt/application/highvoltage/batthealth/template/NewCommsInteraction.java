/*
 * Builds and sends diagnostic requests to vehicle modules over one fixed network: session control
 * (0x10), security access (0x27), read by identifier (0x22) and routine control (0x31). Connection
 * setup, sending, pauses and app restarts go through the injected
 * HighVoltageBattHealthprogrammingImpl, while session and security changes go through a new
 * SecurityRequest on each call. routineThirtyOne drives the main path. When security is needed it
 * switches sessions, requests access and stops if securityAccessFailed is set; otherwise it hands
 * the frame to handleCallingDspDomain. Comms failures with a J2534 cause lead to a device check,
 * then either a reconnect and retry or an app restart; any other cause shows an error popup and
 * starts the app again.
 */
package com.melbevan.fdt.application.highvoltage.batthealth.template;

import com.melbevan.dsp.domain.utilities.helpers.ServiceHelper;
import com.melbevan.dsp.domain.vehicle.comms.api.VehicleMessage;
import com.melbevan.dsp.domain.vehicle.comms.api.VehicleNetwork;
import com.melbevan.dsp.domain.vehicle.comms.exceptions.VehicleCommsException;
import com.melbevan.dsp.domain.vehicle.services.DiagSessionInput;
import com.melbevan.dsp.domain.vehicle.services.ServiceProcessor;
import com.melbevan.etis.runtime.vci.j2534.api.J2534Exception;
import com.melbevan.fdt.application.core.iocontrol.SecurityRequest;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.highvoltage.batthealth.HighVoltageBattHealthprogrammingImpl;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.host.popups.DeviceNotConnectedPopUp;
import com.melbevan.otx.services.security.exception.SecurityServiceException;
import com.melbevan.service.application.model.ApplicationState;
import com.melbevan.service.application.model.ApplicationStateSubtype;
import com.melbevan.service.application.model.Severity;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NewCommsInteraction {

	private HighVoltageBattHealthprogrammingImpl impl;

	private static final Logger LOG = LoggerFactory.getLogger(NewCommsInteraction.class);
	/**
	 * Null until getDspService first looks it up.
	 */
	private ServiceProcessor dspService;

	private HmiInteraction hmi;

	/**
	 * Written by checkDeviceConnection and by its popup listener, and returned as that method's
	 * result.
	 */
	private boolean isDeviceConnected = false;

	/**
	 * Cleared at the start of each securityTwentySeven and set only in its catch; routineThirtyOne
	 * reads it right after that call.
	 */
	private boolean securityAccessFailed = false;

	/**
	 * Fixed at construction and used for DSP setup, security requests and every VehicleMessage
	 * built here.
	 */
	private final VehicleNetwork networkType;


	public NewCommsInteraction(HighVoltageBattHealthprogrammingImpl genImpl, HmiInteraction hmi, VehicleNetwork networkType) {
		this.impl = genImpl;
		this.hmi = hmi;
		this.networkType = networkType;
	}


	public void connectComms() {
		try {
			// After setup there is a 100 ms pause before any request. A VehicleCommsException is
			// logged and not rethrown.
			impl.setupDSP(networkType);
			impl.sleepTime(100);
		} catch (VehicleCommsException e) {
			LOG.error("fail to init DSP comms", e);
		}
	}

	public void disconnectComms() 
	{
		try 
		{
			LOG.info("Disconnect Comms");
			// The disconnect runs before stopAllProcess, so if it throws, the service processes
			// are not stopped.
			impl.disconnectDSP();
			getDspService().stopAllProcess();
		} 
		catch (VehicleCommsException e) 
		{
			LOG.error("fail to disconnect DSP comms", e);
		}

	}



	/*
	 * Security Access 0x27
	 */
	public void securityTwentySeven(int nodeAddress) throws VehicleCommsException {
		SecurityRequest securityRequest = new SecurityRequest();
		// Failure is logged and recorded, so routineThirtyOne does not send the routine without
		// confirmed security access.
		securityAccessFailed = false;
		try {
			// Only SecurityServiceException is caught. The VehicleCommsException declared by this
			// method is left to the caller.
			securityRequest.requestSecurityAccess(nodeAddress, false, networkType,
					DiagSessionInput.Session.EXTENTED_SESSION, false);
		} catch (SecurityServiceException e) {
			LOG.error("Failed to request security access", e);
			securityAccessFailed = true;
		}
	}


	/*
	 * Diagnostic Session Control 0x10
	 */
	public void diagSessionTen(int nodeAddress) {
		SecurityRequest securityRequest = new SecurityRequest();
		// The default session is requested first, then the extended one, with 1 s after each, so
		// every call adds about 2 s.
		securityRequest.changeDiagnosticSession(nodeAddress, DiagSessionInput.Session.DEFAULT_SESSION);
		impl.sleepTime(1000);
		securityRequest.changeDiagnosticSession(nodeAddress, DiagSessionInput.Session.EXTENTED_SESSION);
		impl.sleepTime(1000);
	}


	/*
	 * ReadDataByIdentifier 0x22
	 */
	public String didReadTwentyTwo(int moduleAddress, int didAddress, double performConversion, int returnSize)
			throws VehicleCommsException {
		double returnValue = 0;
		// Seven bytes: the four-byte module address written big-endian by putInt, service 0x22,
		// then the DID high and low bytes. For example, module 0x7E4 and DID 0xDD01 give 00 00 07
		// E4 22 DD 01.
		ByteBuffer message = ByteBuffer.allocate(7);

		message.putInt(moduleAddress);
		message.put((byte) 0x22);
		message.put((byte) (didAddress >>> 8));
		message.put((byte) (didAddress));

		List<VehicleMessage> messages = new ArrayList<>();
		messages.add(new VehicleMessage(networkType, message.array()));
		List<VehicleMessage> vehicleResponse = impl.sendDSPDomainCommsRequest(messages, 1, true, 200);

		for (VehicleMessage vMessage : vehicleResponse) {

			// performConversion is both flag and divisor. At 1 or more the value is decoded; below
			// 1 the raw string of the first response is returned.
			if (performConversion >= 1) {
				// This takes the last returnSize bytes of the hex text, three characters per byte,
				// and strips the spaces. For example, text ending "AA 01 F4" with returnSize 2
				// gives "01F4", raw 500, and with performConversion 10 gives 50.0.
				String didValue = vMessage.getDataAsString()
						.substring(vMessage.getDataAsString().length() - returnSize * 3).replace(" ", "");
				int rawValue = Integer.decode("0x" + didValue);
				// Each response overwrites returnValue, so the last one wins. An empty response
				// list returns "0.0".
				returnValue = rawValue / performConversion;

			} else {
				return vMessage.getDataAsString();
			}
		}

		return Double.toString(returnValue);
	}


	/*
	 * Routine Control 0x31
	 */
	public List<VehicleMessage> routineThirtyOne(int moduleAddress, int routineAddress, List<Integer> input,
			boolean secNeeded, boolean requestResults) {
		// Stays empty when security access fails or the comms error handling does not retry.
		List<VehicleMessage> vehicleResponse = new ArrayList<>();
		try {
			if (secNeeded) {
				// Diag Session to 3
				diagSessionTen(moduleAddress);

				// Security Access
				securityTwentySeven(moduleAddress);
				if (securityAccessFailed) {
					LOG.error("Routine Control not sent: security access failed");
					return vehicleResponse;
				}
			}

			vehicleResponse = handleCallingDspDomain(moduleAddress, routineAddress, input, secNeeded,
					requestResults);

		} catch (VehicleCommsException e) {
			LOG.error("Fail Routine Control");
			if (e.getCause() != null && e.getCause() instanceof J2534Exception) {
				LOG.error("Routine Control fails with J2534 Exception");
				// With no device, checkDeviceConnection shows a modal popup and returns only after
				// the user acts.
				if (!checkDeviceConnection()) {
					// No device: log a snapshot and the app error, close the busy screen, mark the
					// exit from the popup and restart the app. The empty list is returned.
					AuthorLogUtil.createAuthorErrorLogSnapshot(impl.getApplication(), "J2534 from service 31 ", e);
					AuthorLogUtil.storeApplicationError(impl.getApplication(), e, ApplicationState.APP_ERROR, Severity.MEDIUM, ApplicationStateSubtype.J2534_EXCEPTION);
					hmi.closeBusyScreen();
					impl.getBevProcedure().setExitFromPopup(true);
					impl.restartApp();
				} else {
					// The device is present, so reconnect and run the whole routine again,
					// including the session and security steps when secNeeded. The retry's result
					// becomes the response.
					connectComms();
					vehicleResponse = routineThirtyOne(moduleAddress, routineAddress, input, secNeeded, requestResults);
				}
			} else {
				// Any other comms failure closes the busy screen, shows the error popup and starts
				// the app, and returns the empty list.
				LOG.error("Routine Control fails with Vehicle Comms Exception");
				// Vehicle Comms Pop up
				hmi.closeBusyScreen();
				impl.showErrorPopup();
				impl.getBevProcedure().setExitFromPopup(true);
				impl.startApp();
			}
		}
		return vehicleResponse;

	}




	private List<VehicleMessage> handleCallingDspDomain(int moduleAddress, int routineAddress, List<Integer> input,
			boolean secNeeded, boolean requestResults) throws VehicleCommsException {

		// Eight header bytes plus one per input: two zero bytes, the two-byte module address,
		// 0x31, subfunction 0x03 when requestResults and 0x01 otherwise, the two-byte routine id,
		// then the inputs. For example, module 0x7E4, routine 0x0203, no results requested and
		// input [5] give 00 00 07 E4 31 01 02 03 05.
		ByteBuffer message = ByteBuffer.allocate(8 + input.size());

		message.put((byte) 0x0);
		message.put((byte) 0x00);
		message.put((byte) (moduleAddress >>> 8));
		message.put((byte) (moduleAddress));
		message.put((byte) 0x31);
		message.put((requestResults ? (byte) 0x03 : (byte) 0x01));
		message.put((byte) (routineAddress >>> 8));
		message.put((byte) (routineAddress));

		for (int addition : input) {
			// The byte cast keeps only the low 8 bits, so an input of 300 is sent as 0x2C.
			message.put((byte) addition);
		}

		List<VehicleMessage> messages = new ArrayList<>();
		messages.add(new VehicleMessage(networkType, message.array()));
		List<VehicleMessage> vehicleResponse = impl.sendDSPDomainCommsFilterPend(messages, 1, true, 222);
		// An empty reply gets exactly one resend. If that is also empty, the empty list is
		// returned.
		if (vehicleResponse.isEmpty()) {
			vehicleResponse = impl.sendDSPDomainCommsFilterPend(messages, 1, true, 222);
		}

		return vehicleResponse;

	}


	/**
	 * Looks up the ServiceProcessor once and reuses the cached instance after that.
	 */
	public ServiceProcessor getDspService() {
		if (dspService == null) {
			dspService = ServiceHelper.getService(ServiceProcessor.class);
		}
		return dspService;
	}


	/**
	 * Returns true at once when Common reports a VCI connection. Otherwise it shows a modal popup
	 * on the display thread through syncExec and returns whatever the listener left in
	 * isDeviceConnected.
	 */
	private boolean checkDeviceConnection() {
		LOG.error("Checking device connection");
		isDeviceConnected = false;
		if (Common.checkVciDeviceConnection()) {
			isDeviceConnected = true;
		} else {
			DisplayUtils.syncExec(new Runnable() {
				@Override
				public void run() {
					final String vciDevice = System.getProperty("selected.device.start");
					// Retry is offered only when the selected.device.start system property is set.
					final boolean enableRetryButton = vciDevice == null ? false : true;
					DeviceNotConnectedPopUp popup = new DeviceNotConnectedPopUp(enableRetryButton);
					popup.setListener(new DeviceNotConnectedPopUp.UserActionListener() {
						@Override
						public void onResult(DeviceNotConnectedPopUp.Result result) {
							// Retry disposes the popup and checks again. The nested call writes
							// the same isDeviceConnected field, so its outcome is what the outer
							// call returns.
							if (enableRetryButton && result == DeviceNotConnectedPopUp.Result.RETRY) {
								LOG.error("User selected retry");
								popup.dispose();
								checkDeviceConnection();
							} else if (result == DeviceNotConnectedPopUp.Result.CANCEL) {
								LOG.error("User selected Cancel");
								popup.dispose();
								isDeviceConnected = false;
							} else if (result == DeviceNotConnectedPopUp.Result.OPEN_DEVICE_EXPLORER) {
								LOG.error("User selected Open Device Explorer");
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


}
