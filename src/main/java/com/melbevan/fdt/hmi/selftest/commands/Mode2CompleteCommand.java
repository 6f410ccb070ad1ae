package com.melbevan.fdt.hmi.selftest.commands;

import com.melbevan.otx.command.AbstractCommand;

/**
 * This class is used to inform Service Gateway that modules with Freeze frame data are available.
 * <br>
 * This class is instantiated by Service Gateway when at least one module with freeze frame data is available.
 */
public class Mode2CompleteCommand extends AbstractCommand<SnapshotCompleteCommandReceiver, Void, RuntimeException> {

    /**
     * Executed when modules with freeze frame data.
     */
    @Override
    public Void execute(SnapshotCompleteCommandReceiver receiver) {
        // Shares SnapshotCompleteCommandReceiver with SnapshotCompleteCommand but calls
        // mode2Complete, not snapshotComplete, so keep the two callbacks distinct.
        receiver.mode2Complete();
        return null;
    }


}
