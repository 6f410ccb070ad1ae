/*
 * Calls the receiver's reloadVCMMtab and returns null; it declares RuntimeException, so callers
 * need no checked-exception handling.
 */
package com.melbevan.fdt.hmi.host.commands;

import com.melbevan.otx.command.AbstractCommand;

public class ReloadVCMMTabCommand extends AbstractCommand<ReloadVCMMTabCommandReceiver, Void, RuntimeException> {

    @Override
    public Void execute(ReloadVCMMTabCommandReceiver receiver) {
        receiver.reloadVCMMtab();
        return null;
    }

}
