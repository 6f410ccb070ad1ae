/*
 * Command that pushes a comms-cancelled flag, fixed at construction, to its receiver and returns
 * null.
 */
package com.melbevan.fdt.hmi.datalogger.commands;

import com.melbevan.otx.command.AbstractCommand;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommsCancelStateUpdateCommand extends AbstractCommand<CommsCancelStateUpdateCommandReceiver, Void, RuntimeException> {

    private static final transient Logger LOG = LoggerFactory.getLogger(CommsCancelStateUpdateCommand.class);
    /**
     * Value forwarded on each execute; the false default is always replaced by the constructor.
     */
    private boolean commsCancelled = false;

    public CommsCancelStateUpdateCommand(boolean commsCancelled) {
        this.commsCancelled = commsCancelled;
    }

    @Override
    public Void execute(CommsCancelStateUpdateCommandReceiver commsCancelStateUpdateCommandReceiver) {
        commsCancelStateUpdateCommandReceiver.updateCommsCancelState(commsCancelled);
        // Logged after the update, so the debug line appears only if updateCommsCancelState
        // returns normally.
        LOG.debug("CommsCancelStateUpdateCommand execute");
        return null;
    }

}
