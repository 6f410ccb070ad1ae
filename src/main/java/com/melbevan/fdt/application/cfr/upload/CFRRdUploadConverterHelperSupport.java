/*
 * Holds the helpers behind CFR upload conversion. They write text and hex values to a writer that
 * may be absent, turn a raw signal value into a number through the vehicle signal subfield, and
 * copy a config file into a per-recording .csav with a companion .cinfo. They also tidy and format
 * DTC lists. A DTC list is first thinned by processDtcModuleData, then condenseDTCTypes merges
 * adjacent equal codes into type bit masks, and formatDTCDefault or formatDtc builds DtcList
 * entries from those masks. Samples are pushed to a CFRRecordingConverter, grouped per timestamp
 * when several signals share a DID.
 */
package com.melbevan.fdt.application.cfr.upload;

import com.melbevan.dsp.domain.utilities.helpers.ServiceHelper;
import com.melbevan.dsp.domain.vehicle.module.did.Subfield;
import com.melbevan.dsp.domain.vehicle.services.ServiceProcessor;
import com.melbevan.dsp.domain.vehicle.virtualnetwork.VirtualNetworkHelper;
import com.melbevan.fdt.application.cfr.upload.playback.CFRRecordingConverter;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.host.commands.DtcDescriptionMMLCommand;
import com.melbevan.fdt.hmi.selftest.common.DTCInfo;
import com.melbevan.fdt.hmi.selftest.common.DtcList;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vehicle.model.Signal;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CFRRdUploadConverterHelperSupport {
    /**
     * Bit masks matching condensed DTC types 1 and 3 (1 << 1 and 1 << 3), tested in formatDtc to
     * select the Pre-All/Post-All layout.
     */
    private static final int DTC_CATEGORY_PREALL = 2;
    private static final int DTC_CATEGORY_POSTALL = 8;

    /**
     * Key sent with the node address in the MML command that getDtcFormat issues.
     */
    private static final String SELF_TEST_FORD_SAE_DTC_FORMAT = "SELF_TEST_FORD_SAE_DTC_FORMAT";

    /**
     * Test status set on every DtcList that formatDtc builds.
     */
    public static final String COMPLETED = "Completed";

    private static final Logger LOG = LoggerFactory.getLogger(CFRRdUploadConverterHelperSupport.class);

    /**
     * Each writer helper does nothing when out is null, so callers can pass null to skip text
     * output.
     */
    public void writeStringToTextFile(BufferedWriter out, String text) throws IOException {
        if (out != null) {
            out.write(text);
        }
    }

    public void writeStringwithLongToTextFile(BufferedWriter out, String text, long value) throws IOException {
        if (out != null) {
            out.write(text + value);
        }
    }

    public void writeStringwithStringToTextFile(BufferedWriter out, String text, String value) throws IOException {
        if (out != null) {
            out.write(text + value);
        }
    }

    /**
     * Writes the label followed by the padded upper-case hex of value, e.g. 255 gives "FF" and 10
     * gives "0A".
     */
    public void writeStringwithConvertValue(BufferedWriter out, String text, long value) throws IOException {
        if (out != null) {
            writeStringwithStringToTextFile(out, text, convertLongtoHexa(value));
        }
    }

    public void outNewLine(BufferedWriter out) throws IOException {
        if (out != null) {
            out.newLine();
        }
    }

    /**
     * Pads to an even digit count with one leading zero, e.g. 0xABC gives "ABC" and then "0ABC".
     * Negative values give 16 two's-complement digits, which need no padding.
     */
    public String convertLongtoHexa(Long value) {
        String conHexValue = Long.toHexString(value).toUpperCase(Locale.US);
        int length = conHexValue.length();
        if (length % 2 != 0) {
            conHexValue = "0" + conHexValue;
        }
        return conHexValue;
    }

    /**
     * Returns a Double when the formatted subfield text parses in the default locale, the unparsed
     * text when parsing fails, and 0.0 when signal is null or the subfield gives no text.
     */
    public Object getConvertedData(Signal signal, Long nData) {
        double convertedData = 0;
        if (signal != null) {
            // The signal's spec is placed on the shared DID provider only while the raw bytes are
            // loaded into the subfield, then reset to null before the formatted value is read.
            VirtualNetworkHelper.getDidProviderObject().setSpec(signal.getSpec());
            Subfield vehicleDomainSubfieldForSignal = getVehicleDomainSubfieldForSignal(signal);
            vehicleDomainSubfieldForSignal.setDidData(longToBytes(nData));
            VirtualNetworkHelper.getDidProviderObject().setSpec(null);
            String originalValueStr = vehicleDomainSubfieldForSignal.getDataFormatted();

            if (originalValueStr != null) {
                try {
                    // NumberFormat.parse reads the leading number of the text, so trailing text
                    // after the number does not cause a failure.
                    NumberFormat nf = NumberFormat.getInstance();
                    convertedData = nf.parse(originalValueStr).doubleValue();
                } catch (ParseException ex) {
                    // Cannot do anything, if the unit conversion fails.
                    LOG.debug("CFR : unit conversion failed - using original value instead..");
                    return originalValueStr;
                }
            }
        }
        return convertedData;
    }

    private Subfield getVehicleDomainSubfieldForSignal(Signal signal) {
        // Builds the lookup key from the signal's node address, name, id and bit range, then asks
        // the ServiceProcessor for the matching subfield.
        SignalId signalId = new SignalId(signal.getNodeAddress(), signal.getName(), signal.getSignalId(),
                signal.getLsb(), signal.getMsb());

        ServiceProcessor service = ServiceHelper.getService(ServiceProcessor.class);
        return service.getSignalSubfield(signalId);
    }

    public byte[] longToBytes(Long x) {
        // Big-endian eight bytes, e.g. 0x1234 gives 00 00 00 00 00 00 12 34.
        return ByteBuffer.allocate(8).putLong(x).array();
    }

    /**
     * Returns only the system letter and first digit, and formatDtc appends the rest. Values above
     * 0xFFFF give "".
     */
    private String vrFormatDtc(int dtc) {
        // The top nibble of the DTC selects the system letter and first digit
        if (dtc <= 0xFFFF) {
            switch (dtc >> 12 & 0xF) {
            case 0:
            case 1:
            case 2:
            case 3:
                return "P" + ((dtc >> 12) & 0xF);
            case 4:
            case 5:
            case 6:
            case 7:
                // Nibbles 4 to 7 map to C0 to C3, e.g. 0x4123 gives "C0". P, B and U follow the
                // same pattern, subtracting 0, 8 and 12.
                return "C" + (((dtc >> 12) & 0xF) - 4);
            case 8:
            case 9:
            case 10:
            case 11:
                return "B" + (((dtc >> 12) & 0xF) - 8);
            case 12:
            case 13:
            case 14:
            case 15:
                return "U" + (((dtc >> 12) & 0xF) - 12);
            default:
                return vrFormatHexNumber(dtc);
            }
        } else {
            return "";
        }
    }

    private String vrFormatHexNumber(int num) {
        int digits = 4;
        StringBuilder str = new StringBuilder("");

        if (digits == 0) {
            int tempNum = num;
            while (tempNum != 0) {
                tempNum >>= 8;
                digits++;
            }
        }
        for (int i = 0; i < digits; i++) {
            int shift = 4 * (digits - i - 1);
            int temp = (num & (0xF << shift)) >> shift;
            if (temp < 10) {
                str.append(48 + temp);
            } else if (temp <= 16) {
                str.append(65 + temp - 10);
            }
        }
        return str.toString();
    }

    /**
     * Same as createCsavFile, except an IOException is logged instead of thrown.
     */
    public void createCsavFiles(String recordingName, String cfrDataDirectory, String strCsavFileNameWithExt,
            String csavfile) {
        try {
            createCsavFile(recordingName, cfrDataDirectory, strCsavFileNameWithExt, csavfile);
        } catch (IOException e) {
            LOG.error("Error writing file {}", e.getMessage(), e);
        }
    }

    /**
     * Copies folder/configFileName to folder/recordingFilename + csavfile, e.g. "D/VIN_REC1" +
     * ".csav", then writes the matching .cinfo.
     */
    public void createCsavFile(String recordingFilename, String recordingFolder, String configFileName, String csavfile)
            throws IOException {

        String inputConfigFile = recordingFolder + "/" + configFileName;
        String outConfigFile = recordingFolder + "/" + recordingFilename + csavfile;
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {

            inputStream = new FileInputStream(new File(inputConfigFile));
            outputStream = new FileOutputStream(new File(outConfigFile));
            
            byte[] buffer = new byte[1024];
            int length = 0;
            // read returns -1 at end of stream, which ends the loop. Bytes are copied in 1 KB
            // chunks.
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }
            // The .cinfo is written once the copy finishes, before the streams close in finally.
            createCinfoFile(outConfigFile, csavfile);
        } finally {
            // The output close has its own catch, so a failure there is logged and the input
            // stream is still closed. A failure closing the input is thrown to the caller.
            try {
            if (outputStream  != null) {
            outputStream.close();
            }
            } catch (IOException ex) {
            	LOG.error("output stream",ex);
            }
            if (inputStream  != null) {
            inputStream.close();
            }
        }
    }

    private void createCinfoFile(String outConfigFile, String csavfile) {
        // Derives the name by replacing the csav extension string, e.g. "D/VIN_REC1.csav" gives
        // "D/VIN_REC1.cinfo".
        File file = new File(outConfigFile.replace(csavfile, ".cinfo"));
        BufferedWriter out = null;
        try {
            // PrintWriter creates or truncates the file. Write failures are logged, not thrown.
            out = new BufferedWriter(new PrintWriter(file, "UTF-8"));
            String string = "{\"description\":null}";
            out.write(string);
        } catch (final IOException e) {
            LOG.error("writing to file failed!" + e.getMessage(), e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (final IOException e) {
                    LOG.error("Closing of Buffered Writer failed - CINFO!" + e.getMessage(), e);
                }
            }
        }
    }
    
    private void removeDTCFromList(List<CFRDTCData> lstData, int numDTCCodes, int nTotalDTCCodes) {
        int nIndex;
        /* removing all extra codes */
        for (nIndex = nTotalDTCCodes - 1; nIndex >= numDTCCodes; nIndex--) {
            lstData.remove(nIndex);
        }
    }
    
    /**
     * For each type-0 entry it removes the first type-1 entry with the same code, and for each
     * type-2 entry the first type-3 one. The type-0 or type-2 entry itself is kept, and code -3 is
     * skipped. Example: [(A,0),(B,1),(A,1)] becomes [(A,0),(B,1)].
     */
    public void processDtcModuleData(Map.Entry<String, List<CFRDTCData>> entry) {

        int loopCodes;
        int code = 0;
        int codeType = 0;
        int foundIndex = 0;
        List<CFRDTCData> lstData = entry.getValue();
        int numDTCCodes = lstData.size();
        int nTotalDTCCodes = numDTCCodes;
        for (loopCodes = 0; loopCodes < numDTCCodes; loopCodes++) {
            codeType = lstData.get(loopCodes).getDTCCodeType();
            code = lstData.get(loopCodes).getDTCCode();

            // A fresh flag per entry serves as processPendingLoop's second result.
            AtomicBoolean found = new AtomicBoolean(false);
            if (code != -3) {
                if (codeType == 0) {
                    foundIndex = processPendingLoop(lstData, code, numDTCCodes, 1, foundIndex, found);
                } else if (codeType == 2) {
                    foundIndex = processPendingLoop(lstData, code, numDTCCodes, 3, foundIndex, found);
                }

                if (found.get()) {
                    numDTCCodes--;
                    // A match before the current index shifts the current entry down one slot, so
                    // stepping back keeps the next pass on the next unprocessed entry.
                    if (foundIndex < loopCodes) {
                        loopCodes--;
                    }
                }
            }
        }

        // Matched entries were overwritten by the shifts, which leaves stale copies past
        // numDTCCodes that are cut off here.
        removeDTCFromList(lstData, numDTCCodes, nTotalDTCCodes);
    }

    /**
     * Only the first match among the first numDTCCodes entries is taken. Each later entry's code
     * and type are copied one slot down over it. When nothing matches, foundIndVal is returned
     * unchanged.
     */
    private int processPendingLoop(List<CFRDTCData> lstData, int code, int numDTCCodes, int codeTypeValue, int foundIndVal, AtomicBoolean found) {
        int loop;
        int foundIndex = foundIndVal;
        for (loop = 0; loop < numDTCCodes; loop++) {
            if (!found.get()) {
                if (code == lstData.get(loop).getDTCCode() && lstData.get(loop).getDTCCodeType() == codeTypeValue) {
                    found.set(true);
                    foundIndex = loop;
                }
            } else {
                // shift the remaining entries down over the matched one
                lstData.get(loop - 1).setDTCCodeType(lstData.get(loop).getDTCCodeType());
                lstData.get(loop - 1).setDTCCode(lstData.get(loop).getDTCCode());
            }
        }
        return foundIndex;
    }
    public void writeCFRRecordSampleDataLessThanFourBytesData(GroupSameDidSignal groupDID, int nLSB, int nMSB,
            CFRRecordingConverter cfrRecordingManager, String szSigName, long nData, long nTimeStamp) {
        // A zero timestamp drops the sample with only a debug log.
        if (nTimeStamp != 0L) {
            if (groupDID != null && groupDID.isMultipleSignalFound()) {
                // For a group of signals sharing a DID, values are gathered per timestamp with
                // their bit range. When the group's signal count reads zero after the add, its
                // buffer is reversed in place and sent as one ByteBuffer sample.
                groupDID.addData(nTimeStamp, nData, nLSB, nMSB);
                if (groupDID.getSignalCount() == 0) {
                    byte[] bufData = groupDID.getData(nTimeStamp).array();
                    CFRUploadImplHelper.reverse(bufData);
                    cfrRecordingManager.addCommsSample(nTimeStamp, szSigName, ByteBuffer.wrap(bufData));
                }
            } else {
                cfrRecordingManager.addCommsSample(nTimeStamp, szSigName, nData);
            }
        } else {
            LOG.debug("Sampel timestamp is zero");
        }
    }
    
    /**
     * Works in place and needs at least one entry, since get(0) on an empty list throws. Only
     * adjacent equal codes merge, e.g. [(A,0),(A,1),(B,3)] gives A with type 3 and B with type 8
     * and returns 2. Entries past the returned count are left stale.
     */
    public int condenseDTCTypes(List<CFRDTCData> lstData) {
        int last = 0, res = 0;
        // The loop starts at index 1, so the first entry's type is turned into its bit here.
        lstData.get(last).setDTCCodeType(1 << lstData.get(last).getDTCCodeType());

        for (int codeNum = 1; codeNum < lstData.size(); codeNum++) {
            /* found the same code again, update the type */
            if (lstData.get(last).getDTCCode() == lstData.get(codeNum).getDTCCode()) {
                res = lstData.get(last).getDTCCodeType();
                res |= (1 << (lstData.get(codeNum).getDTCCodeType()));
                lstData.get(last).setDTCCodeType(res);
            } else {
                /* found a different code, fill in the data */
                last++;
                lstData.get(last).setDTCCode(lstData.get(codeNum).getDTCCode());

                res = 0;
                res |= (1 << (lstData.get(codeNum).getDTCCodeType()));
                lstData.get(last).setDTCCodeType(res);
            }
        }
        /* Return the number of records we condensed into the list */
        return last + 1;
    }

    /**
     * Adds at most one DtcList, passing the whole mask, when any of the low four bits is set. A
     * mask of 0 adds nothing.
     */
    public void formatDTCDefault(List<DtcList> moduleDtcList, int code, int codeType, int nodeAddress) {
        for (int i = 0; i < 4; i++) {
            if ((codeType & (1 << i)) != 0) {
                formatDtc(moduleDtcList, code, codeType, nodeAddress);
                break;
            }
        }
    }
    
    public void formatDtc(List<DtcList> moduleDtcList, int nCode, int codeCategory, int nodeAddress) {
        int nDtcNum;
        int iFailureType = 0;
        int statusByte = 0;
        List<DTCInfo> dtcInfoList = new ArrayList<>();

        DtcList dTCList = new DtcList();
        DTCInfo dtcInfo = new DTCInfo();
        
        // Pre-All/Post-All layout: DTC number in the upper 16 bits, failure type in bits 8 to 15,
        // status in the low byte. Other codes keep the low 14 bits and zero for both.
        if ((codeCategory & DTC_CATEGORY_PREALL) != 0 || (codeCategory & DTC_CATEGORY_POSTALL) != 0) {
            // Pre-All / Post-All codes hold the DTC number in the upper two bytes
            byte[] nCodeAsByte = ByteBuffer.allocate(4).putInt(nCode).array();
            StringBuilder stringBuilder = new StringBuilder();

            for (byte b : nCodeAsByte) {
                stringBuilder.append(String.format("%02x ", b & 0xff));
            }

            String num = stringBuilder.toString();
            nDtcNum = (Integer.parseInt(num.replace(" ", "").substring(0, 4), 16));

            iFailureType = (nCode & 0xFF00) >> 8;
            statusByte = nCode & 0xFF;
        } else {
            // 0x3FFF clears the top two bits, e.g. 0xC123 gives 0x0123, so the prefix is always P0
            // to P3 here.
            nDtcNum = (nCode & 0x3FFF);
        }
        dtcInfo.setDtcNum(nDtcNum);
        dTCList.setTestId("CONT");
        dtcInfo.setFailureTypeCode(iFailureType);
        dtcInfo.setStatusByteDesc(statusByte);
        // Issues one MML command for each DTC that is formatted.
        dtcInfo.setDtcFormat(getDtcFormat(nodeAddress));
        String num = String.format("%03x", nDtcNum);
        String strDtcNum = vrFormatDtc(nDtcNum);
        // A four-digit hex loses its first digit, which the prefix already encodes, e.g. 0x4123
        // gives "C0" + "123" = "C0123". %03x keeps hex letters lower case.
        num = strDtcNum + (((num.length() > 3) ? num.substring(1) : num));
        dtcInfo.setSaeCode(num);

        dtcInfoList.add(dtcInfo);
        dTCList.setDtcInfoList(dtcInfoList);
        dTCList.setTestStatus(COMPLETED);
        moduleDtcList.add(dTCList);
    }

    private String getDtcFormat(int nodeAddressInt) {
        String dtcFormat = "00";
        String nodeAddress = Integer.toString(nodeAddressInt);

        try {
            // The node address is sent as a decimal string. Any exception is logged, and the
            // default "00" is returned.
            dtcFormat = CommandHelper.getCommandInvoker()
                    .invoke(new DtcDescriptionMMLCommand(nodeAddress, SELF_TEST_FORD_SAE_DTC_FORMAT));
        } catch (Exception e1) {
            LOG.error("Exception while reading data from mml", e1);
        }
        return dtcFormat;
    }

}
