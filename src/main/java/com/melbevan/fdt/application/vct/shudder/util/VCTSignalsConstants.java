/*
 * Holds the signal names with their DID numbers, a node address, response codes and a scale factor
 * for the VCT shudder code. getRequiredSignals gives the signal names in a fixed order, and
 * getShortTermAdjustmentBytes gives a one-byte payload.
 */
package com.melbevan.fdt.application.vct.shudder.util;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VCTSignalsConstants
{
    public static final String RPM_DSD = "RPM_DSD";
    public static final int RPM_DSD_DID_ADDRESS = 0x308;

    public static final String SOFTWARE_PN = "SOFTWARE_PN";
    public static final int SOFTWARE_PN_DID_NAME = 0xf188;

    public static final String RPM = "RPM";
    public static final int RPM_DID_NAME = 0xf40c;

    public static final String IN_GEAR = "IN_GEAR";
    public static final int IN_GEAR_DID_NAME = 0x1e04;

    public static final String VCT_INTK_DSD = "VCT_INTK_DSD";
    public static final int VCT_INTK_DSD_DID_NAME = 0x3bc;

    public static final String VCT_EXH_DSD = "VCT_EXH_DSD";
    public static final int VCT_EXH_DSD_DID_NAME = 0x3bb;

    public static final int PCM_NODE_ADDRESS = 0x7e0;

    /**
     * Two distinct negative sentinels, one for a negative response and one for no response.
     */
    public static final int NEGATIVERESPONSE = -2;
    public static final int NORESPONSE = -1;

    public static final float NUM_SCALE_VALUES = 10f;

    /**
     * Copied into an ArrayList, and getRequiredSignals returns this same list, so a caller that
     * changes it changes it for everyone.
     */
    private static final List<String> REQUIRED_SIGNALS = new ArrayList<String>(Arrays.asList(RPM, RPM_DSD, IN_GEAR, VCT_INTK_DSD,VCT_EXH_DSD, SOFTWARE_PN));

    @SuppressFBWarnings
    private static final byte[] SHORT_TERM_ADJUSTMENT_BYTES = new byte[]{0x03};

    public static List<String> getRequiredSignals() {
        return REQUIRED_SIGNALS;
    }

    /**
     * Returns the array itself rather than a copy, so a caller that writes into it alters what
     * every later caller receives.
     */
    public static byte[] getShortTermAdjustmentBytes(){
        return SHORT_TERM_ADJUSTMENT_BYTES;
    }
}
