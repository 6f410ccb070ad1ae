/*
 * Runs the command by asking the given receiver to rerun the turbo wastegate test; there is no
 * result, so it always returns null.
 */
package com.melbevan.fdt.hmi.turboelectronic.wastegate.commands;

import com.melbevan.otx.command.AbstractCommand;

public class PerformTurboWasteGateTestCommand extends AbstractCommand<PerformWasteGateCommandReceiver, Void, RuntimeException> {
    
    @Override
    public Void execute(final PerformWasteGateCommandReceiver receiver) throws RuntimeException {        
        receiver.retestTurboWastegateTest();      
        return null;
        
    }

}
