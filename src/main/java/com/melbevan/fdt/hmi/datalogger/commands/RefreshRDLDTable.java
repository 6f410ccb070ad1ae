package com.melbevan.fdt.hmi.datalogger.commands;

import com.melbevan.otx.command.AbstractCommand;

/**
 * Command to refresh the RDLD table
 */
public class RefreshRDLDTable extends AbstractCommand<RefreshRDLDTableCommandReceiver, Void, Exception> {
    /**
     * Fixed at construction, so every execution refreshes with the same setting.
     */
    private final boolean includeNonSupportedPIDs;

    public RefreshRDLDTable(boolean includeNonSupportedPIDs) {
        this.includeNonSupportedPIDs = includeNonSupportedPIDs;
    }

    /**
     * Refreshes the RDLD table, optionally including non-supported PIDs
     */
    @Override
    public Void execute(RefreshRDLDTableCommandReceiver refreshRDLDTableCommandReceiver) throws Exception {
        // Exceptions from the receiver reach the caller unchanged.
        refreshRDLDTableCommandReceiver.refreshRDLDTable(includeNonSupportedPIDs);
        return null;
    }
}
