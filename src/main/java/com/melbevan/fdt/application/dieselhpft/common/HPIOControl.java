package com.melbevan.fdt.application.dieselhpft.common;

import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.NegativeResponse;
import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.fdt.application.dieselhpft.DieselHpftImpl;
import com.melbevan.fdt.comms.DidController;
import com.melbevan.fdt.comms.ModuleController;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.comms.exceptions.NegativeResponsesException;
import com.melbevan.fdt.comms.exceptions.NoResponseException;
import com.melbevan.fdt.comms.types.SecurityLevel;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.tools.common.ApplicationUtil;
import com.melbevan.service.application.model.ApplicationState;
import com.melbevan.service.application.model.ApplicationStateSubtype;
import com.melbevan.service.application.model.Severity;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class that controls any IO controls.
 *
 */
public class HPIOControl {

	private static final transient Logger LOG = LoggerFactory.getLogger(HPIOControl.class);

	private DidController didController = null;
	private ModuleController moduleController = null;
	private DieselHpftImpl dieselHPFTImpl = null;
	/**
	 * This mask is passed on every return of control to the ECU.
	 */
	static final ByteCollection HP_FINAL_MASK = new ByteCollection(0);
	private int storedDID;
	private String programType;

	/**
	 * Constructor to reference the dieselHPFT application implementation
	 *
	 * @param dieslHpftImpl	reference to the dieselHPFT application implementation
	 */
	public HPIOControl(DieselHpftImpl dieslHpftImpl) {
		this.dieselHPFTImpl = dieslHpftImpl;
		// The module controller is resolved once here and stays null if that lookup fails.
		moduleController = getModuleController();
		programType = dieselHPFTImpl.getDieselProgram();
	}

	/**
	 * Performs all the IO Controls
	 *
	 */
	public boolean startIOControlSteps() {
		// The three tables must stay the same length and index-aligned: entry n of each gives the
		// DID, value and mask of one adjustment. Four steps of three entries use all twelve
		// entries.
		int[] didID = {0x3dc, 0x3dc, 0x308, 0x3dc, 0x3dc, 0x308, 0x3dc, 0x3dc, 0x308, 0x3dc, 0x3dc, 0x3dc};
		int[] value = {0x27, 0xd, 0x4, 0x32, 0xd, 0x6, 0x3e, 0xd, 0x7, 0x44, 0xd, 0x0};
		int[] key = {0x10, 0xac, 0xb0, 0xc8, 0xac, 0x40, 0x80, 0xac, 0xd0, 0x5c, 0xac, 0x00};

		boolean isControlled = false;

		boolean overRideSecurity = false;
		// When the manual.security property parses as true, IO control proceeds even if security
		// access fails. Access is still requested either way.
		if(Boolean.parseBoolean(System.getProperty("manual.security", "false"))) {
			overRideSecurity = true;
		}

		boolean securityEnabled = sendSecurityAccess();

		if(securityEnabled || overRideSecurity) {
			LOG.info("20 second delay before staring IO contorl.  Send secuirty now");


			dieselHPFTImpl.delaySecInterrupt(20);

			// Checked after the 20 second wait, so no adjustment is sent if the run ended during
			// it.
			if(!dieselHPFTImpl.isExitEarly()) {



				// isControlled stays true only if every adjustment sent succeeds.
				isControlled = shortTermAdjustment(0x308, 0x3, 0xe8);
				isControlled &= shortTermAdjustment(0x3dc, 0xd, 0xac);


				int rampUp=5;
				// Each step uses three consecutive entries of the tables above
				for(int i = 0; i < 4; i++) {
					if(!dieselHPFTImpl.isExitEarly()) {
						if((i > 1) && (programType.equals("p558"))) {
							rampUp=5;
						}
						// Per step the sequence is 8 s wait, first adjustment, rampUp seconds,
						// second adjustment, 7 s, third adjustment. A full run waits 20 + 4 * (8 +
						// 5 + 7) = 100 s.
						dieselHPFTImpl.delaySecInterrupt(8);
						isControlled &= shortTermAdjustment(didID[3*i], value[3*i], key[3*i]);
						LOG.info("step:  " + i + " rampUp time: " + rampUp);
						dieselHPFTImpl.delaySecInterrupt(rampUp);
						isControlled &= shortTermAdjustment(didID[3*i+1], value[3*i+1], key[3*i+1]);
						dieselHPFTImpl.delaySecInterrupt(7);
						isControlled &= shortTermAdjustment(didID[3*i+2], value[3*i+2], key[3*i+2]);
						if(i==3) {
							LOG.info("didID: " + didID[3*i+2] + " value:  " + value[3*i+2] + " key: " + key[3*i+2]);
						}
					}
				}
				// Control of both DIDs is returned after the loop even if it stopped early, but
				// not when the exit came during the initial 20 second wait.
				returnControlToECU(0x3dc);
				returnControlToECU(0x308);
			}
		}
		return isControlled;
 	}


