package com.melbevan.fdt.hmi.lowpressurefueltest.commands;

import com.melbevan.otx.command.AbstractCommand;

/**
 * Command that triggers the pump on failure event of the KOEO Test Receiver.
 * 
 */
public class FailurePumpOnCommand extends AbstractCommand<LPFTKOEOCommandReceiver, Void, RuntimeException> {
    /**
     * The execute method will trigger the pump on failure
     * 
     * @return null
     * @see com.melbevan.fdt.hmi.lowpressurefueltest.commands.LPFTKOEOCommandReceiver#failurePumpOn()
     */
    @Override
    public Void execute(final LPFTKOEOCommandReceiver receiver) {
        // This only forwards to the receiver. Any page update the receiver makes may happen after
        // this returns.
        receiver.failurePumpOn();
        return null;
    }
}
