package com.melbevan.fdt.application.cfr.upload.remote;

import com.melbevan.dsp.domain.utilities.helpers.ServiceHelper;
import com.melbevan.dsp.domain.vehicle.module.did.Subfield;
import com.melbevan.dsp.domain.vehicle.services.ServiceProcessor;
import com.melbevan.fdt.application.cfr.upload.CFRDTCData;
import com.melbevan.fdt.application.cfr.upload.CFRUploadImplHelper;
import com.melbevan.fdt.application.cfr.upload.GroupSameDidSignal;
import com.melbevan.fdt.application.cfr.upload.playback.CFRRecordingConverter;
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
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoteCFRUploadConvertHelperSupport {

    private static final int DTC_CATEGORY_PREALL = 0x0002;
    private static final int DTC_CATEGORY_POSTALL = 0x0008;
    public static final String COMPLETED = "Completed";
    private static final Logger LOG = LoggerFactory.getLogger(RemoteCFRUploadConvertHelperSupport.class);

    /**
     * this method is to get the a did value from nData
     * @param signal signal instance
     * @param nData long data converted from did string
     * @return converted data value
     */
    public Object getConvertedData(Signal signal, Long nData) {
        // A null signal or a null formatted value returns 0.0. A parse failure returns the raw
        // string, so callers may get either a Double or a String.
        Object convertedData = 0.0;

        if (null != signal) {
            final Subfield subfield = getVehicleDomainSubfieldForSignal(signal);

            // nData must not be null, because unboxing it for the byte conversion would throw.
            subfield.setDidData(longToBytes(nData));

            String originalValueStr = subfield.getDataFormatted();
            if (originalValueStr != null) {

                try {
                    // Uses the default locale's number format and reads only the leading number,
                    // so "12.5 km/h" yields 12.5 where '.' is the decimal mark.
                    NumberFormat nf = NumberFormat.getInstance();
                    convertedData = nf.parse(originalValueStr).doubleValue();
                } catch (ParseException ex) {
                    LOG.debug("CFR : unit conversion failed - using original value instead..");
                    return originalValueStr;
                }
            }
        }
        return convertedData;
    }

    /**
     * this method is to get the subfield info for a signal
     * @param signal using signal to get the subfield
     * @return subfield instance
     */
    private Subfield getVehicleDomainSubfieldForSignal(Signal signal) {
        SignalId signalId = new SignalId(signal.getNodeAddress(), signal.getName(), signal.getSignalId(),
                signal.getLsb(), signal.getMsb());
        ServiceProcessor service = ServiceHelper.getService(ServiceProcessor.class);
        return service.getSignalSubfield(signalId);
    }

    /**
     * this sub is to convert long data to byte array
     * @param x nData long data
     * @return converted data
     */
    public byte[] longToBytes(Long x) {
        // ByteBuffer defaults to big-endian, so 0x1234 becomes 00 00 00 00 00 00 12 34.
        return ByteBuffer.allocate(Long.BYTES).putLong(x).array();
    }

    /**
     * this method is to get the letter-and-digit prefix of a dtc code
     * @param dtc dtc code
     * @return dtc prefix string, empty if the code is out of range
     */
    public String vrFormatDtc(int dtc) {
        String strDiag = "";

        // The top four bits of a 16-bit code choose the letter and digit. 0x1234 gives "P1",
        // 0x5A10 gives "C1", and 0xC001 gives "U0". A value above 0xFFFF returns an empty string.
        if (dtc <= 0xFFFF) {
            int nType = (dtc >> 12) & 0xF;
            switch (nType) {
                case 0:
                case 1:
                case 2:
                case 3:
                    strDiag = "P" + nType;
                    break;

                case 4:
                case 5:
                case 6:
                case 7:
                    strDiag = "C" + (nType - 4);
                    break;

                case 8:
                case 9:
                case 10:
                case 11:
                    strDiag = "B" + (nType - 8);
                    break;

                case 12:
                case 13:
                case 14:
                case 15:
                    strDiag = "U" + (nType - 12);
                    break;

                default:
                    strDiag = vrFormatHexNumber(dtc, 4);
                    break;
            }
        }

        return strDiag;
    }

    /**
     * this method is to convert hex value to string
     * @param num hex number
     * @param minDigits min digit
     * @return converted number
     */
    private String vrFormatHexNumber(int num, int minDigits) {
        StringBuilder strValue = new StringBuilder("");
        int temp;
        int digits = minDigits;
        if (digits == 0) {
            temp = num;
            while (temp != 0) {
                temp = temp >> 8;
                digits++;
            }
        }
        for (int i = 0; i < digits; i++) {
            int shift = 4 * (digits - i - 1);
            temp = (num & (0xF << shift)) >> shift;
            if (temp < 10) {
                strValue.append(48 + temp);
            } else if (temp <= 0x10) {
                strValue.append(65 + temp - 10);
            }
        }
        return strValue.toString();
    }

    /**
     * Function to copy the config file and save it as .csav
     *
     * @param recordingFilename
     * @param recordingFolder
     * @param configFileName
     * @throws IOException
     */
    public void createCsavFile(String recordingFilename, String recordingFolder, String configFileName) throws IOException{
        // The copy gets the recording's name with a .csav extension and sits in the same folder as
        // the config file.
        String inputConfigFile = recordingFolder + "/" + configFileName;
        String outConfigFile = recordingFolder + "/" + recordingFilename + ".csav";
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;

        try {
            inputStream = new FileInputStream(new File(inputConfigFile));
            outputStream = new FileOutputStream(new File(outConfigFile));

            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream, which ends the loop.
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }
            // The .cinfo file is written while both streams are still open.
            createCinfoFile(outConfigFile);
        } finally {
            // The output stream is closed first, and any failure there is only logged. A failure
            // closing the input stream propagates to the caller.
            try {if (outputStream != null) {
                outputStream.close();
            }} catch (IOException ex){
                LOG.error("output stream", ex);
            }
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }

    /**
     * Function to generate the .cinfo file of the respective .csav recording
     *
     * @param outConfigFile
     * @throws IOException
     */
    public void createCinfoFile(String outConfigFile) throws IOException {
        // Every ".csav" in the path is replaced, not only the extension.
        File file = new File(outConfigFile.replace(".csav", ".cinfo"));
        BufferedWriter out = null;

        try {
            out = new BufferedWriter(new PrintWriter(file, "UTF-8"));
            out.write("{\"description\":null}");
        } catch (IOException e) {
            LOG.error("writing to file failed!" + e.getMessage(), e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    LOG.error("Closing of Buffered Writer failed!" + e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Function to write a line separator to the text
     *
     * @param out
     * @throws IOException
     */
    public void outNewLine(BufferedWriter out) throws IOException {
        if (null != out) {
            // newLine writes the platform line separator, while the header text uses "\r\n".
            out.newLine();
        }
    }


    private void removeDTCFromList( List<CFRDTCData> lstData, int numDTCCodes, int nTotalDTCCodes ){
        //remove the duplicates which have just the pre-/post code being different and are the same otherwise.

        for (int nIndex = nTotalDTCCodes - 1; nIndex >= numDTCCodes; nIndex--) {
            lstData.remove(nIndex);
        }
    }

    /**
     * Drops the pending twin of each code: a type 0 (PRE) entry removes a type 1 entry with the
     * same code, and a type 2 (POST) entry removes a matching type 3. Removal shifts later entries
     * left and shrinks the live count, and the tail is cut off once the loop ends.
     */
    public void processDtcModuleData( Map.Entry<String, List<CFRDTCData>> entry ){
        int codeType = 0;
        int code = 0;
        int foundIndex = 0;

        List<CFRDTCData> lstData = entry.getValue();
        int numDTCCodes = lstData.size();
        final int nTotalDTCCodes = numDTCCodes;

        // Check to see if code should be added to the list
        for (int loopCodes = 0; loopCodes < numDTCCodes; loopCodes++) {
            codeType = lstData.get(loopCodes).getDTCCodeType();
            code = lstData.get(loopCodes).getDTCCode();
            AtomicBoolean found = new AtomicBoolean(false);

            // -3 marks a code that is shown as a dash
            if (code != -3) {
                if (codeType == 0) { //PRE
                    foundIndex = processPendingLoop(lstData, code, numDTCCodes, 1, foundIndex, found);
                } else if (codeType == 2) { //POST
                    foundIndex = processPendingLoop(lstData, code, numDTCCodes, 3, foundIndex, found);
                }

                if (found.get()) {
                    numDTCCodes--;
                    // When the removed entry sat before the current one, the current entry moved
                    // down by one. Stepping back lets the loop go on with the entry that followed
                    // it.
                    if (foundIndex < loopCodes)
                        loopCodes--;
                }
            }
        }

        removeDTCFromList( lstData, numDTCCodes, nTotalDTCCodes );

    }


    /**
     * this method is to process the pending states
     * @param lstData input list for updating
     * @param code code of the subfield
     * @param numDTCCodes total number of dtc codes
     * @param codeTypeValue corresponding code type
     * @param initialFoundIndex initially found index
     * @param found set when a matching code is found
     * @return index of the matching code, or initialFoundIndex if none
     */
    private int processPendingLoop(List<CFRDTCData> lstData, int code, int numDTCCodes, int codeTypeValue, int initialFoundIndex, AtomicBoolean found) {
        int foundIndex = initialFoundIndex;
        // After a match, every later entry moves down one slot. Only code and type are moved; any
        // other fields of CFRDTCData stay in their slot. The last live slot keeps a stale copy
        // until removeDTCFromList trims it.
        for (int loop = 0; loop < numDTCCodes; loop++) {
            if (!found.get()) {
                if (code == lstData.get(loop).getDTCCode() && lstData.get(loop).getDTCCodeType() == codeTypeValue) {
                    found.set(true);
                    foundIndex = loop;
                }
            } else {
                lstData.get(loop - 1).setDTCCodeType(lstData.get(loop).getDTCCodeType());
                lstData.get(loop - 1).setDTCCode(lstData.get(loop).getDTCCode());
            }
        }
        return foundIndex;
    }

    /**
     * Function to add CFR record sample data to the recording
     * @param groupDID
     * @param nLSB
     * @param nMSB
     * @param cfrRecordingManager
     * @param szSigName
     * @param nData
     * @param nTimeStamp
     */
    public void writeCFRRecordSampleDataLessThanFourBytesData(GroupSameDidSignal groupDID, int nLSB, int nMSB, CFRRecordingConverter cfrRecordingManager, String szSigName, long nData, long nTimeStamp){
        // Samples with a zero timestamp are dropped.
        if(nTimeStamp != 0) {
            if (null != groupDID && (groupDID.isMultipleSignalFound())) {
                groupDID.addData(nTimeStamp, nData, nLSB, nMSB);
                // Once all data for given timestamp is added, append it to the recording
                if (groupDID.getSignalCount() == 0) {
                    byte[] bufData = groupDID.getData(nTimeStamp).array();
                    CFRUploadImplHelper.reverse(bufData);
                    cfrRecordingManager.addCommsSample(nTimeStamp, szSigName, ByteBuffer.wrap(bufData));
                }
            } else {
                cfrRecordingManager.addCommsSample(nTimeStamp, szSigName, nData);
            }
        }
        else{
            LOG.debug("Sampel timestamp is zero");
        }
    }

    /**
     * this method is to check the recording start/stop status
     * @param cfrRecordingManager required to update the timestamp for recording
     * @param nParamData param data for record status
     * @param nTimeStamp timestamp of the recording start
     */
    public void paramDataTwo(CFRRecordingConverter cfrRecordingManager, long nParamData, long nTimeStamp) {
        if (nParamData == 2) {
            // Only a value of 2 acts. The first timestamp is set to 10000 and stays there unless
            // nTimeStamp is positive.
            cfrRecordingManager.updateRecordingFirstTimeStamp(10000);
            if(nTimeStamp>0)
                cfrRecordingManager.updateRecordingFirstTimeStamp(nTimeStamp);
        }
    }

    /**
     * Needs a non-empty list with equal codes next to each other; only neighbours are merged. Each
     * type t becomes bit 1 << t, and duplicates are OR-ed into one entry. For example, [A type 0,
     * A type 2, B type 1] leaves slot 0 as code A with type 1|4 = 5 and returns 2. Entries past
     * the returned count are left in place.
     */
    public int condenseDTCTypes( List<CFRDTCData> lstData ){
        int numVals = 0;

        lstData.get( numVals ).setDTCCodeType(  1 << lstData.get( numVals ).getDTCCodeType() );
        //If two codes are the same then we've got two types in one code
        for(int codeNum = numVals + 1; codeNum < lstData.size(); codeNum++ )
        {
            if( lstData.get( numVals ).getDTCCode() == lstData.get( codeNum ).getDTCCode() )
            {
                int res = lstData.get( numVals ).getDTCCodeType();
                res |= 1 << lstData.get( codeNum ).getDTCCodeType();
                lstData.get( numVals ).setDTCCodeType( res );
            }
            else
            {
                numVals++;
                lstData.get( numVals ).setDTCCode( lstData.get( codeNum ).getDTCCode() );
                int res = 1 << lstData.get( codeNum ).getDTCCodeType();
                lstData.get( numVals ).setDTCCodeType( res );
            }
        }

        //Because we want the count not the last value so increment
        return numVals + 1;

    }


    /**
     * codeType is a bit mask from condenseDTCTypes. At most one DTC is added, and only when one of
     * bits 0 through 3 is set; the whole mask is passed on.
     */
    public void formatDTCDefault( List<DtcList> moduleDtcList, int code, int codeType, boolean preTrig ) {

        /*
         * Pre types = 0, 1 and post types = 2, 3.
         */

        for( int i = 0; i < 4; i++ ) {
            if( (( 1 << i ) & codeType) != 0 ) {
                formatDtc( moduleDtcList, code, codeType, preTrig );
                break;
            }
        }
    }


    /**
     * Function to format the DTC and DTC status and add it to the module DTC list
     *
     * @param moduleDtcList
     * @param nCode
     * @param codeCategory
     * @param preTrig
     */
    public void formatDtc( List<DtcList> moduleDtcList, int nCode, int codeCategory, boolean preTrig ) {

        int statusByte = 0x00;
        int iFailureType = 0;

        List<DTCInfo> dtcInfoList = new ArrayList<>();
        DtcList dTCList = new DtcList();
        DTCInfo dtcInfo = new DTCInfo();
        // 0x0002 is bit 1 << 1 and 0x0008 is bit 1 << 3, which match types 1 and 3 after
        // condenseDTCTypes.
        boolean checkCodeCategory = ( ( codeCategory & DTC_CATEGORY_PREALL ) != 0 ) || ( ( codeCategory & DTC_CATEGORY_POSTALL ) != 0 );

        int nDtcNum;
        //get J2012 DTC + FMI + OC codes
        if( checkCodeCategory )//If full current, pending and history or posterior then updated
        {
            // The four bytes are turned into hex, and the first four digits are the upper 16 bits.
            // For 0x12345678 this gives DTC 0x1234, failure type 0x56 and status byte 0x78.
            byte[] nCodeAsByte = ByteBuffer.allocate(4).putInt(nCode).array();
            StringBuilder stringBuilder = new StringBuilder();

            for(byte b: nCodeAsByte) {
                stringBuilder.append(String.format("%02x ", b & 0xff));
            }
            String num = stringBuilder.toString();
            nDtcNum = Integer.parseInt(num.replace(" ", "").substring(0, 4), 16);
            //failure type
            iFailureType = (nCode & 0xFF00) >> 8;

            //Status byte
            statusByte = nCode & 0xFF;

        } else {
            //get DTC
            nDtcNum = nCode & 0x3FFF;
        }

        dtcInfo.setDtcNum(nDtcNum);
        if(preTrig){
            dTCList.setTestId("CONT");
            dTCList.setTestStatus("Completed");
        }
        else{
            dTCList.setTestId("Not run");
            dTCList.setTestStatus("Not run");
        }
        dtcInfo.setFailureTypeCode(iFailureType);
        dtcInfo.setStatusByteDesc(statusByte);
        String num = String.format("%03x", nDtcNum);
        // The letter prefix is followed by the last three hex digits in lower case, so 0x1234
        // becomes "P1234" and 0x1abc becomes "P1abc".
        String strDtcNum = vrFormatDtc(nDtcNum) + ((num.length() > 3)?num.substring(1):num);
        dtcInfo.setSaeCode(strDtcNum);
        dtcInfoList.add(dtcInfo);
        dTCList.setDtcInfoList(dtcInfoList);
        moduleDtcList.add(dTCList);
    }
}
