/*
 * Turns a negative response code into message text of the form "0xNN-name". A static table, filled
 * once when the class loads, maps each known code to its name. getNRCMessage looks the code up in
 * that table and formats the result, using a fixed name for codes the table lacks.
 */
package com.melbevan.fdt.application.core.utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Names the negative response codes of the diagnostic protocol (ISO 14229). A message reads
 * "code-name", so callers split it at the '-'.
 */
public final class NegErrorCode {

    /**
     * Written only in the static block below, so once the class is initialised every thread reads
     * the same entries without locking.
     */
    private static final Map<Integer, String> NAMES = new HashMap<>();

    static {
        // Codes with no entry here, such as 0x15 or 0x8E, get the "Unknown response" name.
        NAMES.put(0x10, "General reject");
        NAMES.put(0x11, "Service not supported");
        NAMES.put(0x12, "Sub function not supported");
        NAMES.put(0x13, "Incorrect message length or invalid format");
        NAMES.put(0x14, "Response too long");
        NAMES.put(0x21, "Busy repeat request");
        NAMES.put(0x22, "Conditions not correct");
        NAMES.put(0x24, "Request sequence error");
        NAMES.put(0x25, "No response from subnet component");
        NAMES.put(0x26, "Failure prevents execution of requested action");
        NAMES.put(0x31, "Request out of range");
        NAMES.put(0x33, "Security access denied");
        NAMES.put(0x35, "Invalid key");
        NAMES.put(0x36, "Exceeded number of attempts");
        NAMES.put(0x37, "Required time delay not expired");
        NAMES.put(0x70, "Upload download not accepted");
        NAMES.put(0x71, "Transfer data suspended");
        NAMES.put(0x72, "General programming failure");
        NAMES.put(0x73, "Wrong block sequence counter");
        NAMES.put(0x78, "Request correctly received response pending");
        NAMES.put(0x7E, "Sub function not supported in active session");
        NAMES.put(0x7F, "Service not supported in active session");
        NAMES.put(0x81, "Rpm too high");
        NAMES.put(0x82, "Rpm too low");
        NAMES.put(0x83, "Engine is running");
        NAMES.put(0x84, "Engine is not running");
        NAMES.put(0x85, "Engine run time too low");
        NAMES.put(0x86, "Temperature too high");
        NAMES.put(0x87, "Temperature too low");
        NAMES.put(0x88, "Vehicle speed too high");
        NAMES.put(0x89, "Vehicle speed too low");
        NAMES.put(0x8A, "Throttle or pedal too high");
        NAMES.put(0x8B, "Throttle or pedal too low");
        NAMES.put(0x8C, "Transmission range not in neutral");
        NAMES.put(0x8D, "Transmission range not in gear");
        NAMES.put(0x8F, "Brake switches not closed");
        NAMES.put(0x90, "Shifter lever not in park");
        NAMES.put(0x91, "Torque converter clutch locked");
        NAMES.put(0x92, "Voltage too high");
        NAMES.put(0x93, "Voltage too low");
    }

    private NegErrorCode() {
    }

    /**
     * @return "0xNN-name" for the code; an unknown code is named "Unknown response"
     */
    public static String getNRCMessage(final int nrc) {
        // The int key is autoboxed for the lookup; a null result means the code is not in the
        // table.
        final String name = NAMES.get(nrc);
        // %02X pads to two upper-case digits but never cuts, so 0x22 gives "0x22-Conditions not
        // correct", 0x5 gives "0x05-Unknown response" and 0x100 gives "0x100-Unknown response". A
        // negative int prints as unsigned hex, and no name contains a '-', so the first '-' always
        // separates the code from the name.
        return String.format(Locale.ENGLISH, "0x%02X", nrc) + "-" + (name == null ? "Unknown response" : name);
    }
}
