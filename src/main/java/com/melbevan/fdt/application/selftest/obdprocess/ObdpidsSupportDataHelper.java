/*
 * Decides, for each OBD PID DID in a self-test snapshot, whether the module supports it, and for a
 * few PIDs computes a scaled display value, using signal-to-bit rules loaded from a JSON resource.
 * parseJsonData must run before checkSupportedOBDPids. That method walks every configured group;
 * for each group it first runs a one-time fuel-system probe that reads DIDs from the module
 * through getDIDValue, then dispatches on the DID's hex id to bit tests over the snapshot payload.
 * Outcomes are written into the caller's DID through setSupported and setOriginalValue. Probe
 * results and the "already checked" markers are instance fields, so they carry over between calls
 * on the same helper.
 */
package com.melbevan.fdt.application.selftest.obdprocess;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.dsp.domain.selftest.service.RetrieveDTCService;
import com.melbevan.dsp.domain.vehicle.comms.api.VehicleNetwork;
import com.melbevan.dsp.domain.vehicle.comms.exceptions.VehicleCommsException;
import com.melbevan.dsp.domain.vehicle.module.data.DSPReadPIDData;
import com.melbevan.dsp.domain.vehicle.module.data.DSPSnapShotDIDInfo;
import com.melbevan.dsp.domain.vehicle.services.ReadMultiplePIDsInput;
import com.melbevan.dsp.domain.vehicle.services.SelftestService;
import com.melbevan.fdt.application.selftest.SelfTestImpl;
import com.melbevan.fdt.hmi.selftest.common.DID;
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

public class ObdpidsSupportDataHelper {

    private static final Logger LOG = LoggerFactory.getLogger(ObdpidsSupportDataHelper.class);
    /**
     * Null until parseJsonData succeeds; every support check reads its groups from here.
     */
    private ObdpidsSupportData obdpidsSupportData;
    /**
     * Supplies the fuel trim map that suppFuelSystemPIDsDataByteB inspects.
     */
    private  final RetrieveDTCService dtcsService;
    /**
     * Set to true before the probe's first read, so the probe runs at most once per helper even
     * when every read fails; nothing in this class resets it.
     */
    private boolean isChecked =  false;
    /**
     * Same one-shot role for the DID 62543 read in checkpid4Fsupported, whose result is cached in
     * bPID4FSupported.
     */
    private boolean isPid4FChecked =  false;
    /**
     * Written by the fuel-system probe; setSupportedFlagStatus uses these flags only to clear
     * support, never to grant it.
     */
    private boolean bFuelTrimDataByteBSupported = false;
    private boolean bPID13Supported = false;
    private boolean bPID4FSupported = false;
    private boolean bBank2 = false;
    /**
     * Hex DID ids, compared case-insensitively against rawValDid or against the lowercase output
     * of Integer.toHexString.
     */
    public static final String PID_FF = "F4FF";
    public static final String PID_1D = "F41D";
    public static final String PID_6F = "F46F";
    /**
     * Right-shift amounts paired with the byte masks given to extractpidData: 24 with FF000000, 16
     * with 00FF0000, 8 with 0000FF00.
     */
    public static final int BITS_8 = 8;
    public static final int BITS_16 = 16;
    public static final int BITS_24 = 24;
    /**
     * Exact Pidconfig variable values that setSupportedFlagStatus handles through a flag instead
     * of a bit test.
     */
    public static final String PID_13_SUPPORTED = "PID13_Supported";
    public static final String PID_50_SUPPORTED = "PID50_Supported";
    public static final String FUELTRIM_B_SUPPORTED = "FuelTrimBSupported";
    public static final String BANK2 = "bBank2";
    /**
     * Mask for bits 31..24, the first of the payload's last four bytes.
     */
    private final String shiftValueforA = "FF000000";
    private final SelfTestImpl stImpl;
    /**
     * Matched character for character against the Pidconfig variable, including the doubled space
     * in the first entry of each set, so the JSON must use the same text.
     */
    public static final String F4A7_VAR1 = "bNOX_CONC_13_AVAIL  && bNOX_CONC_13_SUP";
    public static final String F4A7_VAR2 = "bNOX_CONC_14_AVAIL && bNOX_CONC_14_SUP";
    public static final String F4A7_VAR3 = "bNOX_CONC_23_AVAIL && bNOX_CONC_23_SUP";
    public static final String F4A7_VAR4 = "bNOX_CONC_24_AVAIL && bNOX_CONC_24_SUP";
    public static final String F4A8_VAR1 = "bNOX_CORR_13_AVAIL  && bNOX_CORR_13_SUP";
    public static final String F4A8_VAR2 = "bNOX_CORR_14_AVAIL && bNOX_CORR_14_SUP";
    public static final String F4A8_VAR3 = "bNOX_CORR_23_AVAIL && bNOX_CORR_23_SUP";
    public static final String F4A8_VAR4 = "bNOX_CORR_24_AVAIL && bNOX_CORR_24_SUP";

