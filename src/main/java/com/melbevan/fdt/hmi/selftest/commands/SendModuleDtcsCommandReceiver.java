package com.melbevan.fdt.hmi.selftest.commands;

import com.melbevan.fdt.hmi.selftest.common.ModuleDTCInfo;

import java.util.List;

/**
 * The concrete implementation of this interface is provided by
 * Service Gateway library. It contains code to update Service Gateway about the result
 * of Selftest process.
 */

public interface SendModuleDtcsCommandReceiver {
    /**
     * Implemented to share Selftest result to service Gateway.
     *
     * @param allTestFailed   This is set to true when all modules tests fail to run for any reason,
     *                        else false
     */
    void setModuleDtcResults(List<ModuleDTCInfo> modulesDtcsList, boolean allTestFailed,
                             boolean isSnapshotTestInProgress);
}
