package com.melbevan.fdt.hmi.lowpressurefueltest.commands;

import com.melbevan.otx.command.AbstractCommand;

/**
 * Command that stops the KOEO test, for when the user needs to stop it during
 * the test.
 * 
 */
public class StopKOEOTestCommand extends AbstractCommand<LPFTCommandReceiver, Void, RuntimeException> {
    /**
     * The execute method will trigger the StopKOEOTest event of
     * LPFTCommandReceiver
     * 
     * @return null
     * @see com.melbevan.fdt.hmi.lowpressurefueltest.commands.LPFTCommandReceiver#stopKOEOTest()
     */
    @Override
    public Void execute(final LPFTCommandReceiver receiver) {
        // This only forwards to the receiver. Stopping the KOEO test, including any view cleanup,
        // is left entirely to the receiver.
        receiver.stopKOEOTest();
        return null;
    }
}