    /**
     * Creates the helper for the given self test implementation.
     *
     * @param selftestImpl self test implementation used to read DIDs
     */
    public ObdpidsSupportDataHelper(SelfTestImpl selftestImpl) {
        stImpl = selftestImpl;
        dtcsService = RetrieveDTCService.getSingleton(null);
    }

    /**
     * Loads the OBD PID support configuration from the bundled JSON resource, once.
     */
    public void parseJsonData() {
        try {
            // Only the first successful call loads; a failed load leaves the field null, so a
            // later call tries again.
            if (obdpidsSupportData == null) {
                ClassLoader classLoader = ObdpidsSupportDataHelper.class.getClassLoader();
                InputStream inputStream = classLoader.getResourceAsStream("obdpidssupport/obdpidssupport.json");
                obdpidsSupportData = new ObjectMapper().readValue(inputStream, ObdpidsSupportData.class);
            }
        } catch (RuntimeException | IOException e) {
            LOG.error("Unable to deserialize object from ", e);
        }
    }

    /**
     * Entry point: updates did in place from the snapshot payload snapData for the DID whose hex
     * id is rawValDid. If the configuration was never loaded, the null field throws
     * NullPointerException before any check runs; it is caught below and did is left unchanged.
     */
    public void checkSupportedOBDPids(byte[] snapData, String rawValDid, String signalName,
                List<DSPSnapShotDIDInfo> dspSnapShotDIDInfo, DID did, int moduleAddr) {
        try {
            for (AllobdPids allobdPids : this.obdpidsSupportData.getAllobdpids()) {
                // The whole dispatch runs once per group, so DIDs not tied to a signal, such as
                // F444, are processed again for every group.
                checkPidstatus(rawValDid, snapData, dspSnapShotDIDInfo, allobdPids, signalName, did, moduleAddr);
            }
        } catch (RuntimeException e) {
            LOG.error("Exception is ", e);
        }
    }
    /**
     * Applies every rule in the group whose signal equals signalName; with several matches, later
     * rules can overwrite earlier results.
     */
    private void checkAllSignalStatus(byte[] snapData, String signalName, AllobdPids allobdPids, DID did, int moduleAddr,
                            List<DSPSnapShotDIDInfo> dspSnapShotDIDInfo, String rawValDid) {
        for (Pidconfig pidconfig : allobdPids.getPidconfig()) {
            if (pidconfig.getSignal().equals(signalName)) {
                setSupportedFlagStatus(snapData, did, pidconfig, moduleAddr, dspSnapShotDIDInfo, rawValDid);
            }
        }
    }
    private void setSupportedFlagStatus(byte[] snapData, DID did, Pidconfig pidconfig, int moduleAddr,
                List<DSPSnapShotDIDInfo> dspSnapShotDIDInfo, String rawValDid) {
        // The flag cases only clear support or leave it as it arrived, so when a flag is true the
        // DID keeps its prior state.
        switch (pidconfig.getVariable()) {
            case PID_13_SUPPORTED:
                if (!isbPID13Supported()) {
                    did.setSupported(false);
                } else {
                    checkpid4Fsupported(moduleAddr, dspSnapShotDIDInfo, did, rawValDid);
                }
                break;
            case FUELTRIM_B_SUPPORTED:
                if (!isbFuelTrimDataByteBSupported()) {
                    did.setSupported(false);
                }
                break;
            case ObdpidsSupportDataHelper.PID_50_SUPPORTED:
                // PID50 is the one flag case that always grants support before computing the
                // value.
                did.setSupported(true);
                checkpid50Supported(dspSnapShotDIDInfo, moduleAddr, did);
                break;
            case BANK2:
                if (!isbBank2()) {
                    did.setSupported(false);
                }
                break;
            default:
                // Default rule: supported exactly when the payload bit at position bits is set.
                boolean supported = extractData(snapData, pidconfig.getBits());
                did.setSupported(supported);
                break;
        }
    }
    private void checkPidstatus(String rawValDid, byte[] snapData, List<DSPSnapShotDIDInfo> dspSnapShotDIDInfo,
            AllobdPids allobdPids, String signalName, DID did, int moduleAddr)  {
        // Called on every dispatch, but does real work only once per helper.
        suppFuelSystemPIDsDataByteB(dspSnapShotDIDInfo, moduleAddr);
        // F46B and F46F use a fallback bit, F444 always counts as supported and gets a computed
        // value, and F4A7/F4A8 use paired bits; all other DIDs go through the per-variable rules.
        if (rawValDid.equalsIgnoreCase("F46B") || rawValDid.equalsIgnoreCase(PID_6F)) {
            suppF46Band6Fpid(snapData, allobdPids, signalName, rawValDid, did);
        } else if (rawValDid.equalsIgnoreCase("F444")) {
            did.setSupported(true);
            checkpid4Fsupported(moduleAddr, dspSnapShotDIDInfo, did, rawValDid);
        } else if (rawValDid.equalsIgnoreCase("F4A7") || rawValDid.equalsIgnoreCase("F4A8")) {
            suppF4A7andF4A8(snapData, allobdPids, signalName, did);
        } else {
            checkAllSignalStatus(snapData, signalName, allobdPids, did, moduleAddr, dspSnapShotDIDInfo, rawValDid);
        }
    }

