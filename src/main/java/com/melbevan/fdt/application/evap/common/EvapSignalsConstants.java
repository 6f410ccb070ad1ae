/*
 * Holds the shared constants for the EVAP tool: data identifiers, signal id strings, the PCM
 * address used to look up the module controller, and gauge and histogram settings. Each gauge's
 * limits match its trigger type. UPPER has only an upper limit, LOWER only a lower limit, and
 * OUTSIDE has both.
 */
package com.melbevan.fdt.application.evap.common;

public class EvapSignalsConstants {
 
    final public static int FLI_DID = 0xF42F;
    final public static String FLI = "FLI";

    final public static int CHT_DID = 0xF405;
    final public static String CHT = "ECT";
    
    final public static int VPWR_DID = 0xF442;
    final public static String VPWR = "VPWR";
    
    final public static int EVBV_DID = 0x030D;
    final public static String EVBV = "EVBV";

    /**
     * EngPullUpRoutine and EvapIOControl pass this to EvapImpl.getModuleController.
     */
    public final static int PCM_NODE_ADDRESS = 0x7E0;
    
    final public static int POWRPCK = 0x0599;
    final public static String POWRPCK_STATE = "POWRPCK_STATE";
    
    /**
     * Both are negative, so they cannot be mistaken for a non-negative reading.
     */
    public final static int NEGATIVERESPONSE = -2;
    public final static int NORESPONSE = -1;
    // CHT Gauge Parameters
    public static final float CHT_UPPER_LIMIT = 96.0f;
    /**
     * The CHT gauge shows 0 to 149 and triggers only above 96.
     */
    public static final float CHT_DISPLAY_LOW_RANGE = 0.0f;
    public static final float CHT_DISPLAY_HIGH_RANGE = 149.0f;
    public static final String CHT_TRIGGER_TYPE = "UPPER";
    public static final String CHT_DISPLAY_TYPE = "DIGITAL";
    // FLI Gauge Parameters
    public static final float FLI_LOWER_LIMIT = 5.0f;
    /**
     * The FLI bar triggers outside 5 to 95 on a 0 to 100 scale.
     */
    public static final float FLI_UPPER_LIMIT = 95.0f;
    public static final float FLI_DISPLAY_LOW_RANGE = 0.0f;
    public static final float FLI_DISPLAY_HIGH_RANGE = 100.0f;
    public static final String FLI_TRIGGER_TYPE = "OUTSIDE";
    public static final String FLI_DISPLAY_TYPE = "BAR";
    // VPWR Gauge Parameters
    public static final float VPWR_LOWER_LIMIT = 11.4f;
    /**
     * The VPWR gauge triggers only below 11.4 on a 0 to 20 scale.
     */
    public static final float VPWR_DISPLAY_LOW_RANGE = 0.0f;
    public static final float VPWR_DISPLAY_HIGH_RANGE = 20.0f;
    public static final String VPWR_TRIGGER_TYPE = "LOWER";
    public static final String VPWR_DISPLAY_TYPE = "DIGITAL";
    // FTP Histogram Parameters
    public static final float FTP_LOWER_LIMIT = 2.4f;
    /**
     * The FTP histogram shows 1.0 to 4.0 and triggers outside 2.4 to 2.8.
     */
    public static final float FTP_UPPER_LIMIT = 2.8f;
    public static final float FTP_DISPLAY_LOW_RANGE = 1.0f;
    public static final float FTP_DISPLAY_HIGH_RANGE = 4.0f;
    public static final String FTP_TRIGGER_TYPE = "OUTSIDE";
    public static final String FTP_DISPLAY_TYPE = "HISTO";

    // FTP scale value
    public static final float FTP_NUM_SCALE_VALUES = 0.01f;
    /**
     * Value used to scale the requested value.
     */

    public static final float NUM_SCALE_VALUES = 10.0f;
    

	// EVAP signal ids
	final public static String CPV = "EVAPCP";
	/**
	 * These strings are matched case-insensitively against signal ids.
	 */
	final public static String CVV = "EVAPCV";
	final public static String COV = "EVAP_LDP_V2LDP";
	final public static String FDPS = "FUELDR_POS_SW";
	final public static String ERV = "RFUEL_VAPCV";	
	final public static String ESV = "EVAP_SW_VLV";	
	/**
	 * VBV and EVBV hold the same string, so either one finds the same signal.
	 */
	final public static String VBV = "EVBV";
	final public static String RPM_DSD = "RPM_DSD";
	final public static String FTP_V = "FTP_V";
	final public static String FTP_VPA = "EVAP_VPA";
	final public static String FTP_P = "EVAP_VP";
	final public static String RPM = "RPM";
	
	/**
	 * Private, so the class cannot be instantiated.
	 */
	private EvapSignalsConstants() {

	}

}
