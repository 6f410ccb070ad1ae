/*
 * A command that, when the invoker executes it, calls performDataAcquisiton on its receiver and
 * returns null as its Void result.
 */
package com.melbevan.fdt.hmi.turbovane.charger.commands;

import com.melbevan.otx.command.AbstractCommand;

public class PerformDataAcquisitionCommand extends AbstractCommand<PerformDataAcqusitionCommandReceiver, Void, RuntimeException> {

    @Override
    public Void execute(PerformDataAcqusitionCommandReceiver receiver) throws RuntimeException {
        receiver.performDataAcquisiton();
        return null;
    }

}