    /**
     * Only ever marks did supported, never unsupported, so a DID with no set bit keeps its prior
     * state.
     */
    private void suppF4A7andF4A8(byte[] snapData, AllobdPids allobdPids, String signalName, DID did) {
        for (Pidconfig pidconfig : allobdPids.getPidconfig()) {
            if (pidconfig.getSignal().equals(signalName)) {
                if (extractData(snapData, pidconfig.getBits())) {
                    did.setSupported(true);
                }
            }
            // Offsets from the configured bit to a second bit that must also be set; the third
            // variable of each set uses -7, the others -4.
            int subFlag1 = -4;
            int subFlag2 = -7;
            switch (pidconfig.getVariable()) {
                case F4A7_VAR1:
                    checkSupportF4A7andF4A8(pidconfig, signalName, snapData, did, subFlag1);
                    break;
                case F4A7_VAR2:
                    checkSupportF4A7andF4A8(pidconfig, signalName, snapData, did, subFlag1);
                    break;
                case F4A7_VAR3:
                    checkSupportF4A7andF4A8(pidconfig, signalName, snapData, did, subFlag2);
                    break;
                case F4A7_VAR4:
                    checkSupportF4A7andF4A8(pidconfig, signalName, snapData, did, subFlag1);
                    break;
                case F4A8_VAR1:
                    checkSupportF4A7andF4A8(pidconfig, signalName, snapData, did, subFlag1);
                    break;
                case F4A8_VAR2:
                    checkSupportF4A7andF4A8(pidconfig, signalName, snapData, did, subFlag1);
                    break;
                case F4A8_VAR3:
                    checkSupportF4A7andF4A8(pidconfig, signalName, snapData, did, subFlag2);
                    break;
                case F4A8_VAR4:
                    checkSupportF4A7andF4A8(pidconfig, signalName, snapData, did, subFlag1);
                    break;
                default:
                    break;
            }
        }
    }

    private void checkSupportF4A7andF4A8(Pidconfig pidconfig, String signalName, byte[] snapData, DID did, int subFlag) {
        if (pidconfig.getSignal().equals(signalName)) {
            String data = "";
            if (extractData(snapData, pidconfig.getBits())) {
                // Example: bits "12" with subFlag -4 requires bits 12 and 8 both to be set.
                data  = String.valueOf(Integer.parseInt(pidconfig.getBits()) + subFlag);
                if (extractData(snapData, data)) {
                    did.setSupported(true);
                }
            }
        }
    }

