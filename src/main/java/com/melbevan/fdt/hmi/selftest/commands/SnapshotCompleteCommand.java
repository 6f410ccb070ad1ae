package com.melbevan.fdt.hmi.selftest.commands;

import com.melbevan.otx.command.AbstractCommand;

/**
 * This class is used to inform Service Gateway that modules with snapshot data are available.
 * <br>
 * This class is instantiated by Service Gateway when at least one module with snapshot data is available.
 */
public class SnapshotCompleteCommand extends AbstractCommand<SnapshotCompleteCommandReceiver, Void, RuntimeException> {

    @Override
    public Void execute(SnapshotCompleteCommandReceiver receiver) {
        // Calls snapshotComplete; the same receiver's mode2Complete is reached only through
        // Mode2CompleteCommand.
        receiver.snapshotComplete();
        return null;
    }


}
