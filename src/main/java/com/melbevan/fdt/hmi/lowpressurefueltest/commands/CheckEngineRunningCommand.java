package com.melbevan.fdt.hmi.lowpressurefueltest.commands;

import com.melbevan.otx.command.AbstractCommand;

/**
 * Status of check Engine is checked with CheckEngine Running Command.
 * 
 */
public class CheckEngineRunningCommand extends AbstractCommand<LPFTCommandReceiver, Boolean, RuntimeException> {
    /**
     * The execute method will trigger the isEngineRunning event of
     * LPFTCommandReceiver
     * 
     * @return isEngineRunning
     * @see com.melbevan.fdt.hmi.lowpressurefueltest.commands.LPFTCommandReceiver#isEngineRunning()
     */
    @Override
    public Boolean execute(final LPFTCommandReceiver receiver) {
        // This command holds no state. The result comes straight from the receiver, so one
        // instance can be executed repeatedly.
        return receiver.isEngineRunning();
    }
}
