package com.melbevan.fdt.hmi.lowpressurefueltest.commands;

import com.melbevan.otx.command.AbstractCommand;

/**
 * Command that triggers the retest of the KOEO Test.
 * 
 */
public class RetestKOEOTestCommand extends AbstractCommand<LPFTCommandReceiver, Void, RuntimeException> {
    /**
     * The execute method will trigger the RetestKOEOTest event of
     * LPFTCommandReceiver
     * 
     * @return null
     * @see com.melbevan.fdt.hmi.lowpressurefueltest.commands.LPFTCommandReceiver#retestKOEOTest()
     */
    @Override
    public Void execute(final LPFTCommandReceiver receiver) {
        // This only forwards to the receiver. How the KOEO test restarts, and on which thread, is
        // up to the receiver.
        receiver.retestKOEOTest();
        return null;
    }
}