	/**
	 * Controls the shortTermAdjustment values.
	 *
	 * @param didID			did ID
	 * @param value			value
	 * @param mask			mask value
	 *
	 * @return true if no exception was thrown for FdtCommsException, otherwise returns false.
	 */
	public boolean shortTermAdjustment(int didID, int value, int mask) {

		boolean returnVal = false;

		try {
			// Only the low byte of value and mask is sent, each as a single byte.
			ByteCollection hpftFinalMask = new ByteCollection((byte)(mask),1);
			ByteCollection hpftFinalValue = new ByteCollection((byte)(value),1);
			DidController controller = getDidController(didID);
			if (controller != null) {
				controller.shortTermAdjustment(hpftFinalValue, hpftFinalMask);
				returnVal = true;
			}
		} catch (FdtCommsException e) {
			// Communication failures are logged and reported as false. A missing controller also
			// gives false, and is logged by getDidController.
			LOG.error(e + ": FAILED shortTermAdjustment - ModifyPID ");
		}
		return returnVal;
	}


	/**
	 * Return control to ECU and used HP_FINAL_MASK as a parameter.
	 *
	 * @param didID	did ID
	 *
	 * @return true if no exception was thrown for FdtCommsException, otherwise returns false.
	 */
	public boolean returnControlToECU(int didID) {
		boolean returnVal = false;
		try {
			DidController controller = getDidController(didID);
			if (controller != null) {
				controller.returnControlToECU(HP_FINAL_MASK);
				returnVal = true;
			}
		} catch (FdtCommsException e) {
			LOG.error("FAILED returnControlToECU - Exit Command " + e );
		}
		return returnVal;
	}

	/**
	 * Sends security access and logs an exception if a failure if returned.
	 *
	 */
	public boolean sendSecurityAccess(){
		if (getModuleController() == null) {
			return false;
		}
		try {
			// Returns true only when a module controller exists and the request throws no
			// FdtCommsException.
			moduleController.requestSecurityAccess(SecurityLevel.LEVEL_3);
			return true;
		} catch (FdtCommsException e) {
			LOG.error("Security Request failed for module" + e);
			String securityExceptionMessage;
			if (e instanceof NegativeResponsesException) {
				List<NegativeResponse> negativeResponses = ((NegativeResponsesException) e).getNegativeResponses();
				ArrayList<String> nrcCodes = new ArrayList<String>();
				negativeResponses.forEach(
						negativeResponse -> {
							String rawData = negativeResponse.getRawData().toString();
							int lengthRawData = rawData.length();
							// The NRC is the two characters just before the last one of the raw
							// data string; from "…ABC" it takes "AB". A string shorter than three
							// characters throws StringIndexOutOfBoundsException.
							String nrcCode = rawData.substring(lengthRawData - 3, lengthRawData - 1);
							nrcCodes.add(nrcCode);
						});
				securityExceptionMessage = "Security NRC: " + String.join(",", nrcCodes);
			} else if (e instanceof NoResponseException) {
				securityExceptionMessage = "No positive or negative response were returned by the Security service.";
			} else {
				securityExceptionMessage = e.getMessage();
			}
			// The four most recent comms log messages for this application's process id are
			// appended to the message.
			String commsDataFromLog = ApplicationUtil.extractCommsLog(4, dieselHPFTImpl.getApplication().getProcUid());
			securityExceptionMessage =
					securityExceptionMessage
							+ "\r\nLast four Security Service Messages extracted from Comms Log:\r\n"
							+ commsDataFromLog
							+ "\r\n"
							+ "Security error for Diesel HPFT application";
			// A snapshot with the composed message and a stored error with the SECURITY subtype
			// are both recorded before returning false.
			AuthorLogUtil.createAuthorErrorLogSnapshot(dieselHPFTImpl.getApplication(), securityExceptionMessage, e);
			AuthorLogUtil.storeApplicationError(
					dieselHPFTImpl.getApplication(), e, ApplicationState.APP_ERROR, Severity.MEDIUM, ApplicationStateSubtype.SECURITY);
			return false;
		}
	}

	/**
	 * Get the DID controller.
	 *
	 * @param didID		did ID
	 *
	 * @return the DID Controller, if not null, otherwise log an error and return null.
	 */
	public DidController getDidController(int didID) {
		// Only one controller is cached, so alternating DIDs creates a new controller on each
		// switch. On failure the previous controller and storedDID are kept, and the next call
		// tries again.
		if(storedDID != didID) {
			if (getModuleController() == null) {
				return null;
			}
			try {
				didController = moduleController.createDidController(didID);
				storedDID = didID;
			} catch (FdtCommsException e) {
				LOG.error(e + ":Failed to create DidController for DID:" + didID);
				return null;
			}
		}
		return didController;
	}

	/**
	 * Gets the module controller. If null, then set it using the communications service module controller.
	 * 
	 * @return the module controller object, if not null. Otherwise return null.
	 */
	public ModuleController getModuleController() {
		if (moduleController == null) {
			try {
					// A failure is logged and null is returned, so callers must handle a null
					// module controller.
					moduleController = dieselHPFTImpl.getModuleController(dieselHPFTImpl.getModuleAddress());
			} catch (FdtCommsException e) {
				LOG.error("Failed to get modulecontroller", e);
			}
		}

		return moduleController;
	}		
}
