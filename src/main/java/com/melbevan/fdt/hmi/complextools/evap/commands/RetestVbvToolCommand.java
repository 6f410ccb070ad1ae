/*
 * Wraps a retest request as a command object; execute forwards the tool name captured at
 * construction to the VBV receiver's retest method unchanged and returns null.
 */
package com.melbevan.fdt.hmi.complextools.evap.commands;

import com.melbevan.otx.command.AbstractCommand;

/**
 * This is command to Retest VBV Tool.
 */
public class RetestVbvToolCommand extends AbstractCommand<VbvToolCommandReceiver, Void, RuntimeException> {

    private String selectedTool;

    public RetestVbvToolCommand(String selectedTool) {
        this.selectedTool = selectedTool;
    }

    @Override
    public Void execute(final VbvToolCommandReceiver vbvToolReceiver) {
        vbvToolReceiver.retestVbvTool(selectedTool);
        return null;
    }
}
