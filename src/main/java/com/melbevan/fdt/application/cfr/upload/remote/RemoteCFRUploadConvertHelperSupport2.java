package com.melbevan.fdt.application.cfr.upload.remote;

import com.melbevan.fdt.application.cfr.upload.playback.CFRRecordingConverter;

import java.io.BufferedWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Text writers for the CFR log. Each one skips a null writer without error.
 */
public class RemoteCFRUploadConvertHelperSupport2 {

    public static final String COMPLETED = "Completed";
    private static final Logger LOG = LoggerFactory.getLogger(RemoteCFRUploadConvertHelperSupport2.class);

    /**
     * this method is to write the string data to text file
     * @param out using buffered writer to write data
     * @param text string to be added in text file
     * @throws IOException is for exception handling
     */
    public void writeStringToTextFile(BufferedWriter out, String text) throws IOException {
        if (null != out) {
            out.write(text);
        }
    }

    /**
     * this sub is to write the string and long to text file
     * @param out using buffered writer to write data
     * @param text string to be written to text file
     * @param nData long data to write to text file
     * @throws IOException is for exception handling
     */
    public void writeStringwithLongToTextFile(BufferedWriter out, String text, long nData) throws IOException {
        if (null != out) {
            // A null String argument is written as the text "null".
            out.write(text + nData);
        }
    }

    /**
     * this method is to write string and string into text file
     * @param out using buffered writer to write data
     * @param text string to write to text file
     * @param nData to write to text file
     * @throws IOException is for exception handling
     */
    public void writeStringwithStringToTextFile(BufferedWriter out, String text, String nData) throws IOException {
        if (null != out) {
            out.write(text + nData);
        }
    }

    /**
     * this method is to convert long value to hex decimal and write to text file
     * @param out using buffered writer to write data
     * @param text string to be written to text file
     * @param nData long data
     * @throws IOException is for exception handling
     */
    public void writeStringwithConvertValue(BufferedWriter out, String text, long nData) throws IOException {
        if (null != out) {
            writeStringwithStringToTextFile (out, text, convertLongtoHexa (nData) );
        }
    }

    /**
     * this method is to convert long to hex data
     * @param value long nData
     * @return converted data
     */
    public String convertLongtoHexa(Long value) {
        // Pads to an even number of digits, so 0xABC becomes "0ABC". Negative values print as 16
        // two's-complement digits, so -1 becomes "FFFFFFFFFFFFFFFF". Locale.US keeps the
        // upper-casing independent of the default locale.
        String conHexValue = Long.toHexString(value).toUpperCase(Locale.US);
        int length = conHexValue.length();
        if(length%2 != 0) {
            conHexValue = "0" + conHexValue;
        }

        return conHexValue;
    }

    /**
     * this method is to convert epoch to date
     * @param epochSt string nData
     * @return formatted date
     */
    private String convertToDate(String epochSt) {
        // The input is whole seconds, hence the multiplication by 1000. A non-numeric or null
        // string throws NumberFormatException. The date is formatted in the default time zone.
        long epoch = Long.parseLong(epochSt);
        Date expiry = new Date(epoch * 1000);
        SimpleDateFormat formateDate = new SimpleDateFormat("MM/dd/yyyy");

        return formateDate.format(expiry);
    }

    /**
     * this method is to convert epoch to time format
     * @param epochSt string data for conversion
     * @return converted time
     */
    private String convertToTime(String epochSt) {
        long epoch = Long.parseLong(epochSt);
        Date expiry = new Date(epoch * 1000);
        // "HH" is a 24-hour clock, so 01:05 prints as "01:05:00" and 13:05 as "13:05:00".
        SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm:ss");

        return formatTime.format(expiry);
    }

    /**
     * @param out  implementation for writing into the text file
     * @param cfrRecordingManager instance of CFRRecordingConverter
     * @param filePreamble  required for writing the header
     * @return number of module for writing to text file
     * @throws IOException is for exception handling
     */
    public long writeCFRRecordHeader(BufferedWriter out, CFRRecordingConverter cfrRecordingManager, RemoteCFRFilePreamble filePreamble) throws IOException {
            // Every field line begins with "\r\n", so each value ends its own line only when the
            // next write starts.
            writeStringToTextFile(out, "******************************************************************************************\r\n");
            //Write Header information
            writeStringToTextFile(out, "FILE PREAMBLE\r\n");
            writeStringwithLongToTextFile(out, "\r\nNumber of Modules=", filePreamble.getModuleMapping().size());
            writeStringwithStringToTextFile(out, "\r\nFile Date        =", convertToDate(filePreamble.getEpochTime()));
            writeStringwithStringToTextFile(out, "\r\nFile Time        =", convertToTime(filePreamble.getEpochTime()));
            writeStringwithStringToTextFile(out, "\r\nTrigger Module   =", filePreamble.getTrigModule());
            writeStringwithStringToTextFile(out, "\r\nTrigger Parameter=", filePreamble.getTrigParameter());
            writeStringwithLongToTextFile(out, "\r\nTrigger Timestamp=", filePreamble.getTrigTimeStamp());
            // The converter gets the trigger timestamp multiplied by 1000, so 42 becomes 42000.
            // This happens even when out is null.
            cfrRecordingManager.updateTriggerTimeStamp(filePreamble.getTrigTimeStamp() * 1000);
        // Matches the "Number of Modules" value written above.
        return filePreamble.getModuleMapping().size();
    }
}
