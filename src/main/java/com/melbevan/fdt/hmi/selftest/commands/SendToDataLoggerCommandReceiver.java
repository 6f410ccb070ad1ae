package com.melbevan.fdt.hmi.selftest.commands;

import com.melbevan.fdt.hmi.selftest.SelftestToDlConfig;

/**
 * The concrete implementation of this interface is provided by
 * Service Gateway library. Service Gateway forwards the command from the adapter to the DataLogger Core
 */

public interface SendToDataLoggerCommandReceiver {
    /**
     * Receives the configuration exactly as it was given to SendToDataLoggerCommand.
     */
    void sendPidListfromSelftestToDatalogger(SelftestToDlConfig pidListConfig);
}
