/*
 * Builds raw diagnostic requests as byte arrays and sends them over DSP domain comms. The requests
 * are read by DID (service 0x22), write by DID (0x2E), IO control (0x2F) and routine control
 * (0x31). Messages are tagged with the network given at construction. Write and IO control first
 * switch the diagnostic session and request security access. Routine control does this only when
 * asked. Connecting, disconnecting and the routine send are delegated to the programming
 * implementation, and tester present is started and stopped through the DspTesterPresent
 * singleton.
 */
package com.melbevan.fdt.application.hv.shunt.utils;

import com.melbevan.dsp.domain.application.services.DspTesterPresent;
import com.melbevan.dsp.domain.utilities.helpers.ServiceHelper;
import com.melbevan.dsp.domain.vehicle.comms.api.VehicleMessage;
import com.melbevan.dsp.domain.vehicle.comms.api.VehicleNetwork;
import com.melbevan.dsp.domain.vehicle.comms.exceptions.VehicleCommsException;
import com.melbevan.dsp.domain.vehicle.services.DiagSessionInput;
import com.melbevan.dsp.domain.vehicle.services.ServiceProcessor;
import com.melbevan.fdt.application.core.iocontrol.DSPServiceUtils;
import com.melbevan.fdt.application.core.iocontrol.SecurityRequest;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.DSPDomainComms;
import com.melbevan.fdt.application.hv.shunt.HVBatteryShuntProgrammingImpl;
import com.melbevan.otx.services.security.exception.SecurityServiceException;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NewCommsInteraction {

	private HVBatteryShuntProgrammingImpl impl;
	private static final Logger LOG = LoggerFactory.getLogger(NewCommsInteraction.class);
	private ServiceProcessor dspService;
	/**
	 * Every request message is tagged with this network, and connectComms, didReadTwentyTwo and
	 * didWrite2E also connect on it.
	 */
	private final VehicleNetwork networkTypeBECM;

	public NewCommsInteraction(HVBatteryShuntProgrammingImpl genImpl, VehicleNetwork vehicleNetwork) {
		impl = genImpl;
		this.networkTypeBECM = vehicleNetwork;
	}

	/**
	 * A setup failure is logged and rethrown.
	 */
	public void connectComms() throws VehicleCommsException {
		try {
			impl.setupDSP(networkTypeBECM);
		} catch (VehicleCommsException e) {
			LOG.error("fail to init DSP comms",e);
			throw e;
		}
	}

	public void disconnectComms() {
		try {
			LOG.info("Disconnect Comms");
			impl.disconnectDSP();
			// Runs only if disconnectDSP did not throw. A comms failure skips it and is only
			// logged.
			getDspService().stopAllProcess();
		} catch (VehicleCommsException e) {
			LOG.error("fail to disconnect DSP comms",e);
		}
	}

	public void securityTwentySeven(int nodeAddress) throws VehicleCommsException, SecurityServiceException {
		SecurityRequest securityRequest = new SecurityRequest();
		// The network is looked up from the node address through Common, not taken from the
		// constructor.
		VehicleNetwork networkType = DSPServiceUtils.getVehicleNetworkValue(Common.getModuleNetworkType(nodeAddress));
		try {
			securityRequest.requestSecurityAccess(nodeAddress, false, networkType, DiagSessionInput.Session.EXTENTED_SESSION, false);
		} catch (SecurityServiceException e) {
			LOG.error("Failed to request security access", e);
			throw e;
		}
	}

	public void testerPresent() {
		LOG.info("Start Tester Present");
		VehicleNetwork networkType = DSPServiceUtils
				.getVehicleNetworkValue(Common.getModuleNetworkType(2016));
		// Network lookup uses address 2016, while tester present is started for address 2015. The
		// method then pauses through sleepTime(1000) before returning.
		DspTesterPresent.getInstance(null).startTesterPresent(2015, networkType,
				2);
		impl.sleepTime(1000);
	}
	
	public void stopTesterPresent() {
		LOG.info("Stop Tester Present");
		DspTesterPresent.getInstance(null).stopAllTesterPresent();
		impl.sleepTime(1000);
	}
	
	public void diagSessionTen(int nodeAddress) {
		SecurityRequest securityRequest = new SecurityRequest();
		// Sets the default session and then the extended session, pausing with sleepTime(1000)
		// after each change. didWrite2E, ioControl and secured routine calls all run this before
		// security access.
		securityRequest.changeDiagnosticSession(nodeAddress, DiagSessionInput.Session.DEFAULT_SESSION);
		impl.sleepTime(1000);
		securityRequest.changeDiagnosticSession(nodeAddress, DiagSessionInput.Session.EXTENTED_SESSION);
		impl.sleepTime(1000);
	}
	
	public String didReadTwentyTwo(int moduleAddress, int didAddress, double performConversion, int returnSize) throws VehicleCommsException {
		DSPDomainComms dsp = new DSPDomainComms();
		dsp.connect(this.networkTypeBECM);
		double returnValue = 0.0;
		// Holds 7 bytes, filled exactly: the module address as four big-endian bytes, service 34
		// (0x22), then the DID high and low byte. For example, module 0x0700 and DID 0xDD01 give
		// 00 00 07 00 22 DD 01.
		ByteBuffer message = ByteBuffer.allocate(7);
		message.putInt(moduleAddress);
		message.put((byte)34);
		message.put((byte)(didAddress >>> 8));
		message.put((byte)didAddress);
		List<VehicleMessage> messages = new ArrayList<VehicleMessage>();
		messages.add(new VehicleMessage(this.networkTypeBECM, message.array()));
		List<VehicleMessage> vehicleResponse = dsp.sendDSPRequest(messages, 1, true, 200, false);
		for(VehicleMessage vMessage: vehicleResponse) {
			// With a factor of 1 or more, the last returnSize*3 characters of the response text
			// are stripped of spaces, read as hex and divided by the factor. For example, text
			// ending " 01 F4" with returnSize 2 gives "01F4" = 500, and a factor of 10 returns
			// "50.0". A factor below 1 returns the first response's raw text.
			if(performConversion >= 1) {
				String didValue = vMessage.getDataAsString().substring(vMessage.getDataAsString().length() - (returnSize * 3)).replace(" ", "");
				// The hex must fit a positive int, or Integer.decode throws NumberFormatException.
				int rawValue = Integer.decode("0x"+didValue);
				returnValue = rawValue / performConversion;
			} else {
				return vMessage.getDataAsString();
			}
		}
		// Each response overwrites returnValue, so the last one wins, and with no responses the
		// result is "0.0".
		return Double.toString(returnValue);
	}
	
	public void didWrite2E(int moduleAddress, int didAddress, String writeBytesString, int returnSize) throws VehicleCommsException, SecurityServiceException {
		LOG.info("set diag session, security and then write");
		DSPDomainComms dsp = new DSPDomainComms();
		diagSessionTen(moduleAddress);
		try {
			dsp.connect(this.networkTypeBECM);
			securityTwentySeven(moduleAddress);
			// writeBytesString must be hex byte tokens separated by single spaces, such as "0A
			// FF". Each token is parsed in base 16 and narrowed to a byte, and an empty token from
			// doubled spaces makes parseInt throw.
			List<String> bytes = Arrays.asList(writeBytesString.split(" "));
			// 7 = 4 address bytes + service 0x2E (46) + 2 DID bytes, then one byte per data byte,
			// so the buffer is filled exactly.
			ByteBuffer message = ByteBuffer.allocate(7 + bytes.size());
			message.putInt(moduleAddress);
			message.put((byte)46);
			message.put((byte) (didAddress >>> 8));
			message.put((byte) didAddress);
			for(String hexByte: bytes) {
				message.put((byte)Integer.parseInt(hexByte, 16));
			}
			LOG.info("writing 2E request {} bytes for {}",Arrays.toString(message.array()),writeBytesString);
			List<VehicleMessage> messages = new ArrayList<VehicleMessage>();
			messages.add(new VehicleMessage(this.networkTypeBECM, message.array()));
			// The response is discarded, so success is judged only by the absence of an exception.
			dsp.sendDSPRequest(messages, 1, false, 200, false);
		} catch (VehicleCommsException e) {
			LOG.error("DID Write fail ",e);
			throw e;
		}
	}
	
	public void ioControl(int didAddress, int controlValue) throws VehicleCommsException, SecurityServiceException {
		LOG.info("set diag session, security and then write");
		DSPDomainComms dsp = new DSPDomainComms();
		// The target is always address 2016, and connect is called without naming a network,
		// though the message is still tagged with networkTypeBECM.
		diagSessionTen(2016);
		try {
			dsp.connect();
			securityTwentySeven(2016);
			// Holds 9 bytes: 2016 as four bytes, service 47 (0x2F), the DID high and low byte,
			// control parameter 3, then the low byte of controlValue. For example, DID 0x4A10 and
			// value 1 give 00 00 07 E0 2F 4A 10 03 01.
			ByteBuffer message = ByteBuffer.allocate(9);
			message.putInt(2016);
			message.put((byte)47);
			LOG.info("bit shift right: " + Integer.toHexString(didAddress >>> 8));
			message.put((byte)(didAddress >>> 8));
			LOG.info("bit shift left: " + Integer.toHexString(didAddress));
			message.put((byte)didAddress);
			message.put((byte)3);
			message.put((byte)controlValue);
			List<VehicleMessage> messages = new ArrayList<VehicleMessage>();
			messages.add(new VehicleMessage(this.networkTypeBECM, message.array()));
			dsp.sendDSPRequest(messages, 1, false, 200, false);
		} catch (VehicleCommsException e) {
			LOG.error("Fail IO Control",e);
			throw e;
		}
	}
	
	public List<VehicleMessage> routineThirtyOne(int moduleAddress, int routineAddress, List<Integer> input, boolean secNeeded, boolean requestResults) throws VehicleCommsException, SecurityServiceException {
		checkIfSecurityIsNeeded(moduleAddress, secNeeded);
		// Unlike the other builders, the address is written as two zero bytes followed by its low
		// 16 bits. Next come service 49 (0x31), sub-function 3 when results are requested and
		// otherwise 1, the routine id high and low byte, and one byte per input, for 8 +
		// input.size() bytes in total.
		ByteBuffer message = ByteBuffer.allocate(8 + input.size());
		message.put((byte)0);
		message.put((byte)0);
		message.put((byte)(moduleAddress >>> 8));
		message.put((byte)moduleAddress);
		message.put((byte)49);
		message.put(requestResults ? (byte)3 : (byte)1);
		message.put((byte) (routineAddress >>> 8));
		message.put((byte)routineAddress);

		handleMessageInput(input, message);

		List<VehicleMessage> messages = new ArrayList<VehicleMessage>();
		messages.add(new VehicleMessage(this.networkTypeBECM, message.array()));
		List<VehicleMessage> vehicleResponse = impl.sendDSPDomainCommsFilterPend(messages, 1, true, 222);
		// Retry once when no response was received
		if (vehicleResponse.isEmpty()){
			vehicleResponse = impl.sendDSPDomainCommsFilterPend(messages, 1, true, 222);
		}

		// A second empty result is returned as it is, so callers must handle an empty list.
		return vehicleResponse;
	}

	private void checkIfSecurityIsNeeded(int moduleAddress, boolean secNeeded) throws VehicleCommsException, SecurityServiceException {
		if (secNeeded) {
			diagSessionTen(moduleAddress);
			securityTwentySeven(moduleAddress);
		}
	}

	private void handleMessageInput(List<Integer> input, ByteBuffer message) {
		for (Integer integer : input) {
			int addition = integer;
			// Each value is narrowed to its low byte, so 256 is sent as 0x00 and -1 as 0xFF, and a
			// null element fails on unboxing.
			message.put((byte)addition);
		}
	}
	
	public ServiceProcessor getDspService() {
		// Looked up through ServiceHelper on first use and cached in dspService for later calls.
		if (this.dspService == null) {
			this.dspService = ServiceHelper.getService(ServiceProcessor.class);
		}

		return this.dspService;
	}

}
