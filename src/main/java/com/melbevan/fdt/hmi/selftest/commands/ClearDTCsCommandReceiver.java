package com.melbevan.fdt.hmi.selftest.commands;

import com.melbevan.fdt.application.core.dtc.DTCClearType;
import com.melbevan.fdt.hmi.tools.HmiToolsEvent;

/**
 * The concrete implementation of this interface is provided by
 * Service Gateway library. It contains code to send Clear DTC request
 * to Selftest Core service.
 */

public interface ClearDTCsCommandReceiver {

    /**
     * Implemented to send Clear DTC request to Selftest Core service.
     *
     * @return status<br>
     */
    boolean clearDTCs(HmiToolsEvent hmiToolsEvent, DTCClearType clearType);
}
