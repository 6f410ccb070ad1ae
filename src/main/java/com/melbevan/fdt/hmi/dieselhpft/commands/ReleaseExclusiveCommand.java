/*
 * Stateless command that asks its receiver to release exclusive access and returns null for its
 * Void result.
 */
package com.melbevan.fdt.hmi.dieselhpft.commands;

import com.melbevan.otx.command.AbstractCommand;

public class ReleaseExclusiveCommand extends AbstractCommand<ReleaseExclusiveCommandReceiver, Void, RuntimeException> {
    @Override
    public Void execute(ReleaseExclusiveCommandReceiver releaseExclusiveCommandReceiver) {
        releaseExclusiveCommandReceiver.releaseExclusive();
        return null;
    }
}
