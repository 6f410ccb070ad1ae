package com.melbevan.fdt.application.hv.shunt;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * This class has all methods which can be used by the Calculation Algorithyms
 *
 */
public class HVShuntCalculations {

    /** Bar Code Variable. */
    private String barcode;
    
    /** Hex Shunt Data. */
    private String hexShunt;
    
    /** Shunt Data. */
    private String dataShunt;

    /** CRC Plus. */
    private String crcPlus;

    /** List Hex Results. */
    private List<String> hexResults = new ArrayList<>();
    
    /** List Data Results. */
    private List<String> dataResults = new ArrayList<>();

    /** Check Sum Values . */
    private static List<Integer> crcList = Arrays.asList(0, 29, 58, 39, 116, 105, 78, 83, //
            232, 245, 210, 207, 156, 129, 166, 187, //
            205, 208, 247, 234, 185, 164, 131, 158, //
            37, 56, 31, 2, 81, 76, 107, 118, //
            135, 154, 189, 160, 243, 238, 201, 212, //
            111, 114, 85, 72, 27, 6, 33, 60, //
            74, 87, 112, 109, 62, 35, 4, 25, //
            162, 191, 152, 133, 214, 203, 236, 241, //
            19, 14, 41, 52, 103, 122, 93, 64, //
            251, 230, 193, 220, 143, 146, 181, 168, //
            222, 195, 228, 249, 170, 183, 144, 141, //
            54, 43, 12, 17, 66, 95, 120, 101, //
            148, 137, 174, 179, 224, 253, 218, 199, //
            124, 97, 70, 91, 8, 21, 50, 47, //
            89, 68, 99, 126, 45, 48, 23, 10, //
            177, 172, 139, 150, 197, 216, 255, 226, //
            38, 59, 28, 1, 82, 79, 104, 117, //
            206, 211, 244, 233, 186, 167, 128, 157, //
            235, 246, 209, 204, 159, 130, 165, 184, //
            3, 30, 57, 36, 119, 106, 77, 80, //
            161, 188, 155, 134, 213, 200, 239, 242, //
            73, 84, 115, 110, 61, 32, 7, 26, //
            108, 113, 86, 75, 24, 5, 34, 63, //
            132, 153, 190, 163, 240, 237, 202, 215, //
            53, 40, 15, 18, 65, 92, 123, 102, //
            221, 192, 231, 250, 169, 180, 147, 142, //
            248, 229, 194, 223, 140, 145, 182, 171, //
            16, 13, 42, 55, 100, 121, 94, 67, //
            178, 175, 136, 149, 198, 219, 252, 225, //
            90, 71, 96, 125, 46, 51, 20, 9, //
            127, 98, 69, 88, 11, 22, 49, 44, //
            151, 138, 173, 176, 227, 254, 217, 196);

    /**
     * Constructor for HV Shunt Calculations.
     * @param barcode - barcode value read by Barcode Scanner
     */

    public HVShuntCalculations(String barcode) {
        this.barcode = barcode;
        System.out.println("Barcode is: " + this.barcode);
        main();
    }

    /**
     * Calculates Main Path.
     */
    public void main() {
        String exBarcode = this.barcode;
        String subBarOne = exBarcode.substring(28, exBarcode.length());
        // Identifies base calibration value
        String shunt = subBarOne.substring(0, subBarOne.indexOf('-'));
        String crcPlusNumber = exBarcode.replaceFirst(Pattern.quote(shunt), "");
        crcPlusNumber = crcPlusNumber.substring(0, crcPlusNumber.length() - 2) + shunt;

        System.out.println("Verify Calculations CRC size: " + crcList.size() + " bar: " + exBarcode
                + "\n crc_plus_num: " + crcPlusNumber);

        String initChecksum = exBarcode.substring(exBarcode.length() - 2, exBarcode.length());
        System.out.println("Init Checksum: " + initChecksum);
        System.out.println("CRC PLUS CRC::" + calcCRCAscii(crcPlusNumber));
        this.crcPlus = calcCRCAscii(crcPlusNumber);
        System.out.println("CRC non-plus::"
                + calcCRCAscii(exBarcode.substring(0, exBarcode.length() - 2))
                + "\n");

        System.out.println("Preliminary Shunt: " + shunt);
        shuntCalc(shunt);

        String[] spltBar = subBarOne.split("\\.");
        // A offset from begining of A
        String aPrelim = spltBar[2].substring(0, spltBar[2].length() - 1);
        // B offset from begining of B
        String bPrelim = spltBar[3].substring(0, spltBar[3].length() - 3);
        // C offset from begining of C
        String cPrelim = spltBar[4].substring(0, spltBar[4].length() - 2);

        int hexA = 2000000 - Integer.valueOf(aPrelim, 10).intValue();

        System.out.println(spltBar[2] + " Preliminary A: " + aPrelim + " hex A: "
                + Integer.toHexString(hexA).toUpperCase(Locale.US));
        abcCalc(Integer.toHexString(hexA).toUpperCase(Locale.US), 1);

        int hexB = 2000000 + Integer.valueOf(bPrelim, 10).intValue();

        System.out.println(spltBar[3] + " Preliminary B: " + bPrelim + " hex B: "
                + Integer.toHexString(hexB).toUpperCase(Locale.US));
        abcCalc(Integer.toHexString(hexB).toUpperCase(Locale.US), 2);

        int hexC = 2000000 + Integer.valueOf(cPrelim, 10).intValue();

        System.out.println(spltBar[4] + " Preliminary : " + cPrelim + " hex C: "
                + Integer.toHexString(hexC).toUpperCase(Locale.US));
        abcCalc(Integer.toHexString(hexC).toUpperCase(Locale.US), 3);
    }

