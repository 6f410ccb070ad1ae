package com.melbevan.fdt.application.selftest.remote.diag;

import com.melbevan.dsp.domain.vehicle.data.module.did.NumericDidParameter;
import com.melbevan.dsp.domain.vehicle.data.module.did.tool.Param;
import com.melbevan.dsp.domain.vehicle.module.data.DSPSnapShotDIDInfo;
import com.melbevan.dsp.domain.vehicle.module.data.DSPSnapShotData;
import com.melbevan.dsp.domain.vehicle.module.data.DiagnosticTroubleCode;
import com.melbevan.dsp.domain.vehicle.module.did.DataIdentifier;
import com.melbevan.dsp.domain.vehicle.module.did.Subfield;
import com.melbevan.dsp.domain.vehicle.virtualnetwork.VirtualNetworkHelper;
import com.melbevan.etis.runtime.mdx.Units;
import com.melbevan.etis.vehicle.beans.evis.DTCType;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.otx.api.complextool.command.GetMdlDid;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vehicle.model.MdlDid;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is used for parsing the snapshot data received from multiple modules.
 */

public class RDSnapshotDataParser {

    private static final Logger LOG = LoggerFactory.getLogger(RDSnapshotDataParser.class);

    // parameter key for the snapshot enabled value
    public static final String SNAPSHOT_ENABLED = "SNAPSHOT_ENABLED";
    // map containing the DTC's along with snapshot data for all the modules
    private Map<Integer, HashSet<DiagnosticTroubleCode>> mTestResult = new HashMap<Integer, HashSet<DiagnosticTroubleCode>>();

    public RDSnapshotDataParser() {

    }
    /**
     * Parse Data received from multiple modules
     *
     * @param rdSnapshotCommandResponse Response received for each module
     */

    public void parseSnapShotMessageReceived(RDSnapshotCommandResponse rdSnapshotCommandResponse) {

        // Entry point for one module's response. Results build up in mTestResult across calls,
        // keyed by this address.
        int moduleAddress = rdSnapshotCommandResponse.getModuleAddress();
        LOG.info("\nModule address in  parser is " + Integer.toHexString(moduleAddress));
        LOG.info("\nResponse in  parser is " + rdSnapshotCommandResponse.getResponse());
        parseSnapShotdata(rdSnapshotCommandResponse, moduleAddress);
    }

    /**
     * Parse the raw Response data received from modules in Hex and convert to respective decimal values
     *
     * @param rdSnapshotCommandResponse response received from module, holding the data in Hexadecimal format.
     * @param address module address
      */
    private void parseSnapShotdata(RDSnapshotCommandResponse rdSnapshotCommandResponse, int address) {
        String vehicleResponse = rdSnapshotCommandResponse.getResponse();
        String dtcSnapShotInput = rdSnapshotCommandResponse.getDtcSnapShotInputStr();
        int arraySize = vehicleResponse.length();
        int didId;
        int pos;
        int didSize = 0;
        int i;
        String didName = "";
        // The first 16 characters of the response are the header.
        if ( vehicleResponse.length() > 17 ) {
            // Only responses longer than 17 characters are parsed. Anything shorter, including
            // exactly 16 or 17 characters, adds no DTC entry.
            String snapshotData = vehicleResponse.substring(16);
            // The remaining part of string is just DID data and do below operations on this string.
            for (i = 0; i < snapshotData.length(); i = pos + (didSize * 2)) {
                // Each entry is a 4-character (2-byte) DID id followed by didSize bytes, at 2 hex
                // characters per byte, and the loop step jumps past both. For example,
                // "ABCD1234EF00" with didSize 2 gives id "ABCD", value "1234", and the next entry
                // at index 8.
                pos = i + 4;
                didName = snapshotData.substring(i, pos);
                DataIdentifier did = VirtualNetworkHelper.getDidProviderObject()
                        .getDidByAddress(Integer.parseInt(didName, 16), "GGDS", address);
                boolean bDataNotFound = false;
                if (did != null) {
                    // The length check applies only to a known DID that has MDL data. Other DIDs
                    // are never treated as truncated.
                    bDataNotFound = snapshotData.length() < pos + (did.getSize() * 2) && did.hasMDLData();
                }
                boolean isSnapShotEnabledValue = true;
                // Defaults to true, so a DID with no SNAPSHOT_ENABLED parameter is still parsed.
                isSnapShotEnabledValue = isSnapShotEnabledValue(address, didName, did, isSnapShotEnabledValue);
                didId = Integer.parseInt(didName, 16);
                // The first id that is "0000", unknown, truncated or disabled ends parsing of this
                // response. The rest is only logged, never decoded.
                if ("0000".equals(didName) || did == null || bDataNotFound || !isSnapShotEnabledValue) {
                    setBufferDump(address, arraySize, snapshotData, pos, i, didName, isSnapShotEnabledValue);
                    break;
                }
                // The size comes from the MDL DID lookup, not from did.getSize(). It is 0 when
                // that lookup fails; the value is then empty and the next id is read right after
                // this one.
                didSize = getDidSize(didName, address);
                String didVal = snapshotData.substring(i + didName.length(), pos + (didSize * 2));

                // A new DSPSnapShotData is built for each DID, so each DID ends up in its own
                // DiagnosticTroubleCode. The DTC text drops its first 3 characters, and header
                // characters 10-11 are passed along with it.
                DSPSnapShotData dspSnapShotData = new DSPSnapShotData(didName, dtcSnapShotInput.substring(3),
                        vehicleResponse.substring(10, 12), rdSnapshotCommandResponse.isFirstEvent());

                parseSnapshotDidInfo(address, didId, didVal, dspSnapShotData, dtcSnapShotInput, didName, didSize);
            }
        }
    }

