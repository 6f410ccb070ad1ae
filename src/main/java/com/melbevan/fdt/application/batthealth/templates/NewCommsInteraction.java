/*
 * Builds raw diagnostic frames for the battery health tool: DID read (0x22), DID write (0x2E), I/O
 * control (0x2F) and routine control (0x31). Each frame holds a four-byte target address, the
 * service byte and a big-endian two-byte identifier, and is sent through BattHealthImpl or a fresh
 * DSPDomainComms connection. Write, I/O control and secured routine calls first switch the session
 * from default to extended, then request security access. Routine control handles a J2534 failure
 * by checking the device, then either restarting the app or reconnecting and retrying once.
 */
package com.melbevan.fdt.application.batthealth.templates;

import com.melbevan.dsp.domain.application.services.DspTesterPresent;
import com.melbevan.dsp.domain.utilities.helpers.ServiceHelper;
import com.melbevan.dsp.domain.vehicle.comms.api.VehicleMessage;
import com.melbevan.dsp.domain.vehicle.comms.api.VehicleNetwork;
import com.melbevan.dsp.domain.vehicle.comms.exceptions.VehicleCommsException;
import com.melbevan.dsp.domain.vehicle.services.DiagSessionInput;
import com.melbevan.dsp.domain.vehicle.services.ServiceProcessor;
import com.melbevan.etis.runtime.vci.j2534.api.J2534Exception;
import com.melbevan.fdt.application.batthealth.BattHealthImpl;
import com.melbevan.fdt.application.core.iocontrol.SecurityRequest;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.DSPDomainComms;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.host.popups.DeviceNotConnectedPopUp;
import com.melbevan.otx.services.security.exception.SecurityServiceException;
import com.melbevan.service.application.model.ApplicationState;
import com.melbevan.service.application.model.ApplicationStateSubtype;
import com.melbevan.service.application.model.Severity;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NewCommsInteraction{
	private BattHealthImpl impl;
	
	private static final Logger LOG = LoggerFactory.getLogger(NewCommsInteraction.class);
	private ServiceProcessor serviceProcessor;
	private HmiInteraction hmi;
	/**
	 * Written by checkDeviceConnection and by its popup callback, then returned from that method.
	 */
	private boolean isDeviceConnected = false;
	/**
	 * True only during the one nested retry in routineThirtyOne, so a J2534 failure inside that
	 * retry is not retried again.
	 */
	private boolean routineRetrying = false;
	private final VehicleNetwork networkType;
	
	public NewCommsInteraction(BattHealthImpl genImpl, HmiInteraction hmi , VehicleNetwork vehicleNetwork) {
		this.impl = genImpl;
		this.hmi = hmi;
		this.networkType = vehicleNetwork;
	}
	
	/**
	 * A setup failure is only logged; the 100 ms pause runs only when setup succeeds.
	 */
	public void connectComms(){
		try {
			impl.setupDSP(networkType);
			impl.sleepTime(100);
		} catch (VehicleCommsException e) {
			LOG.error("fail to init DSP comms");
		}
	}
	
	public void disconnectComms(){
		try {
			LOG.info("Disconnect Comms");
			impl.disconnectDSP();
			getDspService().stopAllProcess();		
		} catch (VehicleCommsException e) {
			LOG.error("fail to disconnect DSP comms");
		}
	}
	
	/**
	 * SecurityServiceException is logged and swallowed; only VehicleCommsException reaches the
	 * caller.
	 */
	public void securityTwentySeven(int nodeAddress) throws VehicleCommsException{
		SecurityRequest securityRequest = new SecurityRequest();
		try {
			securityRequest.requestSecurityAccess(nodeAddress, false, networkType, DiagSessionInput.Session.EXTENTED_SESSION, false);
		} catch (SecurityServiceException e) {
			LOG.error("Failed to request security access",e);
		}
	}
	
	/**
	 * Starts tester present with the fixed arguments 2015 and 2, then waits one second.
	 */
	public void testerPresent(){
		LOG.info("Start Tester Present");
		DspTesterPresent.getInstance(null).startTesterPresent(2015, networkType, 2);
		impl.sleepTime(1000);
	}
	
	/**
	 * Switches to default then extended session with a one-second pause after each, so every
	 * caller waits at least two seconds here.
	 */
	public void diagSessionTen(int nodeAddress){
		SecurityRequest securityRequest = new SecurityRequest();
		securityRequest.changeDiagnosticSession(nodeAddress, DiagSessionInput.Session.DEFAULT_SESSION);
		impl.sleepTime(1000);
		securityRequest.changeDiagnosticSession(nodeAddress, DiagSessionInput.Session.EXTENTED_SESSION);
		impl.sleepTime(1000);
	}
	
	/**
	 * Example: module 0x7E0 and DID 0xDD01 give the frame 00 00 07 E0 22 DD 01. With
	 * performConversion 10 and returnSize 2, a response string ending " 01 F4" loses its last 6
	 * characters' spaces to give 01F4 = 500, and the method returns "50.0". Below 1, the first
	 * response's raw string is returned; with no response, "0.0".
	 */
	public String didReadTwentyTwo(int moduleAddress, int didAddress, double performConversion, int returnSize) 
			throws VehicleCommsException{
		double returnValue = 0;
		// Exactly 7 bytes, so array() holds the frame with no trailing padding.
		ByteBuffer message = ByteBuffer.allocate(7);
				
		message.putInt(moduleAddress);
		message.put((byte)0x22);
		message.put((byte)(didAddress >>> 8));
		message.put((byte) didAddress);
		
		List<VehicleMessage> messages = new ArrayList<>();
		messages.add(new VehicleMessage(networkType, message.array()));
		
		List<VehicleMessage> vehicleResponse = impl.sendDSPDomainCommsRequest(messages, 1, true, 200);
		
		for(VehicleMessage vMessage: vehicleResponse){
			if(performConversion >= 1){
				// Takes three characters per byte from the end, allowing for the space between hex
				// pairs.
				String didValue = vMessage.getDataAsString().substring(vMessage.getDataAsString().length()-(returnSize*3)).replace(" ", "");
				int rawValue = Integer.decode("0x"+didValue);
				returnValue = rawValue/performConversion;
			}else{
				
				return vMessage.getDataAsString();
			}

		}

		return Double.toString(returnValue);
		
	}
	
	/**
	 * Write bytes are shown as unpadded lowercase hex, e.g. {0x0A, 0xFF} becomes "a,ff,". The
	 * write runs only when the user confirms, and its read-back uses returnSize 16.
	 */
	public void didWriteSetup(int moduleAddress, int didAddress, String valueRead, byte[] writeBytes){
		StringBuilder sb = new StringBuilder();
		for(byte indivByte: writeBytes){
			sb.append(Integer.toHexString(indivByte & 0xFF)+ ",");
		}
		String[] promptMessage = new String[]{ "Value Read: "+valueRead, "Value to write: " +sb.toString(), "continue to write?" };
		if(hmi.openPopUpReturn(promptMessage)){
			String writtenValue = didWrite2E(moduleAddress, didAddress, writeBytes, 16);
			
			String[] writeMessage = new String[]{"Wrote: " + writtenValue};
			hmi.openPopUP(writeMessage);
		}else{
			String[] doneMessage = new String[]{"Done"};
			hmi.openPopUP(doneMessage);
		}
		
	}
	
	/**
	 * Returns the raw string of a DID read made after the write, or null if a
	 * VehicleCommsException occurs after diagSessionTen.
	 */
	public String didWrite2E(int moduleAddress, int didAddress, byte[] writeBytes, int returnSize){
		LOG.info("set diag session, security and then write");
		DSPDomainComms dsp = new DSPDomainComms();
		String returnValue = null;
		diagSessionTen(moduleAddress);
		
		try {
			dsp.connect();
			securityTwentySeven(moduleAddress);
			// Only the bytes written into the 24-byte buffer are sent. More than
			// 17 write bytes throw BufferOverflowException.
			ByteBuffer message = ByteBuffer.allocate(24);
					
			message.putInt(moduleAddress);
			message.put((byte)0x2E);
			LOG.info("bit shift right: " + Integer.toHexString(didAddress >>> 8));
			message.put((byte)(didAddress >>> 8));
			LOG.info("bit shift left: " + Integer.toHexString((didAddress)));
			message.put((byte) didAddress);
			for(byte indivByte: writeBytes){
				message.put(indivByte);
			}
			
			List<VehicleMessage> messages = new ArrayList<>();
			// Trims the unused tail of the buffer so only the filled bytes are sent.
			messages.add(new VehicleMessage(networkType, Arrays.copyOf(message.array(), message.position())));
			dsp.sendDSPRequest(messages, 1, false, 200, false);
			// Conversion 0 makes didReadTwentyTwo return the raw response string.
			returnValue = didReadTwentyTwo(moduleAddress, didAddress, 0, returnSize);
		} catch (VehicleCommsException e) {
			LOG.error("DID Write fail");
		}
		return returnValue;
	}
	
	/**
	 * Always targets address 2016; the frame is the address, 0x2F, the DID, 0x03 and one control
	 * byte. Only the low 8 bits of controlValue are sent, e.g. 0x1FF goes out as FF.
	 */
	public void ioControl(int didAddress, int controlValue){
		LOG.info("set diag session, security and then write");
		DSPDomainComms dsp = new DSPDomainComms();
		diagSessionTen(2016);
		try {
			dsp.connect();
			securityTwentySeven(2016);
			ByteBuffer message = ByteBuffer.allocate(9);

			message.putInt(2016);
			
			message.put((byte) 0x2F);
			LOG.info("bit shift right: " + Integer.toHexString(didAddress >>> 8));
			message.put((byte) (didAddress >>> 8));
			LOG.info("bit shift left: " + Integer.toHexString((didAddress)));
			message.put((byte) didAddress);
			
			message.put((byte) 0x03); // shortTerm
			
			message.put((byte) controlValue);

			List<VehicleMessage> messages = new ArrayList<>();
			messages.add(new VehicleMessage(networkType, message.array()));
			dsp.sendDSPRequest(messages, 1, false, 200, false);

		} catch (VehicleCommsException e) {
			LOG.error("Fail IO Control");
		}

	}
	
	/**
	 * Frame length is 8 plus the input count; only the low 16 bits of moduleAddress are used,
	 * after two zero bytes, and each input is cut to its low byte. Example: module 0x7E0, routine
	 * 0xFF00, input [1], requestResults false give 00 00 07 E0 31 01 FF 00 01. Returns an empty
	 * list when every path fails.
	 */
	public List<VehicleMessage> routineThirtyOne(int moduleAddress, int routineAddress, List<Integer> input, boolean secNeeded,
			boolean requestResults ) {
				List<VehicleMessage> vehicleResponse = new ArrayList<>();
		try {
			if(secNeeded){
				diagSessionTen(moduleAddress);
				securityTwentySeven(moduleAddress);	
			}
			ByteBuffer message = ByteBuffer.allocate(8+input.size());
			message.put((byte) 0x00);
			message.put((byte) 0x00);
			message.put((byte) (moduleAddress >>> 8));
			message.put((byte) moduleAddress);
			message.put((byte) 0x31);

			message.put(requestResults ? (byte) 0x03:(byte) 0x01); // sub function
			message.put((byte) (routineAddress >>> 8));
			message.put((byte) routineAddress);
			for(Integer integer: input){
				int addition = integer;
				message.put((byte) addition);
			}
			List<VehicleMessage> messages = new ArrayList<>();
			messages.add(new VehicleMessage(networkType, message.array()));
			 vehicleResponse = impl.sendDSPDomainCommsFilterPend(messages, 1, true, 222);
			 // An empty reply gets one more attempt with the same frame.
			 if(vehicleResponse.isEmpty()){
				 vehicleResponse = impl.sendDSPDomainCommsFilterPend(messages, 1, true, 222);
			 }
		} catch (VehicleCommsException e) {
			LOG.error("Fail Routine Control");
			if(e.getCause() != null && e.getCause() instanceof J2534Exception){
				LOG.error("Routine Control fails with J2534 Exception");
			// With no device, the app is restarted. With the device present, comms are reconnected
			// and the whole call is repeated once.
			if(!checkDeviceConnection()){
				AuthorLogUtil.createAuthorErrorLogSnapshot(impl.getApplication(), "J2534 from service 31 ", e);
				AuthorLogUtil.storeApplicationError(impl.getApplication(), e, ApplicationState.APP_ERROR, Severity.MEDIUM, ApplicationStateSubtype.J2534_EXCEPTION);
				hmi.closeBusyScreen();
				impl.getBevProcedure().setExitFromPopup(true);
				impl.restartApp();
			}else if(!routineRetrying){
				connectComms();
				routineRetrying = true;
				try {
					// The retry's result replaces the empty list; the finally clears the flag even
					// if the retry throws.
					vehicleResponse = routineThirtyOne(moduleAddress, routineAddress, input, secNeeded, requestResults);	
				} finally {
					routineRetrying = false;
				}
			}
		}
			else{
			// Any other comms failure shows an error popup and restarts the app flow, and the
			// empty list is returned.
			LOG.error("Routine Control fails with Vehicle Comms Exception");
			hmi.closeBusyScreen();
			impl.showErrorPopup();
			impl.getBevProcedure().setExitFromPopup(true);
			impl.startApp();
		}
		}
		return vehicleResponse;
	}
	
	/**
	 * Looks up the processor once and caches it in the field for later calls.
	 */
	public ServiceProcessor getDspService() {
		if (serviceProcessor == null) {
			serviceProcessor = ServiceHelper.getService(ServiceProcessor.class);
		}
		return serviceProcessor;
	}
	
	/**
	 * Returns true at once if the VCI device is connected. Otherwise a modal popup runs through
	 * syncExec; Retry is offered only when the system property selected.device.start is set, and
	 * choosing it reruns this check, whose result lands in the shared field. Cancel and Open
	 * Device Explorer leave the field false, and it is returned as it stands when syncExec
	 * returns.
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
					String vciDevice = System.getProperty("selected.device.start");
					final boolean enableRetryButton = vciDevice != null;
					final DeviceNotConnectedPopUp popup = new DeviceNotConnectedPopUp(enableRetryButton);
					popup.setListener(new DeviceNotConnectedPopUp.UserActionListener() {
						@Override
						public void onResult(DeviceNotConnectedPopUp.Result result) {
							if (enableRetryButton && result == DeviceNotConnectedPopUp.Result.RETRY) {
								LOG.error("User selected retry");
								popup.dispose();
								checkDeviceConnection();
							} else if (result == DeviceNotConnectedPopUp.Result.CANCEL) {
								LOG.error("User selected Cancel");
								popup.dispose();
								isDeviceConnected = false;
							}else if (result == DeviceNotConnectedPopUp.Result.OPEN_DEVICE_EXPLORER) {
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