    /**
     * This method Handles the ABC Calculations of the barcode.
     *
     * @param abc As per the position the string is taken
     * @param testType As per a,b,c accordingly the val is updated
     */
    public void abcCalc(String abc, int testType) {
        String invert =
                abc.substring(4, 6) + " " + abc.substring(2, 4) + " " + abc.substring(0, 2);
        // Bytes the CRC is calculated over
        String[] crc =
                {"21", "04", Integer.toString(testType), abc.substring(4, 6),
                        abc.substring(2, 4), abc.substring(0, 2), "00"};
        String dataLine =
                "21 04 0" + Integer.toString(testType) + " " + invert + " 00 "
                        + calcCRC(crc);
        this.hexResults.add(abc);
        this.dataResults.add(dataLine);
        System.out.println("Data:" + dataLine + "\n");
    }

    /**
     * Identifies the shunt Calculate value.
     * @param shunt - shunt value taken from the barcode
     */
    @SuppressFBWarnings(value = {"DM_BOXED_PRIMITIVE_FOR_PARSING"})
    public void shuntCalc(String shunt) {
        // Round to two decimals and multiply by 100
        Double shuntDouble = (double) Math.round(Double.valueOf(shunt) * 100);

        // For integer value to turn into hex
        StringBuilder shuntSB = new StringBuilder();
        String hexValue = Integer.toHexString(shuntDouble.intValue()).toUpperCase(Locale.US);
        while (hexValue.length() < 4) {
            hexValue = "0" + hexValue;
        }
        shuntSB.append(hexValue);

        System.out.println("Hex Shunt: " + shuntSB.toString());
        this.hexShunt = shuntSB.toString();

        String invert = shuntSB.toString().substring(2, 4) + " " + shuntSB.toString().substring(0, 2);

        // Ultimate shunt - counter starts at 0
        String[] crc =
                {"21", "04", "00", shuntSB.toString().substring(2, 4),
                        shuntSB.toString().substring(0, 2), "55", "55"};
        this.dataShunt = "21 04 00 " + invert + " 55 55 " + calcCRC(crc);
        System.out.println("Data Shunt " + this.dataShunt + "\n");
    }


    /**
     * Calculate CRC.
     * @param crc - array of hex values
     * @return calculated CRC value
     */
    public String calcCRC(String[] crc) {
        int startVal = 255;
        int crcIndex = 0;
        for (int i = 0; i < crc.length; i++) {
            crcIndex = startVal ^ Integer.valueOf(crc[i], 16).intValue();
            startVal = crcList.get(crcIndex).intValue();
        }
        // Checksum
        int finalVal = startVal ^ 0xFF;

        return String.format(Locale.US, "%02X", finalVal);
    }

    /**
     * Calculate CRC over ASCII characters.
     * @param ascCRC - text whose characters are used
     * @return calculated CRC value
     */
    public String calcCRCAscii(String ascCRC) {
        int startVal = 255;
        int crcIndex = 0;
        int counter = 0;
        for (int i = 0; i < ascCRC.length(); i++) {
            String oneVal = ascCRC.substring(counter, counter + 1);
            int ascii = oneVal.charAt(0);
            crcIndex = startVal ^ ascii;
            startVal = crcList.get(crcIndex).intValue();
            counter++;
        }
        // Checksum
        int finalVal = startVal ^ 0xFF;

        return String.format(Locale.US, "%02X", finalVal);
    }

    /**
     * Getter Methods.
     * get Shunt Hex For Text Box
	 */
	public String getShuntHex() {
		return hexShunt;
	}

    /**
     * Getters. get Shunt Data
     */
    public String getShuntData() {
        return dataShunt;
    }

    /**
     * Getters. get A Hex
     */
    public String getAHex() {
        return this.hexResults.get(0);
    }

    /**
     * Getters. get A DATA
     */
    public String getAData() {
        return this.dataResults.get(0);
    }

    /**
     * Getters: get B Hex
     */
    public final String getBHex() {
        return this.hexResults.get(1);
    }

    /**
     * Getters.
     * get B Data
     */
    public String getBData() {
        return this.dataResults.get(1);
    }

    /**
     * Getters.
     * get C HEX
     */
    public String getCHex() {
        return this.hexResults.get(2);
    }

    /**
     * Getters.
     * get C Data
     */
    public String getCData() {
        return this.dataResults.get(2);
    }

    /**
     * Getter.
     * get Crc
     */
    public String getCrc() {
        return this.crcPlus;
    }
}
