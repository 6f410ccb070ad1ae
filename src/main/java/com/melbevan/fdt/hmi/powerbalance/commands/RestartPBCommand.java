/*
 * A command that, when executed, asks the PBCommsCommandReceiver to restart power balance and
 * returns no value.
 */
package com.melbevan.fdt.hmi.powerbalance.commands;

import com.melbevan.otx.command.AbstractCommand;

public class RestartPBCommand extends AbstractCommand<PBCommsCommandReceiver, Void, RuntimeException> {
    
    @Override
    public Void execute(PBCommsCommandReceiver receiver) throws RuntimeException {
        receiver.restartPowerBalance();
        return null;
    }

}
