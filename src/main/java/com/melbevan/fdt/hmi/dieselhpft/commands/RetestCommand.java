/*
 * Stateless command that triggers the receiver's retest when executed, returning null as its Void
 * result.
 */
package com.melbevan.fdt.hmi.dieselhpft.commands;

import com.melbevan.otx.command.AbstractCommand;

public class RetestCommand extends AbstractCommand<RetestCommandReceiver, Void, RuntimeException> {
    @Override
    public Void execute(RetestCommandReceiver restestCommandReceiver) {
        restestCommandReceiver.retest();
        return null;
    }
}
