package com.melbevan.fdt.hmi.lowpressurefueltest.commands;

import com.melbevan.otx.command.AbstractCommand;

/**
 * Command that triggers the 60 seconds gross leak failure event of the KOEO
 * Test Receiver.
 * 
 */
public class Failure60secGrossLeakCommand extends AbstractCommand<LPFTKOEOCommandReceiver, Void, RuntimeException> {
    /**
     * The execute method will trigger the 60 seconds gross leak failure
     * 
     * @return null
     * @see com.melbevan.fdt.hmi.lowpressurefueltest.commands.LPFTKOEOCommandReceiver#failure60secGrossLeak()
     */
    @Override
    public Void execute(final LPFTKOEOCommandReceiver receiver) {
        // This only forwards to the receiver. With HmiLpftKoeoCommandReceiver the page call is
        // queued for the UI thread, so execute returns before it runs.
        receiver.failure60secGrossLeak();
        return null;
    }
}
