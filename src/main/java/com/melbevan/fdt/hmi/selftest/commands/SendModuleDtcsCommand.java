package com.melbevan.fdt.hmi.selftest.commands;

import com.melbevan.fdt.hmi.selftest.common.ModuleDTCInfo;
import com.melbevan.otx.command.AbstractCommand;

import java.util.List;

/**
 * This class is used to send information regarding the result of SelfTest process to Service Gateway.
 * <br>
 * This class stores information like module name, DTCs present (or other conditions like no DTC, error during test etc).
 */

public class SendModuleDtcsCommand extends AbstractCommand<SendModuleDtcsCommandReceiver, Void, RuntimeException> {

    private boolean snapshotTestInProgress;
    private List<ModuleDTCInfo> modDtcList;

    /**
     * Set from the constructor's allTestFailed argument, and handed to the receiver as its
     * allTestFailed parameter.
     */
    private boolean allTestNotRun;

    /**
     * Executed to share information regarding selftest process.
     *
     * @param modDTCInfo    Detailed information regarding DTC present in the module.
     * @param allTestFailed This is set to true when all modules tests fail to run for any reason,
     *                      else false
     */
    public SendModuleDtcsCommand(List<ModuleDTCInfo> modDTCInfo, boolean allTestFailed, boolean snapshotTestInProgress) {
        super();
        this.modDtcList = modDTCInfo;
        this.allTestNotRun = allTestFailed;
        this.snapshotTestInProgress = snapshotTestInProgress;
    }


    @Override
    public Void execute(SendModuleDtcsCommandReceiver receiver) {
        // The two booleans sit side by side, so swapping them compiles silently. Keep the order
        // list, allTestNotRun, snapshotTestInProgress.
        receiver.setModuleDtcResults(this.modDtcList, this.allTestNotRun, this.snapshotTestInProgress);
        return null;
    }

}