    /**
     * Returns the SNAPSHOT_ENABLED parameter for the DID's last subfield. It returns the passed-in
     * default when the DID is null, has no subfields, or no parameter is found. Any value other
     * than "true" (ignoring case) reads as false.
     */
    private static boolean isSnapShotEnabledValue(int address, String didName, DataIdentifier did,
            boolean isSnapShotEnabledValue) {
        boolean snapShotEnabled = isSnapShotEnabledValue;
        SignalId signalId = null;
        String fieldName = null;
        if(did != null) {
            List<Subfield> didSubfields = did.getSubfields();
            // Each pass overwrites signalId, so only the last subfield is looked up.
            for (Subfield sf : didSubfields) {
                fieldName = sf.getShortName();
                signalId = new SignalId(address, Integer.parseInt(didName, 16), fieldName, sf.getLsb(), sf.getMsb());
            }
        }

        if(signalId != null && fieldName != null) {
            Param isSnapShotEnabled = VirtualNetworkHelper.getDidProviderObject().
                    getParamsForTool("G1906412", signalId, SNAPSHOT_ENABLED, "G2300007", "G2248544");
            if(isSnapShotEnabled != null){
                snapShotEnabled = Boolean.parseBoolean(isSnapShotEnabled.getValue());
            }
        }
        return snapShotEnabled;
    }

    /**
     * Only logs; nothing is stored. It dumps from the current entry to the end, or just the id
     * when pos equals the full response length.
     */
    private static void setBufferDump(int address, int arraySize, String snapshotData, int pos, int i, String didName,
            boolean isSnapShotEnabledValue) {
        String bufferDump;
        if (pos != arraySize)
            bufferDump = snapshotData.substring(i);
        else
            bufferDump = didName;
        if(!isSnapShotEnabledValue){
            LOG.info(
                    "MODULE ADDRESS :: " + Integer.toHexString(address) + " PID ADDRESS :: " + didName + " data does not match with MDL2, so writing rest of data to Buffer Dump:: "
                            + bufferDump);
        }else {
            LOG.info(
                    "MODULE ADDRESS :: " + Integer.toHexString(address) + " PID ADDRESS :: " + didName + " is having issues, so writing rest of data to Buffer Dump:: "
                            + bufferDump);
        }
    }



    /**
     * Returns 0 when the id is not hex, the lookup throws, or it returns null. Callers then treat
     * the DID as having no data bytes.
     */
    private int getDidSize(String didId, int moduleAddr) {
        int size = 0;
        try {

            MdlDid mdl2Did = getDataIdentifierWithOverrides(Integer.parseInt(didId, 16), moduleAddr);
            if (mdl2Did != null) {
                size = mdl2Did.getSize();
                LOG.debug("did is not null....size is  " + size);
            }
        } catch (Exception e) {
            LOG.error("Exception", e);
        }
        return size;
    }

    /**
     * Returns the output for all the modules whose Overview response has DTC and snapshot data.
     *
     * @return Map containing the DTC's along with snapshot data for all the modules.
     */
    public Map<Integer, HashSet<DiagnosticTroubleCode>> getmTestResult() {
        // Returns the live map, not a copy, so later parses add to what callers already hold.
        return mTestResult;
    }

    /**
     * Method to Parse the Did data and convert it to value and add to event object structure.
     *
     * @param moduleAddr module address to check corresponding did table
     * @param didid did value to check on did table and getting number of sub-fields
     * @param didValue didvalue to get sub-field data
     * @param dspSnapShotData dspSnapShotData reference value
     * @param dtcSnapShotInput dtcSnapShot reference value
     * @param didName did name from the did table.
     * @param didSize size of the did data
     */

