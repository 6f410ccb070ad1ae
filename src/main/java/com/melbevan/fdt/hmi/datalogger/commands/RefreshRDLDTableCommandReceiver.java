/*
 * Receiver for the RDLD table refresh; the flag selects whether non-supported PIDs are included.
 */
package com.melbevan.fdt.hmi.datalogger.commands;

/**
 * RefreshRDLDTableCommand interface
 */
public interface RefreshRDLDTableCommandReceiver {

    void refreshRDLDTable(boolean includeNonSupportedPIDs);

}
