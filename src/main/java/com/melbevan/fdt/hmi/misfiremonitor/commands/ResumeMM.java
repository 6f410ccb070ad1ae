package com.melbevan.fdt.hmi.misfiremonitor.commands;

import com.melbevan.otx.command.AbstractCommand;

/**
 * Simple Class to resume misfire monitoring.
 * 
 *
 */
public class ResumeMM extends AbstractCommand<MMCommsCommandReceiver, Void, RuntimeException> {
    /**
    * Execute the side effect of the command. To the provided receiver.
    * 
    * @param receiver - a receiver of type the specified by the command.
    * @return Void
    */
    @Override
    public Void execute(MMCommsCommandReceiver receiver) throws RuntimeException {
        // Only delegates to the receiver; null is the only value a Void result can take.
        receiver.resumeMisfire();
        return null;
    }
    
}
