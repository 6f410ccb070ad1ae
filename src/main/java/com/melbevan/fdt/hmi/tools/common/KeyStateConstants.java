/*
 * Shared string constants with no behaviour of their own, most of them equal to their own names.
 */
package com.melbevan.fdt.hmi.tools.common;

public class KeyStateConstants {
    /**
     * Unlike the other values, this one carries a leading underscore.
     */
    public static final String KEY_STATE = "_KEY_STATE";

    public static final String KEY_ON = "KEY_ON";
    public static final String ON = "ON";
    public static final String ENGINE_RUNNING = "ENGINE_RUNNING";
    /**
     * The value differs from the constant's name, so matching on the name text
     * "ENGINE_RUNNING_ABOVE400" would not find it.
     */
    public static final String ENGINE_RUNNING_ABOVE400 = "ENGINE_RUNNING_400";
    public static final String KEY_OFF = "KEY_OFF";
    public static final String OFF = "OFF";

    public static final String KOEO = "KOEO";
    public static final String KOER = "KOER";
    public static final String READY = "READY";
    public static final String HYBRID_KOER = "HYBRID_KOER";

    public static final String OTA_NEGATIVE_RESPONSE = "OTA_NEGATIVE_RESPONSE";
    /**
     * Both the name and the value end in the digit zero, unlike KOEO, which ends in the letter O.
     */
    public static final String HYBRID_KOE0 = "HYBRID_KOE0";

    public static final String ON_NOT_READY = "ON_NOT_READY";

}
