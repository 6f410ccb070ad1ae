/*
 * Command carrying one boolean that, on execution, is handed to the receiver's setAutoRecord;
 * equality and hashing depend only on that boolean.
 */
package com.melbevan.fdt.hmi.misfiremonitor.commands;

import com.melbevan.otx.command.AbstractCommand;

public class SetEnableDisableAutoRecordCommand extends
        AbstractCommand<EnableDisableAutoRecordCommandReceiver, Void, RuntimeException> {

    private boolean bState;

    public SetEnableDisableAutoRecordCommand(boolean bState) {
        this.bState = bState;
    }

    public final boolean isbState() {
        return bState;
    }

    public final void setbState(boolean bState) {
        this.bState = bState;
    }

    @Override
    public int hashCode() {
        int hash = 1;
        // Hash is 2 when the state is true and 1 when false, consistent with equals, which
        // compares only this flag.
        hash += (isbState() ? 1 : 0);
        return hash;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Requires an exact class match, so a subclass instance never equals this one even with
        // the same state.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final SetEnableDisableAutoRecordCommand other = (SetEnableDisableAutoRecordCommand) obj;
        if (isbState() != other.isbState()) {
            return false;
        }
        return true;
    }

    @Override
    public Void execute(EnableDisableAutoRecordCommandReceiver receiver) {
        receiver.setAutoRecord(bState);
        return null;
    }

}
