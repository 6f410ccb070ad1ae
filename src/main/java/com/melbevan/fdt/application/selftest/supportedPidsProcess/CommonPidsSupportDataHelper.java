/*
 * Decides, for each data identifier in a fault snapshot, whether the vehicle module supports it,
 * and for some identifiers replaces the shown value with one computed from other snapshot entries.
 * Two JSON resources are loaded lazily from the classpath: pidssupport.json maps signals to bit
 * positions and flag variables, and allpids.json lists identifiers with bit ranges and a supported
 * flag. checkUnsupportedPids consults the allpids list first, then checkSupportedPids dispatches
 * on the identifier's hex string to bit tests of the payload or to live reads through the
 * self-test's retrieve service. Probe results are kept in instance flags and computed once per
 * helper, so parseJsonData and readAllsupportedPids should run before any checks.
 */
package com.melbevan.fdt.application.selftest.supportedPidsProcess;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.dsp.domain.application.services.ServiceProcessorImpl;
import com.melbevan.dsp.domain.vehicle.comms.api.VehicleNetwork;
import com.melbevan.dsp.domain.vehicle.comms.exceptions.VehicleCommsException;
import com.melbevan.dsp.domain.vehicle.module.data.DSPReadPIDData;
import com.melbevan.dsp.domain.vehicle.module.data.DSPSnapShotDIDInfo;
import com.melbevan.dsp.domain.vehicle.services.ReadMultiplePIDsInput;
import com.melbevan.dsp.domain.vehicle.services.ServiceProcessor;
import com.melbevan.fdt.application.selftest.SelfTestImpl;
import com.melbevan.fdt.hmi.selftest.common.DID;
import com.melbevan.fdt.hmi.selftest.common.DTCInfo;
import com.melbevan.fdt.hmi.selftest.common.SnapShotDID;
import com.melbevan.service.vehicle.topology.node.SpecificationCategory;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommonPidsSupportDataHelper {

	private static final Logger LOG = LoggerFactory.getLogger(CommonPidsSupportDataHelper.class);

	/**
	 * Contents of pidssupport.json; stays null until parseJsonData succeeds, and
	 * checkSupportedPids only logs an exception while it is null.
	 */
	private CommonPidsSupportData commonpidsSupportData;
	private final ServiceProcessorImpl serviceProcessorImpl;
	/**
	 * Set the first time suppFuelSystemPIDsDataByteB finds the service map usable, so its live
	 * reads run at most once per helper even if they fail.
	 */
	private boolean isChecked = false;
	/**
	 * Set after the first checkpid4Fsupported call whatever its outcome, so the live read of
	 * 0xF44F is never repeated and a failed first read leaves bPID4FSupported false.
	 */
	private boolean isPid4FChecked = false;
	private boolean bFuelTrimDataByteBSupported = false;
	private boolean bPID13Supported = false;
	private boolean bPID4FSupported = false;
	private boolean bBank2 = false;
	/**
	 * Compared case-insensitively with Integer.toHexString output, which is lower case without
	 * leading zeros.
	 */
	public static final String PID_FF = "F4FF";
	public static final String PID_1D = "F41D";
	public static final String PID_6F = "F46F";
	/**
	 * Shift amounts that move one byte of a four-byte value down to the lowest byte.
	 */
	public static final int BITS_8 = 8;
	public static final int BITS_16 = 16;
	public static final int BITS_24 = 24;
	/**
	 * Values of a config entry's variable that route setSupportedFlagStatus away from the plain
	 * bit test.
	 */
	public static final String PID_13_SUPPORTED = "PID13_Supported";
	public static final String PID_50_SUPPORTED = "PID50_Supported";
	public static final String FUELTRIM_B_SUPPORTED = "FuelTrimBSupported";
	public static final String BANK2 = "bBank2";
	
	/**
	 * Used with BITS_24 to take the first of four payload bytes.
	 */
	private static final String SHIFT_VALUE_FOR_A = "FF000000";
	private final SelfTestImpl stImpl;
	/**
	 * Variable names handled only by suppF4A7andF4A8.
	 */
	public static final String F4A7_A8_VAR1 = "isNoxSupSupported";
	public static final String F4A7_A8_VAR2 = "isNoxSensorSupported";
	public static final String F4A7_A8_VAR3 = "isNoxSensorSupportedNeg";
	/**
	 * Contents of allpids.json; after readAllsupportedPids it is non-null even if parsing failed.
	 */
	private SupportedPids allSupportedPids;

	public CommonPidsSupportDataHelper(SelfTestImpl selftestImpl) {
		this.stImpl = selftestImpl;
		// Supplies the fuel-trim map that suppFuelSystemPIDsDataByteB reads.
		serviceProcessorImpl = ServiceProcessorImpl.getSingleton(null);
	}

	public void parseJsonData() {
		try {
			// Loads only once; on failure the field stays null, so a later call tries again.
			if (commonpidsSupportData == null) {
				ClassLoader classLoader = CommonPidsSupportDataHelper.class.getClassLoader();
				InputStream inputStream = classLoader.getResourceAsStream("pidssupport/pidssupport.json");
				commonpidsSupportData = new ObjectMapper().readValue(inputStream, CommonPidsSupportData.class);
			}
		} catch (RuntimeException | IOException e) {
			LOG.error("Unable to deserialize object from ", e);
		}
	}

	public void checkSupportedPids(byte[] snapData, String rawValDid, String signalName,
			List<DSPSnapShotDIDInfo> dspSnapShotDIDInfo, DID did, int moduleAddr) {
		try {
			// Runs every config group in turn, so a later group can overwrite the flag a previous
			// group set; an exception stops the loop and is logged.
			for (AllPids allPids : commonpidsSupportData.getAllpids()) {
				checkPidstatus(rawValDid, snapData, dspSnapShotDIDInfo, allPids, signalName, did, moduleAddr);
			}
		} catch (RuntimeException e) {
			LOG.error("Exception is ", e);
		}
	}

	private void checkAllSignalStatus(byte[] snapData, String signalName, AllPids allPids, DID did, int moduleAddr,
			List<DSPSnapShotDIDInfo> dspSnapShotDIDInfo, String rawValDid) {
		// Every entry whose signal matches is applied, so where several match, the last one to set
		// the flag decides.
		for (Pidconfig pidconfig : allPids.getPidconfig()) {
			if (pidconfig.getSignal().equals(signalName)) {
				setSupportedFlagStatus(snapData, did, pidconfig, moduleAddr, dspSnapShotDIDInfo, rawValDid);
			}
		}
	}

	private void setSupportedFlagStatus(byte[] snapData, DID did, Pidconfig pidconfig, int moduleAddr,
			List<DSPSnapShotDIDInfo> dspSnapShotDIDInfo, String rawValDid) {
		// A String switch, so a null variable throws NullPointerException, which
		// checkSupportedPids logs.
		switch (pidconfig.getVariable()) {
		case PID_13_SUPPORTED:
			// bPID13Supported only becomes true after the one-time live read of 0xF413 returns
			// data.
			if (!isbPID13Supported()) {
				did.setSupported(false);
			} else {
				checkpid4Fsupported(moduleAddr, dspSnapShotDIDInfo, did, rawValDid);

			}
			break;
		case FUELTRIM_B_SUPPORTED:
			checkFuelTrimBSupported(snapData, did, pidconfig, dspSnapShotDIDInfo);
			break;
		case PID_50_SUPPORTED:
			// Marked supported before the live read, so a failed read of 0xF450 still leaves the
			// DID supported, keeping its original value.
			did.setSupported(true);
			checkpid50Supported(dspSnapShotDIDInfo, moduleAddr, did);
			break;
		case BANK2:
			// This branch only clears the flag; when bBank2 is true the DID keeps whatever flag it
			// had.
			if (!isbBank2()) {
				did.setSupported(false);
			}
			break;
		default:
			boolean supported = extractData(snapData, pidconfig.getBits());
			did.setSupported(supported);
			break;
		}
	}

	private void checkFuelTrimBSupported(byte[] snapData, DID did, Pidconfig pidconfig,
			List<DSPSnapShotDIDInfo> dspSnapShotDIDInfo) {
		boolean isTwoByteValue = false;
		// Only the first snapshot entry with id F41D is examined; without one the plain bit test
		// below decides.
		for (DSPSnapShotDIDInfo dSPSnapShotDIDInfo : dspSnapShotDIDInfo) {
			if (Integer.toHexString(dSPSnapShotDIDInfo.getDIDId()).equalsIgnoreCase(PID_1D)) {
				byte[] tempSnapData = dSPSnapShotDIDInfo.getRawData();
				isTwoByteValue = checkF41D(tempSnapData);
				break;
			}
		}
		// When F41D's first byte has a set upper nibble the shared fuel-trim flag can only clear
		// support; otherwise the payload bit at the configured position decides.
		if (isTwoByteValue) {
			if (!isbFuelTrimDataByteBSupported()) {
				did.setSupported(false);
			}
		} else {
			boolean supported = extractData(snapData, pidconfig.getBits());
			did.setSupported(supported);
		}
	}

	public boolean checkF41D(byte[] tempSnapData) {
		// Tests only the upper nibble of the first byte: 0x12 gives true, 0x0F gives false, and
		// null or empty data gives false.
		if (tempSnapData != null && tempSnapData.length > 0) {
			int value = tempSnapData[0] & 0xFF;
			if ((value & 0xF0) != 0) {
				return true;
			}
		}
		return false;
	}

	private void checkPidstatus(String rawValDid, byte[] snapData, List<DSPSnapShotDIDInfo> dspSnapShotDIDInfo,
			AllPids allPids, String signalName, DID did, int moduleAddr) {

		// Runs before every dispatch, but does its live reads only on the first call that finds a
		// usable map.
		suppFuelSystemPIDsDataByteB(dspSnapShotDIDInfo, moduleAddr);

		// rawValDid is produced by Integer.toHexString, so it is lower case; equalsIgnoreCase lets
		// these upper-case literals match.
		if ((rawValDid.equalsIgnoreCase("F46B") || rawValDid.equalsIgnoreCase(PID_6F))) {
			suppF46Band6Fpid(snapData, allPids, signalName, rawValDid, did);
		} else if ((rawValDid.equalsIgnoreCase("F444"))) {
			did.setSupported(true);
			checkpid4Fsupported(moduleAddr, dspSnapShotDIDInfo, did, rawValDid);
		} else if ((rawValDid.equalsIgnoreCase("F4A7")) || (rawValDid.equalsIgnoreCase("F4A8"))) {
			suppF4A7andF4A8(snapData, allPids, signalName, did);
		} else {
			checkAllSignalStatus(snapData, signalName, allPids, did, moduleAddr, dspSnapShotDIDInfo, rawValDid);
		}

	}

	private void suppF4A7andF4A8(byte[] snapData, AllPids allPids, String signalName, DID did) {
		for (Pidconfig pidconfig : allPids.getPidconfig()) {
			if (pidconfig.getSignal().equals(signalName)) {

				// Each branch first marks the DID unsupported, then sets it supported only if the
				// bit four positions below the configured one is set.
				switch (pidconfig.getVariable()) {
				case F4A7_A8_VAR1:
					did.setSupported(false);
					checkSupportF4A7andF4A8(pidconfig, snapData, did);
					break;
				case F4A7_A8_VAR2:
				case F4A7_A8_VAR3:
					did.setSupported(false);
					// VAR2 needs the configured bit set and VAR3 needs it clear before the lower
					// bit is tested; with bits "12", VAR2 needs bit 12 set and then bit 8 set.
					boolean extracted = extractData(snapData, pidconfig.getBits());
					if (((pidconfig.getVariable().equals(F4A7_A8_VAR2)) && extracted)
							|| ((pidconfig.getVariable().equals(F4A7_A8_VAR3)) && !extracted)) {
						checkSupportF4A7andF4A8(pidconfig, snapData, did);
					}
					break;
				default:
					break;
				}
			}
		}
	}

	private void checkSupportF4A7andF4A8(Pidconfig pidconfig, byte[] snapData, DID did) {
		// A non-numeric bits value throws NumberFormatException, which checkSupportedPids logs.
		String data = String.valueOf(Integer.parseInt(pidconfig.getBits()) - 4);
		if (extractData(snapData, data)) {
			did.setSupported(true);
		}
	}

	private void suppF46Band6Fpid(byte[] snapData, AllPids allPids, String signalName, String rawValDid, DID did) {
		for (Pidconfig pidconfig : allPids.getPidconfig()) {
			if (pidconfig.getSignal().equals(signalName)) {
				String data = "";
				// Only clears support: the DID is unsupported when the configured bit and a second
				// bit are both clear, the second being 2 positions higher for F46F and 4 for F46B;
				// with bits "0" and F46B, bits 0 and 4 are tested.
				if (!extractData(snapData, pidconfig.getBits())) {

					if (rawValDid.equalsIgnoreCase(PID_6F)) {
						data = String.valueOf(Integer.parseInt(pidconfig.getBits()) + 2);
					} else {
						data = String.valueOf(Integer.parseInt(pidconfig.getBits()) + 4);
					}
					if (!extractData(snapData, data)) {
						did.setSupported(false);
					}

				}
			}
		}
	}

	private void suppFuelSystemPIDsDataByteB(List<DSPSnapShotDIDInfo> dspSnapShotDIDInfo, int moduleAddr) {
		Map<String, Integer> fuelTrimDatabyteBpidData = serviceProcessorImpl.getFuelTrimDatabyteBpidData();
		// isChecked is set before the reads, so a failed read is not retried on later snapshots.
		if (!(fuelTrimDatabyteBpidData.isEmpty()) && (!isChecked) && (fuelTrimDatabyteBpidData.containsKey("PID_00"))) {
			isChecked = true;

			// A response to 0xF413 takes the PID13 route: fuel-trim byte B is treated as
			// unsupported and only the bank-2 read follows.
			if (getDIDValue(moduleAddr, 0xF413)) {
				bPID13Supported = true;
				bFuelTrimDataByteBSupported = false;
				checkbBank2(moduleAddr);
			} else {

				processFuelTrimDataByteB(dspSnapShotDIDInfo, moduleAddr, fuelTrimDatabyteBpidData);
			}
		}
	}

	private void processFuelTrimDataByteB(List<DSPSnapShotDIDInfo> dspSnapShotDIDInfo, int moduleAddr,
			Map<String, Integer> fuelTrimDatabyteBpidData) {
		// With no response to 0xF41D byte B is unsupported; with a response the decision waits on
		// a responder count, and if the map lacks that count no flag changes and bank 2 is not
		// probed.
		if (!getDIDValue(moduleAddr, 0xF41D)) {
			bFuelTrimDataByteBSupported = false;
			checkbBank2(moduleAddr);
		} else {
			if (fuelTrimDatabyteBpidData.containsKey("PID_1D_NumofECUsRES")) {
				getNumofECUsResponded(moduleAddr, fuelTrimDatabyteBpidData, dspSnapShotDIDInfo);
			}
		}
	}

	private void getNumofECUsResponded(int moduleAddr, Map<String, Integer> fuelTrimDatabyteBpidData,
			List<DSPSnapShotDIDInfo> dspSnapShotinfo) {
		// Present because processFuelTrimDataByteB checks the key; the unboxing would throw on a
		// missing key.
		int iNumECUsRespondedtoPid1D = fuelTrimDatabyteBpidData.get("PID_1D_NumofECUsRES");
		byte[] valueFF = null;

		// No break, so the last F4FF entry in the list is used.
		for (DSPSnapShotDIDInfo dSPSnapShotDIDInfo : dspSnapShotinfo) {
			if (Integer.toHexString(dSPSnapShotDIDInfo.getDIDId()).equalsIgnoreCase(PID_FF)) {
				valueFF = dSPSnapShotDIDInfo.getRawData();
			}
		}

		if (iNumECUsRespondedtoPid1D == 1) {
			checkFuelTrimBSupported(moduleAddr, dspSnapShotinfo, valueFF);
		} else {
			int data = fuelTrimDatabyteBpidData.get("PID_1D");
			// BigInteger.toByteArray gives the shortest two's-complement form, so 0x1D becomes
			// {0x1D} but 200 becomes {0x00, 0xC8}; FF data must match that exact length to compare
			// equal.
			byte[] value1D = bigIntToByteArray(data);

			if ((valueFF != null) && (Arrays.equals(value1D, valueFF))) {
				bFuelTrimDataByteBSupported = true;
				checkbBank2(moduleAddr);
			}
		}

	}

	private void checkFuelTrimBSupported(int moduleAddr, List<DSPSnapShotDIDInfo> dspSnapShotinfo, byte[] valueFF) {
		// Stops at the first F41D entry whose raw bytes equal FF's; a null FF value never matches.
		for (DSPSnapShotDIDInfo dSPSnapShotDIDInfo : dspSnapShotinfo) {
			if (Integer.toHexString(dSPSnapShotDIDInfo.getDIDId()).equalsIgnoreCase(PID_1D)) {
				byte[] value1D = dSPSnapShotDIDInfo.getRawData();
				if ((valueFF != null) && (Arrays.equals(value1D, valueFF))) {
					bFuelTrimDataByteBSupported = true;
					checkbBank2(moduleAddr);
					break;
				}
			}
		}
	}

	// Tests the single bit at position "bits" of the payload.
	private boolean extractData(byte[] payload, String bits) {
		// BigInteger reads the payload as big-endian two's complement, so bit 0 is the lowest bit
		// of the last byte. For {0x80, 0x01}, bits "0" and "15" are true and "1" is false.
		// Positions above the payload width read the sign extension, so they are true when the
		// first byte's top bit is set; an empty payload throws NumberFormatException.
		BigInteger data = new BigInteger(payload);
		BigInteger mask = BigInteger.ZERO;

		int lsb = Integer.parseInt(bits);

		mask = mask.shiftLeft(1);
		mask = mask.or(BigInteger.ONE);
		mask = mask.shiftLeft(lsb);

		data = data.and(mask);
		data = data.shiftRight(lsb);

		return data.intValue() == 0 ? false : true;
	}

	public boolean getDIDValue(int moduleAddr, int didID) {
		boolean response = false;
		// The read goes through the self-test's retrieve service, not the singleton held in
		// serviceProcessorImpl.
		ServiceProcessor serviceProcessor = stImpl.getRetrieveService();
		try {
			ReadMultiplePIDsInput readMultiplePIDsInput = new ReadMultiplePIDsInput(false);
			readMultiplePIDsInput.addReadPIDInputData(VehicleNetwork.HS, SpecificationCategory.GGDS, moduleAddr,
					didID);
			serviceProcessor.readPIDByIdentifier(readMultiplePIDsInput);
			List<DSPReadPIDData> readPIDData = serviceProcessor.getReadPIDData();
			// True when any returned record for this identifier carries a unit value; a comms
			// exception is logged and reads as false.
			for (DSPReadPIDData readPID : readPIDData) {
				if (readPID.getUnitValue() != null && readPID.getPIDAddress() == didID) {
					response = true;
				}
			}
		} catch (VehicleCommsException e) {
			LOG.error("get DID value failed", e);
		}
		return response;
	}

	private void checkbBank2(int moduleAddr) {
		// Only ever sets the flag; nothing in this class resets it to false.
		if (getDIDValue(moduleAddr, 0xF424)) {
			bBank2 = true;
		}
	}

	private byte[] bigIntToByteArray(int num) {
		BigInteger bigInt = BigInteger.valueOf(num);
		return bigInt.toByteArray();
	}

	public boolean isbFuelTrimDataByteBSupported() {
		return bFuelTrimDataByteBSupported;
	}

	public boolean isbPID13Supported() {
		return bPID13Supported;
	}

	public boolean isbBank2() {
		return bBank2;
	}

	private void checkpid50Supported(List<DSPSnapShotDIDInfo> dspSnapShotDIDInfo, int moduleAddr, DID did) {
		byte[] piddata = null;
		// The value is computed only when the live read succeeds and a 0xF450 snapshot entry
		// exists; otherwise the DID's original value is untouched.
		if (getDIDValue(moduleAddr, 0xF450)) {
			for (DSPSnapShotDIDInfo dSPSnapShotDIDInfo : dspSnapShotDIDInfo) {
				if (dSPSnapShotDIDInfo.getDIDId() == 0xF450) {
					piddata = dSPSnapShotDIDInfo.getRawData();
				}
			}
			if (piddata != null) {
				// Payload {0x0A, 0x00, 0x00, 0x00} masks to 0x0A000000, shifts to 0x0A and yields
				// "0A", so A is 10; a set top bit still gives a positive byte, as 0xC8 yields "00
				// C8", which is 200.
				int ipidDataA = getDataFormatted(extractpidData(piddata, SHIFT_VALUE_FOR_A, BITS_24));
				double pidValue = calcPidvalueforpid50(ipidDataA, dspSnapShotDIDInfo);
				String didVal = String.format("%.2f", pidValue);
				did.setOriginalValue(didVal);
			}
		}
	}

	private double calcPidvalueforpid50(int ipidDataA, List<DSPSnapShotDIDInfo> dspSnapShotDIDInfo) {
		byte[] pid10data = null;
		double convValue = 0;

		for (DSPSnapShotDIDInfo dSPSnapShotDIDInfo : dspSnapShotDIDInfo) {
			if (dSPSnapShotDIDInfo.getDIDId() == 0xF410) {
				pid10data = dSPSnapShotDIDInfo.getRawData();
			}
		}
		if (pid10data != null) {
			int value = getDataFormatted(getDataAsString(pid10data));
			// The whole F410 payload is read as one hex number; F410 {0x01, 0x00} is 256, and with
			// A = 10 gives 25600 / 65535, formatted as "0.39". Without an F410 entry the result is
			// 0.
			convValue = ((double) (value * ipidDataA)) * 10 / 65535;
		}

		return convValue;
	}

	public int getDataFormatted(String value) {

		// Parses the spaced hex from getDataAsString as one number: "01 2C" gives 300. The %02d
		// round trip leaves the value unchanged, an empty string gives 0, and more than 31 bits of
		// value throws NumberFormatException.
		String dataString = value.replace(" ", "");
		if (!"".equals(dataString)) {
			return Integer.parseInt(String.format("%02d", Integer.parseInt(dataString, 16)));
		} else {
			return 0;
		}

	}

	private String extractpidData(byte[] payload, String hexString, int bit) {
		// The mask is positive, so the result is non-negative and its hex string may start with a
		// 00 byte.
		BigInteger data = new BigInteger(payload);
		BigInteger mask = new BigInteger(hexString, 16);
		data = data.and(mask);
		data = data.shiftRight(bit);

		return getDataAsString(data.toByteArray());
	}

	public String getDataAsString(byte[] data) {
		String dataAsString = null;
		if (data != null) {
			StringBuilder sb = new StringBuilder();
			for (byte b : data) {
				// Two hex digits per byte with a space between: {0x0A, 0xFF} becomes "0A FF";
				// empty input gives "" and null gives null.
				sb.append(String.format("%02x ", b & 0xff));
			}
			dataAsString = sb.toString().toUpperCase(Locale.ENGLISH).trim();
		}
		return dataAsString;
	}

	private void checkpid4Fsupported(int moduleAddr, List<DSPSnapShotDIDInfo> dspSnapShotinfo, DID did,
			String rawValDid) {
		int didId;
		// The live read is attempted only while isPid4FChecked is false.
		if ((!isPid4FChecked) && (getDIDValue(moduleAddr, 0xF44F))) {
			bPID4FSupported = true;
		}
		isPid4FChecked = true;
		if (bPID4FSupported) {

			byte[] piddata = null;
			// No break, so the last 0xF44F snapshot entry is used.
			for (DSPSnapShotDIDInfo dSPSnapShotDIDInfo : dspSnapShotinfo) {
				if (dSPSnapShotDIDInfo.getDIDId() == 0xF44F) {
					piddata = dSPSnapShotDIDInfo.getRawData();
				}
			}

			// "f444" parses to 0xF444; this id selects the DID's own snapshot entry in the
			// calculations below.
			didId = Integer.parseInt(rawValDid, 16);
			if (piddata != null) {
				double pidValue;
				if (rawValDid.equalsIgnoreCase("F444")) {
					int ipidDataA = getDataFormatted(extractpidData(piddata, SHIFT_VALUE_FOR_A, BITS_24));
					pidValue = calcPidvalueforpid4FDataA(ipidDataA, dspSnapShotinfo, didId);
				} else {
					pidValue = checkPidStatusfor4F(dspSnapShotinfo, did, piddata, didId);
				}
				String didVal = String.format("%.3f", pidValue);
				did.setOriginalValue(didVal);
			}
		}
	}

	private double checkPidStatusfor4F(List<DSPSnapShotDIDInfo> dspSnapShotinfo, DID did, byte[] piddata, int didId) {
		double pidValue;
		// The unit chooses the F44F byte: "V" takes the second byte, "mA" the third, and anything
		// else the first; a null unit throws NullPointerException.
		if (did.getUnit().equalsIgnoreCase("V")) {
			int ipidDataB = getDataFormatted(extractpidData(piddata, "00FF0000", BITS_16));
			pidValue = calcPidvalueforpid4FDataB(ipidDataB, dspSnapShotinfo, didId);
		} else if (did.getUnit().equalsIgnoreCase("mA")) {
			int ipidDataC = getDataFormatted(extractpidData(piddata, "0000FF00", BITS_8));
			pidValue = calcPidvalueforpid4FDataC(ipidDataC, dspSnapShotinfo, didId);
		} else {
			int ipidDataD = getDataFormatted(extractpidData(piddata, SHIFT_VALUE_FOR_A, BITS_24));
			pidValue = calcPidvalueforpid4FDataA(ipidDataD, dspSnapShotinfo, didId);
		}
		return pidValue;
	}

	private byte[] extractData(byte[] payload, int msb, int lsb) {
		BigInteger data = new BigInteger(payload);
		BigInteger mask = BigInteger.ZERO;

		// Bits lsb through msb inclusive: for {0x12, 0x34, 0x56, 0x78}, msb 15 and lsb 0 give
		// 0x5678, and msb 31 and lsb 16 give 0x1234.
		int length = msb - lsb + 1;

		for (int i = 0; i < length; ++i) {
			mask = mask.shiftLeft(1);
			mask = mask.or(BigInteger.ONE);
		}

		mask = mask.shiftLeft(lsb);

		data = data.and(mask);
		data = data.shiftRight(lsb);

		return data.toByteArray();
	}

	private double calcPidvalueforpid4FDataB(int ipidData, List<DSPSnapShotDIDInfo> dspSnapShotDIDInfo, int didId) {
		byte[] pidData = null;
		double convValue = 0;

		for (DSPSnapShotDIDInfo dSPSnapShotDIDInfo : dspSnapShotDIDInfo) {
			if (dSPSnapShotDIDInfo.getDIDId() == didId) {
				pidData = dSPSnapShotDIDInfo.getRawData();
			}
		}
		if (pidData != null) {
			int formattedValue = getDataFormatted(getDataAsString(extractData(pidData, BITS_16 - 1, 0)));
			// Low 16 bits times byte B over 65535: 0x8000 with B = 2 gives about 1.000. A missing
			// snapshot entry gives 0.
			convValue = (double) (formattedValue * ipidData * 1) / 65535;
		}

		return convValue;
	}

	private double calcPidvalueforpid4FDataA(int ipidData, List<DSPSnapShotDIDInfo> dspSnapShotDIDInfo, int didId) {
		byte[] pidData = null;
		double convValue = 0;
		for (DSPSnapShotDIDInfo dSPSnapShotDIDInfo : dspSnapShotDIDInfo) {
			if (dSPSnapShotDIDInfo.getDIDId() == didId) {
				pidData = dSPSnapShotDIDInfo.getRawData();
			}
		}
		if (pidData != null) {
			int formattedValue = 0;
			// 0xF444 uses its whole payload; other identifiers use bits 31 to 16.
			if (didId == 0xF444) {
				formattedValue = getDataFormatted(getDataAsString(pidData));
			} else {
				formattedValue = getDataFormatted(getDataAsString(extractData(pidData, BITS_16 * 2 - 1, BITS_16)));
			}
			convValue = (double) (formattedValue * ipidData * 1) / 65535;
		}

		return convValue;
	}

	private double calcPidvalueforpid4FDataC(int ipidData, List<DSPSnapShotDIDInfo> dspSnapShotDIDInfo, int didId) {
		byte[] pidData = null;
		double convValue = 0;

		for (DSPSnapShotDIDInfo dSPSnapShotDIDInfo : dspSnapShotDIDInfo) {
			if (dSPSnapShotDIDInfo.getDIDId() == didId) {
				pidData = dSPSnapShotDIDInfo.getRawData();
			}
		}

		if (pidData != null) {
			int formattedValue = getDataFormatted(getDataAsString(extractData(pidData, BITS_16 - 1, 0)));
			// The low 16 bits are offset by 32768 before scaling by C / 32768: 0x9000 with C = 4
			// gives 4096 * 4 / 32768 = 0.5.
			int dataC = formattedValue - 32768;
			convValue = (double) (dataC * ipidData * 1) / 32768;
		}

		return convValue;
	}

	public SelfTestImpl getStImpl() {
		return stImpl;
	}

	private boolean isPidSupported(DID did) {

		// Returns the supported flag of the first entry matching the DID's identifier and bit
		// range; if none match, or the DID has no signal id, the DID counts as supported. A null
		// list throws NullPointerException.
		for (SupportedPidConfig pidConfig : allSupportedPids.getAllsupportedpids()) {
			String lsb = getActualBits(pidConfig.getBits(), 0);
			String msb = getActualBits(pidConfig.getBits(), 1);

			// Entries with empty bits never match, and the empty-bits check precedes the integer
			// parsing, so "" is never parsed.
			if (did.getSignalID() != null && Integer.toHexString(did.getSignalID().getDidId())
							.equalsIgnoreCase(pidConfig.getPidId())
					&& !pidConfig.getBits().equals("") && did.getSignalID().getLsb() == Integer.parseInt(lsb)
					&& did.getSignalID().getMsb() == Integer.parseInt(msb)) {
				return pidConfig.isSupported();
			}

		}
		return true;
	}

	private String getActualBits(String pidConfigBits, int msb) {
		// Index 0 takes the part before the dash and 1 the part after, so "0-7" gives lsb 0 and
		// msb 7; a single number such as "5" serves as both.
		if (pidConfigBits.contains("-")) {
			return pidConfigBits.split("-")[msb];
		}
		return pidConfigBits;
	}

	public void clearallSupportedPids() {

		// Makes the next readAllsupportedPids load allpids.json again.
		allSupportedPids = null;
	}

	public void checkUnsupportedPids(DID did, DSPSnapShotDIDInfo dSPSnapShotDIDInfo,
			List<DSPSnapShotDIDInfo> dspSnapShotDIDInfo, int moduleAddr) {
		// The allpids list can only rule a DID out; otherwise the per-signal checks decide, using
		// the entry's raw data, hex id and name.
		if (isPidSupported(did)) {
			checkSupportedPids(dSPSnapShotDIDInfo.getRawData(), Integer.toHexString(dSPSnapShotDIDInfo.getDIDId()),
					dSPSnapShotDIDInfo.getDIDName(), dspSnapShotDIDInfo, did, moduleAddr);
		} else {
			LOG.info("pid config not supported:{}", did.getDesc());
			did.setSupported(false);
		}
	}

	public void readAllsupportedPids() {
		try {
			if (allSupportedPids == null) {
				// The empty object is assigned before reading, so after a failed parse the field
				// is not null and later calls do not retry.
				allSupportedPids = new SupportedPids();
				ClassLoader classLoader = CommonPidsSupportDataHelper.class.getClassLoader();
				InputStream inputStream = classLoader.getResourceAsStream("pidssupport/allpids.json");
				allSupportedPids = new ObjectMapper().readValue(inputStream, SupportedPids.class);
			}
		} catch (RuntimeException | IOException e) {
			LOG.error("Unable to deserialize object from ", e);
		}
	}

	public void getUnsupportedPidsSize(List<SnapShotDID> snapshotList, DTCInfo dtcInfo, int moduleAddr) {
		int numofUnsupportedPids = 0;
		// Only counts and logs DIDs whose supported flag is false; nothing is returned or changed.
		for (SnapShotDID snapShotDID : snapshotList) {
			List<DID> didList = snapShotDID.getDidList();
			for (DID did : didList) {
				if (!did.isSupported()) {
					++numofUnsupportedPids;
				}
			}
		}
		LOG.info("ModuleAddr " + moduleAddr + " && DTC Num " + dtcInfo.getDtcNum() + " && Size of Unsupported pids "
				+ numofUnsupportedPids);

	}
}
