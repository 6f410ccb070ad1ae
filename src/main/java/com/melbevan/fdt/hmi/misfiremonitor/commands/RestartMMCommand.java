package com.melbevan.fdt.hmi.misfiremonitor.commands;

import com.melbevan.otx.command.AbstractCommand;

/**
 * Simple Class to trigger a misfire monitor restart.
 * 
 *
 */
public class RestartMMCommand extends AbstractCommand<MMCommsCommandReceiver, Void, RuntimeException> {

     /**
    * Execute the side effect of the command. To the provided receiver.
    * 
    * @param receiver - a receiver of type the specified by the command.
    * @return Void
    */
    @Override
    public Void execute(MMCommsCommandReceiver receiver) throws RuntimeException {
        // Passes straight to the receiver. The command returns null because its result type is
        // Void.
        receiver.restartMisfire();
        return null;
    }
    
}