    private void parseSnapshotDidInfo(int moduleAddr, int didid, String didValue, DSPSnapShotData dspSnapShotData,
                                      String dtcSnapShotInput, String didName, int didSize) {

        DataIdentifier did = VirtualNetworkHelper.getDidProviderObject().getDidByAddress(didid, "GGDS", moduleAddr);
        if (did != null) {
            LOG.info("Did Address :" + didName + " ->Did Size : " + didSize + " ->Did Value : " + didValue);
            // Subfields without a short name are skipped and get no DSPSnapShotDIDInfo.
            for (Subfield sf : did.getSubfields()) {
                if (sf.getShortName() == null) {
                    continue;
                }

                String fieldName = sf.getShortName();

                // The whole DID value is converted on each pass, so each info object holds its own
                // array. setData runs before getDataFormatted, so the formatted value is read
                // after this DID's bytes are set.
                byte[] rawValue = convertDIdValuetoRawValue(didValue);
                did.setData(rawValue);

                String unit = setUnitSnapshotDid(sf);
                String strConvertedValue = "";
                strConvertedValue = sf.getDataFormatted();
                LOG.info("Did FieldName: " + fieldName + " ->Did Data : " + Arrays.toString(did.getData())
                        + " ->Did Converted Value : " + strConvertedValue);
                DSPSnapShotDIDInfo snapShotDIDInfo = new DSPSnapShotDIDInfo(didid, rawValue, strConvertedValue, unit,
                        fieldName);
                snapShotDIDInfo.setSignalId(new SignalId(moduleAddr, didid, fieldName, sf.getLsb(), sf.getMsb()));
                if (dspSnapShotData != null)
                    dspSnapShotData.addSnapShotDID(snapShotDIDInfo);
            }

            if (dspSnapShotData != null) {
                // The DTC bytes are the full snapshot input text plus the status byte text,
                // hex-decoded two characters per byte.
                DiagnosticTroubleCode dtcObj = new DiagnosticTroubleCode(true, moduleAddr,
                        convertDIdValuetoRawValue(dtcSnapShotInput + dspSnapShotData.getStatusByte()), DTCType.SELFTEST);

                dtcObj.addSnapShotData(dspSnapShotData);
                setOutputMapDtc(moduleAddr, dtcObj);
            }

        }

    }

    private String setUnitSnapshotDid(Subfield sf) {
        String unit = "";
        // Only numeric subfields get a unit. A unit parameter is used only when Units recognises
        // it; otherwise the converter's own unit is used. Non-numeric subfields get an empty
        // string.
        if (sf.getConverter() instanceof NumericDidParameter) {
        Param param = VirtualNetworkHelper.getDidProviderObject().getParamsForTool("G1906412", sf, "UNITS_RAW");
            if (param != null && Units.get(param.getValue()) != null) {
            unit = param.getValue();
        } else {
            unit = ((NumericDidParameter) sf.getConverter()).getUnit();
            LOG.debug("NO units in MDL2 Parameters : {} ", sf.getShortName());
        }
    }
        return unit;
    }

    /**
     * Add module specific DTC with snapshot data into map
     *
     * @param moduleAddr respective module address
     * @param dtcObj     DTC object containing snapshot data
     */
    private void setOutputMapDtc(int moduleAddr, DiagnosticTroubleCode dtcObj) {
        // One set per module. Whether a second DTC counts as a duplicate depends on
        // DiagnosticTroubleCode's equals and hashCode.
        if (mTestResult.containsKey(moduleAddr)) {
            mTestResult.get(moduleAddr).add(dtcObj);
        } else {
            HashSet<DiagnosticTroubleCode> dtcObjList = new HashSet<DiagnosticTroubleCode>();
            dtcObjList.add(dtcObj);
            mTestResult.put(moduleAddr, dtcObjList);
        }
    }

    /**
     * Convert Snapshot Data to Raw Value
     *
     * @param dtcSnapShotInput rawdata
     */

    private byte[] convertDIdValuetoRawValue(String dtcSnapShotInput) {

        // Two hex characters make one byte, and an odd trailing character is ignored. Empty input
        // gives an empty array. For example, "1AFF" gives {26, -1}, since 0xFF wraps to a negative
        // byte. A non-hex pair throws NumberFormatException.
        byte[] val = new byte[dtcSnapShotInput.length() / 2];

        for (int i = 0; i < val.length; i++) {
            int index = i * 2;
            int j = Integer.parseInt(dtcSnapShotInput.substring(index, index + 2), 16);
            val[i] = (byte) j;
        }

        return val;
    }

    /**
     * Method to get the overrides for a specific DID
     *
     * @param didID id for DID or DTC
     * @param nodeAddress module address
     * @return DID object with override values
     */
    private MdlDid getDataIdentifierWithOverrides(int didID, int nodeAddress) {
        MdlDid mdl2Did = null;
        try {
            // Returns null when the command fails. A result of another type throws
            // ClassCastException, which getDidSize catches.
            mdl2Did = CommandHelper.getCommandInvoker().invoke(new GetMdlDid(nodeAddress, didID));
        } catch (ComplexToolException exception) {
            LOG.error("Unable to get the mdl2 did : ", exception);
        }
        return mdl2Did;
    }

}
