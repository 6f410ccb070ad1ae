/*
 * Command whose execution only asks its receiver to open the precondition screen, returning no
 * value.
 */
package com.melbevan.fdt.hmi.cclutch.commands;

import com.melbevan.otx.command.AbstractCommand;

public class CClutchTestCommand extends AbstractCommand<CClutchTestCommandReceiver, Void, RuntimeException> {

    @Override
    public Void execute(CClutchTestCommandReceiver receiver) throws RuntimeException {
        receiver.openPreconditionScreen();
        return null;
    }
}
