package com.melbevan.fdt.hmi.lowpressurefueltest.commands;

import com.melbevan.otx.command.AbstractCommand;

/**
 * Command that stops the KOER test, for when the user needs to stop it during
 * the test.
 * 
 */
public class StopKOERTestCommand extends AbstractCommand<LPFTCommandReceiver, Void, RuntimeException> {
    /**
     * The execute method will trigger the StopKOERTest event of
     * LPFTCommandReceiver
     * 
     * @return null
     * @see com.melbevan.fdt.hmi.lowpressurefueltest.commands.LPFTCommandReceiver#stopKOERTest()
     */
    @Override
    public Void execute(final LPFTCommandReceiver receiver) {
        // This only forwards to the receiver. Stopping the KOER test, including any view cleanup,
        // is left entirely to the receiver.
        receiver.stopKOERTest();
        return null;
    }
}
