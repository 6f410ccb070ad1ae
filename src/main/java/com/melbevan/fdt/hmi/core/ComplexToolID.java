/*
 * Holds string constants that identify tools; most are "G" followed by seven digits, and the two
 * NAME_ constants hold display names. There is no logic, so callers compare or look up these
 * values directly. Because they are public static final String compile-time constants, Java copies
 * their values into every class that uses them. Changing a value here therefore means recompiling
 * those classes as well.
 */
package com.melbevan.fdt.hmi.core;

/**
 * Tool ID constants used by Ford.
 */
public class ComplexToolID {

    /**
     * Every G-prefixed value in this class is distinct, so each value maps back to exactly one
     * constant; keep it that way when adding entries.
     */
    public static final String VCTSH_TOOL_GNUM = "G2269510";
    public static final String DL_TOOL_GNUM = "G1823197";
    public static final String ST_TOOL_GNUM = "G1823198";
    public static final String PB_TOOL_GNUM = "G1823199";
    public static final String RC_TOOL_GNUM = "G1823200";
    public static final String HPFT_TOOL_GNUM = "G1823201";
    public static final String LPFT_TOOL_GNUM = "G1828988";
    public static final String FT_TOOL_GNUM = "G1840660";
    public static final String CFRSET_TOOL_GNUM = "G1847348";
    public static final String CFRUP_TOOL_GNUM = "G1847349";
    public static final String M6_TOOL_GNUM = "G1886073";
    public static final String M9_TOOL_GNUM = "G1886074";
    public static final String NM_TOOL_GNUM = "G1908287";
    public static final String MM_TOOL_GNUM = "G1913058";
    public static final String DIHPFT_TOOL_GNUM = "G1962104";
    public static final String REST_TOOL_GNUM = "G2124959";
    public static final String EVAP_TOOL_GNUM = "G2123875";
    public static final String BATT_HEALTH_TOOL_GNUM = "G2276768";
    public static final String CATL_BATT_HEALTH_TOOL_GNUM = "G2379360";
    public static final String JV_BEV_BATT_HEALTH_TOOL_GNUM = "G2444949";
    public static final String HV_BATTEY_SHUNT_PGM_TOOL_GNUM = "G2392545";

    /**
     * Not every constant ends in _TOOL_GNUM, for example HIGH_VOLTAGE_BATT_HEALTH and
     * C_CLUTCH_DIAG_CHECK, yet they hold the same kind of G-number value.
     */
    public static final String PROGRAMMABLE_PARAM_TOOL_GNUM = "G2291077";
    public static final String HIGH_VOLTAGE_BATT_HEALTH = "G2398633";
    public static final String JV_V837_BEV_BATT_HEALTH_TOOL_GNUM = "G2544180";
    public static final String C_CLUTCH_DIAG_CHECK = "G2551329";

    /**
     * The UID_, MOID_ and NAME_ constants reuse suffixes from the constants above. For example,
     * DL_TOOL_GNUM is G1823197, UID_DL_TOOL_GNUM is G1910052 and MOID_DL_TOOL_GNUM is G1906396,
     * which are three different values.
     */
    public static final String UID_DL_TOOL_GNUM = "G1910052";
    public static final String UID_CFRUP_TOOL_GNUM = "G1910054";
    public static final String MOID_NM_TOOL_GNUM = "G1907850";
    public static final String MOID_DL_TOOL_GNUM = "G1906396";
    public static final String MOID_ST_TOOL_GNUM = "G1906412";
    public static final String MOID_HPFT_TOOL_GNUM = "G1908973";
    public static final String MOID_LPFT_TOOL_GNUM = "G1908974";
    public static final String MOID_PB_TOOL_GNUM = "G1908971";
    public static final String MOID_MF_TOOL_GNUM = "G1913056";
    public static final String MOID_CFR_TOOL_GNUM = "G1906413";
    public static final String MOID_CFRUP_TOOL_GNUM = "G1906414";
    /**
     * These two hold readable names, not G-numbers, and match the DL and CFRUP suffixes above.
     */
    public static final String NAME_DL_TOOL_GNUM = "Datalogger";
    public static final String NAME_CFRUP_TOOL_GNUM = "Customer Flight Recorder - Upload";

    public static final String TRANSMISSION_CLUTCH_CIRCUIT_LEAK_TOOL_GNUM = "G2471112";
    public static final String MOID_TRANSMISSION_CLUTCH_CIRCUIT_LEAK_TOOL = "G2471097";
    public static final String UID_TRANSMISSION_CLUTCH_CIRCUIT_LEAK_TOOL = "G2471114";
    public static final String TURBO_VANE_CHARGER_TOOL_GNUM = "G2503928";
    public static final String TURBO_ELECTRONIC_WASTEGATE_TOOL_GNUM = "G2534232";

    public static final String TRANSMISSION_CLUTCH_CIRCUIT_LEAK_10R60_TOOL_GNUM = "G2526938";
    public static final String MOID_TRANSMISSION_CLUTCH_10R60 = "G2526936";

    public static final String ALLCLUTCH_ANOMALY_DETECTION_TEST = "G2556883";
}
