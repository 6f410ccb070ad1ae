package com.melbevan.fdt.hmi.core.variables;

/**
 * Remote diagnostic command strings, e.g. snapshot, clear DTC etc.
 *
 */
public interface RemoteDiagConstants {
    /**
     * Values are plain hex-digit strings; nothing here parses or validates them.
     */
    public static final String D100_COMMAND = "22D100";
    public static final String SNAPSHOT_COMMAND = "1904";
    public static final String CLEAR_DTC = "14FFFFFF";
    public static final String DD00_COMMAND  = "22DD00";

}
