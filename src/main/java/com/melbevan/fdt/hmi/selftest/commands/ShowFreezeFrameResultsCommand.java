/*
 * Holds a module node address, a DTC SAE code and its snapshot DID data, and passes all three
 * unchanged to the receiver's showFreezeFrameData when executed.
 */
package com.melbevan.fdt.hmi.selftest.commands;

import com.melbevan.fdt.hmi.selftest.common.SnapShotDID;
import com.melbevan.otx.command.AbstractCommand;

/**
 * Command that shows the freeze frame data of a DTC for a module.
 */
public class ShowFreezeFrameResultsCommand extends
        AbstractCommand<ShowFreezeFrameResultsCommandReceiver, Void, RuntimeException> {

    private SnapShotDID snapShotDID;
    private String moduleNodeAddress;
    private String saeCode;


    public ShowFreezeFrameResultsCommand(String moduleNodeAddress, String saeCode, SnapShotDID snapShotDID) {
        super();
        this.moduleNodeAddress = moduleNodeAddress;
        this.saeCode = saeCode;
        this.snapShotDID = snapShotDID;
    }

    @Override
    public Void execute(ShowFreezeFrameResultsCommandReceiver consumer) {
        // The fields are passed in module, code, snapshot order to match the receiver's parameter
        // order, and the Void result is null.
        consumer.showFreezeFrameData(moduleNodeAddress, saeCode, snapShotDID);
        return null;
    }

}
