package com.melbevan.fdt.hmi.selftest.commands;

import com.melbevan.fdt.hmi.selftest.common.SnapShotDID;

/**
 * Receiver that shows the freeze frame data of a DTC for a module.
 */

public interface ShowFreezeFrameResultsCommandReceiver {

    /**
     * code receives the SAE code stored by ShowFreezeFrameResultsCommand.
     */
    void showFreezeFrameData(String moduleNodeAddress, String code, SnapShotDID snapShotDID);
}
