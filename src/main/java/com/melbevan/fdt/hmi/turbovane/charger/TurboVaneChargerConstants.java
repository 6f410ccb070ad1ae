/*
 * Shared constants: two signal names, their peak counterparts, a node number, and an identifier
 * string paired with each signal.
 */
package com.melbevan.fdt.hmi.turbovane.charger;

public class TurboVaneChargerConstants {

    public static final String VGTDC_CMD = "VGTDC_CMD";
    public static final String VGT_A_POS = "VGT_A_POS";
    public static final int PCM_NODE = 2016;
    public static final String PEAK_VGTDC_CMD = "PEAK_VGTDC_CMD";
    public static final String PEAK_VGT_A_POS = "PEAK_VGT_A_POS";
    public static final String VGTDC_CMD_DID_ID = "532";
    public static final String VGT_A_POS_DID_ID = "F471";
}
