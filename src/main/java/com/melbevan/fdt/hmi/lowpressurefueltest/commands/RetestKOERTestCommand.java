package com.melbevan.fdt.hmi.lowpressurefueltest.commands;

import com.melbevan.otx.command.AbstractCommand;

/**
 * Command that triggers the retest of the KOER Test.
 */
public class RetestKOERTestCommand extends AbstractCommand<LPFTCommandReceiver, Void, RuntimeException> {
    /**
     * The execute method will trigger the RetestKOERTest event of
     * LPFTCommandReceiver
     * 
     * @return null
     * @see com.melbevan.fdt.hmi.lowpressurefueltest.commands.LPFTCommandReceiver#retestKOERTest()
     */
    @Override
    public Void execute(final LPFTCommandReceiver receiver) {
        // This only forwards to the receiver. How the KOER test restarts, and on which thread, is
        // up to the receiver.
        receiver.retestKOERTest();
        return null;
    }
}
