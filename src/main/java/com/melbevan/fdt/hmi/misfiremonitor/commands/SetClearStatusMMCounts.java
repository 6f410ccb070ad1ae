/*
 * Command whose execution passes to the receiver's clearMisfireCounts and yields no result.
 */
package com.melbevan.fdt.hmi.misfiremonitor.commands;

import com.melbevan.otx.command.AbstractCommand;

public class SetClearStatusMMCounts extends AbstractCommand<ClearMisfireCountsCommandReceiver, Void, RuntimeException> {

    @Override
    public Void execute(ClearMisfireCountsCommandReceiver receiver) throws RuntimeException {
        receiver.clearMisfireCounts();
        // Void has no instances, so null is the only possible return.
        return null;
    }

}
