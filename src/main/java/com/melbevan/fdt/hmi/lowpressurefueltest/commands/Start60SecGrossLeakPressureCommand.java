package com.melbevan.fdt.hmi.lowpressurefueltest.commands;

import com.melbevan.otx.command.AbstractCommand;

/**
 * Command that triggers the 60 seconds gross leak pressure event of the KOEO
 * Test Receiver.
 * 
 */
public class Start60SecGrossLeakPressureCommand extends
        AbstractCommand<LPFTKOEOCommandReceiver, Void, RuntimeException> {
    /**
     * The execute method will trigger the 60 seconds gross leak pressure
     * 
     * @return null
     * @see com.melbevan.fdt.hmi.lowpressurefueltest.commands.LPFTKOEOCommandReceiver#start60secGrossLeakPressure()
     */
    @Override
    public Void execute(final LPFTKOEOCommandReceiver receiver) {
        // This only forwards to the receiver. HmiLpftKoeoCommandReceiver updates its view under
        // the key "start60sec" before queuing the page call.
        receiver.start60secGrossLeakPressure();
        return null;
    }
}
