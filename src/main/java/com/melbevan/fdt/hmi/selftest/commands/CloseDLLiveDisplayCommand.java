/*
 * Executes by calling the receiver's closeLiveDisplayAndClearParamSelect with the flag always
 * fixed to false; it holds no state and returns null.
 */
package com.melbevan.fdt.hmi.selftest.commands;

import com.melbevan.otx.command.AbstractCommand;

public class CloseDLLiveDisplayCommand extends AbstractCommand<CloseDLLiveDisplayCommandReceiver, Void, RuntimeException> {

    @Override
    public Void execute(CloseDLLiveDisplayCommandReceiver receiver) {
        receiver.closeLiveDisplayAndClearParamSelect(false);
        return null;
    }

}
