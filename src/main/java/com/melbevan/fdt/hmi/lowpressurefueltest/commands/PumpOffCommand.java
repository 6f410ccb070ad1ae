package com.melbevan.fdt.hmi.lowpressurefueltest.commands;

import com.melbevan.otx.command.AbstractCommand;

/**
 * Command that triggers the pump off event of the KOEO Test Receiver.
 * 
 */
public class PumpOffCommand extends AbstractCommand<LPFTKOEOCommandReceiver, Void, RuntimeException> {
    /**
     * The execute method will trigger the pump off.
     * 
     * @return null
     * @see com.melbevan.fdt.hmi.lowpressurefueltest.commands.LPFTKOEOCommandReceiver#pumpOff()
     */
    @Override
    public Void execute(final LPFTKOEOCommandReceiver receiver) {
        // This command holds no state and only forwards to the receiver. The result is always
        // null.
        receiver.pumpOff();
        return null;
    }
}
