package com.melbevan.fdt.hmi.lowpressurefueltest.commands;

import com.melbevan.otx.command.AbstractCommand;

/**
 * TAdapter removal functionality implemented with TAdapterRemoval command in
 * HMI/View
 * 
 */
public class TAdapterRemovalCommand extends AbstractCommand<LPFTCommandReceiver, Void, RuntimeException> {
    /**
     * The execute method will trigger the tAdapterRemoval event of
     * LPFTCommandReceiver
     * 
     * @return null
     * @see com.melbevan.fdt.hmi.lowpressurefueltest.commands.LPFTCommandReceiver#tAdapterRemoval()
     */
    @Override
    public Void execute(final LPFTCommandReceiver receiver) throws RuntimeException {
        // Any RuntimeException from the receiver propagates unchanged, matching the exception type
        // this command declares.
        receiver.tAdapterRemoval();
        return null;
    }
}
