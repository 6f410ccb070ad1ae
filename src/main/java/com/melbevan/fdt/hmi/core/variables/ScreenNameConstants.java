/*
 * Screen-name strings: a prefix and a suffix for hook-up screens, a self-test popup prefix, and
 * popup names built on FST_POPUP.
 */
package com.melbevan.fdt.hmi.core.variables;

public interface ScreenNameConstants {
    public static final String FST_HOOKUP_START = "FST_";
    public static final String FST_HOOKUP_END = "_Hook-up";
    public static final String SELF_TEST_POPUP_NEED = "SELF_TEST_POPUP_";
    public static final String FST_POPUP = "FST_POPUP_";
    /**
     * Joining compile-time constants gives a constant, so RETEST_POPUP is "FST_POPUP_RETEST" and
     * any of these can serve as a switch case label.
     */
    public static final String PUMP_ON_FAILURE = FST_POPUP + "FUEL_PUMP_ON_FAILURE";
    public static final String PUMP_OFF_FAILURE = FST_POPUP + "FUEL_PUMP_OFF_FAILURE";
    public static final String TEN_SEC_GROSS_LEAK =  FST_POPUP + "10_SEC_GROSS_LEAK";
    public static final String SIXTY_SEC_LEAKDOWN_FAILURE =  FST_POPUP + "60_SEC_LEAKDOWN_FAILURE";
    public static final String RETEST_POPUP = FST_POPUP + "RETEST";
    public static final String POPUP_FUEL_LINE_ADAPTER_REMOVAL = FST_POPUP + "FUEL_LINE_ADAPTER_REMOVAL";
    public static final String POPUP_VCMM_SUPPORTED_ONLY = FST_POPUP + "VCMM_SUPPORTED_ONLY";
}
