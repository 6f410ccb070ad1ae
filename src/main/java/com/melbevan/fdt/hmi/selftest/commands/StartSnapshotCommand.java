/*
 * Stateless command whose execute triggers the receiver's startSnapshotProcess and returns null;
 * its no-argument constructor only calls super.
 */
package com.melbevan.fdt.hmi.selftest.commands;

import com.melbevan.otx.command.AbstractCommand;

/*
 * Class that starts the process of Snapshot
 */
public class StartSnapshotCommand extends AbstractCommand<StartSnapshotCommandReceiver, Void, RuntimeException> {


    public StartSnapshotCommand() {
        super();
    }

    @Override
    public Void execute(StartSnapshotCommandReceiver receiver) {
        receiver.startSnapshotProcess();
        return null;
    }
}
