package com.melbevan.fdt.hmi.lowpressurefueltest.commands;

import com.melbevan.otx.command.AbstractCommand;

/**
 * Command that triggers the pump on event of the KOEO Test Receiver.
 * 
 */
public class PumpOnCommand extends AbstractCommand<LPFTKOEOCommandReceiver, Void, RuntimeException> {
    /**
     * The execute method will trigger the pump on.
     * 
     * @return null
     * @see com.melbevan.fdt.hmi.lowpressurefueltest.commands.LPFTKOEOCommandReceiver#pumpOn()
     */
    @Override
    public Void execute(final LPFTKOEOCommandReceiver receiver) {
        // This command holds no state and only forwards to the receiver. The result is always
        // null.
        receiver.pumpOn();
        return null;
    }
}