    /**
     * Only ever clears support: a DID is marked unsupported when both its configured bit and the
     * fallback bit are clear.
     */
    private void suppF46Band6Fpid(byte[] snapData, AllobdPids allobdPids, String signalName,
                                  String rawValDid, DID did) {
        for (Pidconfig pidconfig : allobdPids.getPidconfig()) {
            if (pidconfig.getSignal().equals(signalName)) {
                String data = "";
                if (!extractData(snapData, pidconfig.getBits())) {
                    if (rawValDid.equalsIgnoreCase(PID_6F)) {
                        // Example: bits "3" falls back to bit 5 for F46F and to bit 7 for F46B.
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

    /* Determines PID 13, fuel trim data byte B and bank 2 support once per session */
    private void suppFuelSystemPIDsDataByteB(List<DSPSnapShotDIDInfo> dspSnapShotDIDInfo, int moduleAddr) {
       Map<String, Integer> fuelTrimDatabyteBpidData = dtcsService.getFuelTrimDatabyteBpidData();
        // Until the service map is non-empty and holds PID_00, the probe is skipped without
        // setting isChecked, so a later call can still run it.
        if (!fuelTrimDatabyteBpidData.isEmpty() && !isChecked && fuelTrimDatabyteBpidData.containsKey("PID_00")) {
            isChecked = true;
            // A readable DID 62483 settles the case: PID13 is supported and fuel trim byte B is
            // not.
            if (getDIDValue(moduleAddr, 62483)) {
                bPID13Supported = true;
                bFuelTrimDataByteBSupported = false;
                checkbBank2(moduleAddr);
            } else {
                // If 62493 is readable, byte B support is decided by the ECU-count branch; without
                // the PID_1D_NumofECUsRES key no flag changes and, since isChecked is already set,
                // the probe is not retried.
                if (!getDIDValue(moduleAddr, 62493)) {
                    bFuelTrimDataByteBSupported = false;
                    checkbBank2(moduleAddr);
                } else {
                   if (fuelTrimDatabyteBpidData.containsKey("PID_1D_NumofECUsRES")) {
                       getNumofECUsResponded(moduleAddr, fuelTrimDatabyteBpidData, dspSnapShotDIDInfo);
                   }
                }
            }
        }
    }

    private void getNumofECUsResponded(int moduleAddr, Map<String, Integer> fuelTrimDatabyteBpidData,
            List<DSPSnapShotDIDInfo> dspSnapShotinfo) {
        // Unboxed directly; the caller has already checked that the key is present.
        int iNumECUsRespondedtoPid1D = fuelTrimDatabyteBpidData.get("PID_1D_NumofECUsRES");
        byte[] valueFF = null;
        for (DSPSnapShotDIDInfo dSPSnapShotDIDInfo : dspSnapShotinfo) {
            // Integer.toHexString yields lowercase hex without leading zeros; the last matching
            // snapshot entry wins.
            if (Integer.toHexString(dSPSnapShotDIDInfo.getDIDId()).equalsIgnoreCase(PID_FF)) {
                valueFF = dSPSnapShotDIDInfo.getRawData();
            }
        }
        // With exactly one responding ECU the snapshot's own F41D bytes are compared; otherwise
        // the integer stored under PID_1D in the service map is.
        if (iNumECUsRespondedtoPid1D == 1) {
            checkFuelTrimBSupported(moduleAddr, dspSnapShotinfo, valueFF);
        } else {
            int data = fuelTrimDatabyteBpidData.get("PID_1D");
            // Minimal two's-complement bytes, so lengths must match for equality: 3 becomes
            // {0x03}, while 255 becomes {0x00, 0xFF}.
            byte[] value1D = bigIntToByteArray(data);
            if (valueFF != null && Arrays.equals(value1D, valueFF)) {
                bFuelTrimDataByteBSupported = true;
                checkbBank2(moduleAddr);
            }
        }
    }

    private void checkFuelTrimBSupported(int moduleAddr, List<DSPSnapShotDIDInfo> dspSnapShotinfo, byte[] valueFF) {
        for (DSPSnapShotDIDInfo dSPSnapShotDIDInfo :  dspSnapShotinfo) {
            if (Integer.toHexString(dSPSnapShotDIDInfo.getDIDId()).equalsIgnoreCase(PID_1D)) {
                byte[] value1D = dSPSnapShotDIDInfo.getRawData();
                // The first F41D entry equal to the F4FF bytes sets the flag and stops the scan; a
                // null valueFF never matches.
                if (valueFF != null && Arrays.equals(value1D, valueFF)) {
                    bFuelTrimDataByteBSupported = true;
                    checkbBank2(moduleAddr);
                    break;
                }
            }
        }
    }

    /**
     * Tests one bit of the payload read as a big-endian two's-complement integer, with bit 0 the
     * lowest bit of the last byte. bits must be a decimal string, and an empty payload makes the
     * BigInteger constructor throw NumberFormatException.
     */
    private boolean extractData(byte[] payload, String bits) {
        BigInteger data = new BigInteger(payload);
        BigInteger mask = BigInteger.ZERO;
        int lsb = Integer.parseInt(bits);

        // Set the length of the mask bit array
        mask = mask.shiftLeft(1);
        // The mask is always a single 1 bit, since shifting zero left leaves zero.
        mask = mask.or(BigInteger.ONE);
        // set the position of bits
        mask = mask.shiftLeft(lsb);

        // Apply mask, and shiftRight value by 'bits' position
        // Bits of data ANDed with BITS of mask gives the data extracted
        data = data.and(mask);
        data = data.shiftRight(lsb);
        // Example: payload {0x00, 0x10} with bits "4" gives true. If the first byte is 0x80 or
        // above, positions past the payload's length read as the sign bit and so return true.
        return data.intValue() != 0;
    }

    // get DID value by readpidbyidentifier api call
    public boolean getDIDValue(int moduleAddr, int didID) {
        // Sends one read request for didID on the HS network and reports whether the answer holds
        // that DID with a unit value. A VehicleCommsException is logged and reported as false, the
        // same as an unsupported DID.
        boolean  response = false;
        SelftestService selfTestServ = stImpl.getRetrieveService();
        try {
            ReadMultiplePIDsInput readMultiplePIDsInput = new ReadMultiplePIDsInput(false);
            readMultiplePIDsInput.addReadPIDInputData(VehicleNetwork.HS, SpecificationCategory.GGDS, moduleAddr,
                    didID);
            selfTestServ.readPIDByIdentifier(readMultiplePIDsInput);
            List<DSPReadPIDData> readPIDData = selfTestServ.getReadPIDData();
            for (DSPReadPIDData readPID : readPIDData) {
                // The address check means an entry for another DID in the result list cannot make
                // the answer true.
                if (readPID.getUnitValue() != null && readPID.getPIDAddress() == didID) {
                    response = true;
                }
            }
        } catch (VehicleCommsException e) {
            LOG.error("get DID value failed", e);
        }
        return response;
    }

    /**
     * Can only set bBank2, never clear it.
     */
    private void checkbBank2(int moduleAddr) {
        if (getDIDValue(moduleAddr, 62500)) {
            bBank2 = true;
        }
    }

    private byte[] bigIntToByteArray(int num) {
        BigInteger bigInt = BigInteger.valueOf(num);
        return bigInt.toByteArray();
    }
    /**
     * These flags stay false until the fuel-system probe has run.
     */
    public boolean isbFuelTrimDataByteBSupported() {
        return bFuelTrimDataByteBSupported;
    }

    public boolean isbPID13Supported() {
        return bPID13Supported;
    }

    public boolean isbBank2() {
        return bBank2;
    }

    /**
     * Only sets the display value, and only when DID 62544 is both readable from the module and
     * present in the snapshot.
     */
    private void checkpid50Supported(List<DSPSnapShotDIDInfo> dspSnapShotDIDInfo, int moduleAddr, DID did) {
        byte[] piddata = null;
        if (getDIDValue(moduleAddr, 62544)) {
            for (DSPSnapShotDIDInfo dSPSnapShotDIDInfo : dspSnapShotDIDInfo) {
                if (dSPSnapShotDIDInfo.getDIDId() == 62544) {
                    piddata = dSPSnapShotDIDInfo.getRawData();
                }
            }
            if (piddata != null) {
                // Byte A: bits 31..24 of the DID 62544 payload, as an unsigned value from 0 to
                // 255.
                int ipidDataA = getDataFormatted(extractpidData(piddata, shiftValueforA, ObdpidsSupportDataHelper.BITS_24));
                double pidValue = calcPidvalueforpid50(ipidDataA, dspSnapShotDIDInfo);
                // Formatted with the default locale, so the decimal separator follows it.
                String didVal = String.format("%.2f", pidValue);
                did.setOriginalValue(didVal);
            }
        }
    }

    /**
     * Returns 0 when the snapshot holds no DID 62480.
     */
    private double calcPidvalueforpid50(int ipidDataA, List<DSPSnapShotDIDInfo> dspSnapShotDIDInfo) {
        byte[] pid10data = null;
        double convValue = 0;
        for (DSPSnapShotDIDInfo dSPSnapShotDIDInfo : dspSnapShotDIDInfo) {
            if (dSPSnapShotDIDInfo.getDIDId() == 62480) {
                pid10data = dSPSnapShotDIDInfo.getRawData();
            }
        }
        if (pid10data != null) {
            // The whole DID 62480 payload is read as one hex number, so it must fit in a positive
            // int or parsing throws.
            int value = getDataFormatted(getDataAsString(pid10data));
            // Example: value 65535 and A of 2 give 65535 * 2 * 10 / 65535 = 20.0, shown as
            // "20.00".
            convValue = (value * ipidDataA * 10.0) / 65535;
        }
        return convValue;
    }
    
    /**
     * Parses a space-separated hex string as an int; the %02d round trip leaves the value
     * unchanged, so "00 9A" gives 154. An empty string gives 0, and text above 7FFFFFFF makes
     * Integer.parseInt throw NumberFormatException.
     */
    public int getDataFormatted(String value) {
        String dataString = value.replace(" ", "");
        if (!"".equals(dataString)) {
            return Integer.parseInt(String.format("%02d", Integer.parseInt(dataString, 16)));
        }
        return 0;
    }
    /*BitWise shift operations(shiftRight) with Bitmask to extract data from byte array */
    private String extractpidData(byte[] payload, String hexString, int bit) {
        // Masks the payload, shifts the field down to bit 0 and returns it as hex. Example: {0x9A,
        // 0x12, 0x34, 0x56} is negative as a BigInteger, but ANDing with the positive mask
        // FF000000 gives 0x9A000000; shifting by 24 yields 0x9A, whose byte form {0x00, 0x9A}
        // becomes "00 9A".
        BigInteger data = new BigInteger(payload);
        BigInteger mask = new BigInteger(hexString, 16);
        // Apply mask, and shiftRight value by 'bits' position
        // Bits of data ANDed with BITS of mask gives the data extracted
        data = data.and(mask);
        data = data.shiftRight(bit);
        return getDataAsString(data.toByteArray());
    }

    public String getDataAsString(byte[] data) {
        String dataAsString = null;
        if (data != null) {
            StringBuilder sb = new StringBuilder();
            for (byte b : data) {
                // Each byte becomes two hex digits and a space, and the trailing space is trimmed;
                // a null array gives null and an empty one gives "".
                sb.append(String.format("%02x ", b & 0xff));
            }
            dataAsString = sb.toString().toUpperCase(Locale.ENGLISH).trim();
        }
        return dataAsString;
    }

    /**
     * Sets did's value from DID 62543 data; the value stays unchanged if 62543 is unreadable or
     * missing from the snapshot.
     */
    private void checkpid4Fsupported(int moduleAddr, List<DSPSnapShotDIDInfo> dspSnapShotinfo, DID did,
            String rawValDid) {
        byte[] piddata;
        // The module is read only on the first call; later calls reuse the cached result, even a
        // false one.
        if (!isPid4FChecked) {
            if (getDIDValue(moduleAddr, 62543)) {
                bPID4FSupported = true;
            }
        }
        isPid4FChecked = true;
        if (bPID4FSupported) {
            piddata = null;
            for (DSPSnapShotDIDInfo dSPSnapShotDIDInfo : dspSnapShotinfo) {
                if (dSPSnapShotDIDInfo.getDIDId() == 62543) {
                    piddata = dSPSnapShotDIDInfo.getRawData();
                }
            }
            // rawValDid must be hex: "F444" parses to 62532, which calcPidvalueforpid4FDataA
            // treats specially.
            int didId = Integer.parseInt(rawValDid, 16);
            if (piddata != null) {
                double pidValue;
                if (rawValDid.equalsIgnoreCase("F444")) {
                    int ipidDataA = getDataFormatted(extractpidData(piddata, shiftValueforA, ObdpidsSupportDataHelper.BITS_24));
                     pidValue = calcPidvalueforpid4FDataA(ipidDataA, dspSnapShotinfo, didId);
                } else {
                     pidValue = checkPidStatusfor4F(dspSnapShotinfo, did, piddata, didId);
                }
                // Three decimals here, against two for PID50; the default locale applies.
                String didVal = String.format("%.3f", pidValue);
                did.setOriginalValue(didVal);
            }
        }
    }

    /**
     * Picks a byte of the 62543 payload by the DID's unit, matched ignoring case: B for "V", C for
     * "mA", and A for any other unit.
     */
    private double checkPidStatusfor4F(List<DSPSnapShotDIDInfo> dspSnapShotinfo, DID did,
            byte[] piddata, int didId) {
        double pidValue;
        if (did.getUnit().equalsIgnoreCase("V")) {
            int ipidDataB = getDataFormatted(extractpidData(piddata, "00FF0000", ObdpidsSupportDataHelper.BITS_16));
            pidValue = calcPidvalueforpid4FDataB(ipidDataB, dspSnapShotinfo, didId);
        } else if (did.getUnit().equalsIgnoreCase("mA")) {
            int ipidDataC = getDataFormatted(extractpidData(piddata, "0000FF00", ObdpidsSupportDataHelper.BITS_8));
            pidValue = calcPidvalueforpid4FDataC(ipidDataC, dspSnapShotinfo, didId);
        } else {
            int ipidDataD = getDataFormatted(extractpidData(piddata, shiftValueforA, ObdpidsSupportDataHelper.BITS_24));
            pidValue = calcPidvalueforpid4FDataA(ipidDataD, dspSnapShotinfo, didId);
        }
        return pidValue;
    }

    /**
     * Returns bits msb..lsb as minimal two's-complement bytes. Example: for payload {0x12, 0x34,
     * 0xAB, 0xCD}, (15, 0) gives 0xABCD as {0x00, 0xAB, 0xCD}, and (31, 16) gives 0x1234.
     */
    private byte[] extractData(byte[] payload, int msb, int lsb) {
        BigInteger data = new BigInteger(payload);
        BigInteger mask = BigInteger.ZERO;
        // Set the length of the mask bit array
        int length = msb - lsb + 1;
        for (int i = 0; i < length; i++) {
            mask = mask.shiftLeft(1);
            mask = mask.or(BigInteger.ONE);
        }
        // set the position of bits
        mask = mask.shiftLeft(lsb);
        // Apply mask, and shiftRight value by 'bits' position
        // Bits of data ANDed with BITS of mask gives the data extracted
        data = data.and(mask);
        data = data.shiftRight(lsb);
        return data.toByteArray();
    }

    /**
     * Scales the low 16 bits of the DID's own snapshot data by byte B: low bits of 65535 with B of
     * 5 give 5.0. Returns 0 when the snapshot lacks the DID.
     */
    private double calcPidvalueforpid4FDataB(int ipidData, List<DSPSnapShotDIDInfo> dspSnapShotDIDInfo, int didId) {
        byte[] pidData = null;
        double convValue = 0;
        for (DSPSnapShotDIDInfo dSPSnapShotDIDInfo : dspSnapShotDIDInfo) {
            if (dSPSnapShotDIDInfo.getDIDId() == didId) {
                pidData = dSPSnapShotDIDInfo.getRawData();
            }
        }

        if (pidData != null) {
            int formattedValue = getDataFormatted(getDataAsString(extractData(pidData, 15, 0)));
            convValue = (formattedValue * ipidData * 1.0) / 65535;
        }
        return convValue;
    }

    /**
     * Same scaling by byte A, except that for F444 (62532) the whole payload is the value; other
     * DIDs use bits 31..16.
     */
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
            if (didId == 62532) {
                formattedValue = getDataFormatted(getDataAsString(pidData));
            } else {
                formattedValue = getDataFormatted(getDataAsString(extractData(pidData, 31, 16)));
            }
            convValue = (formattedValue * ipidData * 1.0) / 65535;
        }
        return convValue;
    }

    /**
     * Treats the low 16 bits as offset by 32768, so results run from -C to just under C: 0x8000
     * gives 0.0 and 0xC000 gives C / 2.
     */
    private double calcPidvalueforpid4FDataC(int ipidData, List<DSPSnapShotDIDInfo> dspSnapShotDIDInfo, int didId) {
        byte[] pidData = null;
        double convValue = 0;
        for (DSPSnapShotDIDInfo dSPSnapShotDIDInfo : dspSnapShotDIDInfo) {
            if (dSPSnapShotDIDInfo.getDIDId() == didId) {
                pidData = dSPSnapShotDIDInfo.getRawData();
            }
        }
        if (pidData != null) {
            int formattedValue = getDataFormatted(getDataAsString(extractData(pidData, 15, 0)));
            int dataC = formattedValue - 32768;
            convValue = (dataC * ipidData * 1.0) / 32768;
        }
        return convValue;
    }

    public SelfTestImpl getStImpl() {
        return stImpl;
    }
}
