package com.melbevan.fdt.application.selftest.utils.dtc;

import com.melbevan.etis.runtime.mdx.Dtc;
import com.melbevan.fdt.hmi.selftest.common.DID;
import com.melbevan.otx.services.vehicle.model.Signal;

import java.math.BigInteger;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DTCUtil {

    private static final Logger LOG = LoggerFactory.getLogger(DTCUtil.class);

    /**
     * Converts a hex coded String DTC to a Pcode String.
     * Invalid hex DTC or if it has less than 4 digits will return an empty String.
     *
     * @param hexDtc
     * @return
     */
    public static String convertToPcode(String hexDtc) {
        String retVal = "";
        int code = -1;

        try {
            // The prefix is tested on an uppercased copy, so "0x" and "0X" are both stripped from
            // the original.
            String hexCode = hexDtc.toUpperCase(Locale.US).startsWith("0X") ? hexDtc.substring(2) : hexDtc;
            // Only the first four hex digits are used, so trailing bytes such as a third DTC byte
            // are ignored. Shorter or null input throws and is caught, which returns "".
            hexCode = hexCode.substring(0, 4);
            code = new BigInteger(hexCode, 16).intValue();
        } catch (Exception e) {
            LOG.error(e + "Invalid  DTC code (should have 4 digits)", e);
            return retVal;
        }

        retVal = convertToPcode(code);

        return retVal;
    }

    /**
     * Converts a raw byte array DTC to a Pcode String.
     *
     * @param byteArray
     * @return
     */
    public static String convertToPcode(byte[] byteArray) {
        return convertToPcode(byteArrayToHexString(byteArray));
    }

    /**
     * Converts int DTC to Pcode String
     *
     * @param code
     * @return
     * E.g. 0xXXXX
     *       ^ - error code type
     */
    public static String convertToPcode(int code) {
        // The top two bits of the 16-bit code select the letter (0 = P, 1 = C, 2 = B, 3 = U). The
        // low 14 bits become four hex digits. For example, 0x9A12 gives type 2 and value 0x1A12,
        // so "B1A12".
        final int type = code & 0xC000;
        int value = code & 0x3FFF;
        switch (type >> 14) {
            case 0x00:
                return String.format("P%04X", value);
            case 0x01:
                return String.format("C%04X", value);
            case 0x0002:
                return String.format("B%04X", value);
            case 0x0003:
                return String.format("U%04X", value);
        }
        return String.format("U%04X", value);
    }

    /**
     * Converts a byte array in to HexString.
     * @param byteArray
     * @return String e.g: DB124C
     */
    public static String byteArrayToHexString(byte[] byteArray) {
        StringBuilder dataStr = new StringBuilder("");
        for (byte b : byteArray) {
            // Each byte is padded to two digits, so 0x0C becomes "0C", and negative bytes print
            // unsigned.
            dataStr.append(String.format("%02X", b));
        }
        return dataStr.toString();
    }

    /**
     * Calculates the signal size
     *
     * @param signal
     * @return size of the signal.
     */
    public static int calcSignalSize(Signal signal) {
        // This is the byte span between the bit positions, inclusive. For example, MSB 15 and LSB
        // 0 gives 2.
        return (signal.getMsb() / 8) - (signal.getLsb() / 8) + 1;
    }

    /**
     * Converts hex coded Raw byte array DTC to a decimal int value.
     *
     * @param byteArray
     * @return decimal int value of the DTC code
     */
    public static int getDTCNumber(byte[] byteArray) {
        final String hexDtc = byteArrayToHexString(byteArray);
        return getDTCNumber(hexDtc);
    }
    /**
     * Converts hex coded String DTC to a decimal int value.
     *
     * @param hexDtc
     * @return
     */
    public static int getDTCNumber(String hexDtc) {
        int code = -1;

        try {
            String hexCode = hexDtc.toUpperCase(Locale.US).startsWith("0X") ? hexDtc.substring(2) : hexDtc;
            hexCode = hexCode.substring(0, 4);
            code = new BigInteger(hexCode, 16).intValue();
        } catch (Exception e) {
            // Invalid or short input leaves the result at -1.
            LOG.error(e + "Invalid  DTC code (should have 4 digits)", e);
        }

        return code;
    }


    /**
     * Converts RawByte[] of DTC Failure number to decimal short number.
     * @param data
     * @return
     */
    public static short getFailureNumber(byte[] data) {
        short failureNum = 0;
        if (data != null && data.length > 0) {
            // Masking with 0xFF keeps bytes 0x80 to 0xFF positive, so 0xFF gives 255 rather than
            // -1. Null or empty data gives 0.
            failureNum = (short) (data[0] & 0xFF);
        }
        return failureNum;
    }


    /**
     * Logs the snapshot data of a DTC at info level.
     *
     * @param selectedDtc
     * @param dtcSnapshotDids
     */
    public static void printDtcSnapshotData(Dtc selectedDtc,
                                            List<DID> dtcSnapshotDids) {

        if (selectedDtc != null) {
            LOG.info("DTC code: - {} ( {} ) :-  Snapshot data is given below.", convertToPcode(selectedDtc.getNumber()),
                    selectedDtc.getNumber());
            if (dtcSnapshotDids != null && !dtcSnapshotDids.isEmpty()) {
                LOG.info("\t\t DID         Name/Description                             Data                  Value");
                // One failing DID ends the whole loop, so the later DIDs are not logged.
                try {
                    for (DID did : dtcSnapshotDids) {
                        // The name is padded to 40 columns to line up under the header.
                        LOG.info(String.format("\t\t %04X \t", did.getId())
                                + String.format("\t %-40s \t", did.getName()) + "" + did.getValue());
                    }
                } catch (Exception e) {
                    LOG.error("Failed to print a DID", e);
                }
            } else {
                LOG.info("No Snapshot data found!");
            }
        }
    }
}
