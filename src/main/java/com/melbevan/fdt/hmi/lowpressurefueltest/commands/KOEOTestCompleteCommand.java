package com.melbevan.fdt.hmi.lowpressurefueltest.commands;

import com.melbevan.otx.command.AbstractCommand;

/**
 * Command that triggers the test complete event of the KOEO Test Receiver.
 * 
 */
public class KOEOTestCompleteCommand extends AbstractCommand<LPFTKOEOCommandReceiver, Void, RuntimeException> {
    /**
     * The execute method will trigger the test complete
     * 
     * @return null
     * @see com.melbevan.fdt.hmi.lowpressurefueltest.commands.LPFTKOEOCommandReceiver#measurementComplete()
     */
    @Override
    public Void execute(final LPFTKOEOCommandReceiver receiver) {
        // This command holds no state and only forwards to the receiver. The result is always
        // null.
        receiver.measurementComplete();
        return null;
    }
}
