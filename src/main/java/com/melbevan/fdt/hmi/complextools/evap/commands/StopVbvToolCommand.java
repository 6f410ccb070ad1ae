/*
 * Wraps a stop request as a command object; execute passes the tool name captured at construction
 * to the VBV receiver's stop method and returns null.
 */
package com.melbevan.fdt.hmi.complextools.evap.commands;

import com.melbevan.otx.command.AbstractCommand;

/**
 * This is command to Stop VBV Tool.
 */
public class StopVbvToolCommand extends AbstractCommand<VbvToolCommandReceiver, Void, RuntimeException> {

    private String selectedTool;

    public StopVbvToolCommand(String selectedTool) {
        this.selectedTool = selectedTool;
    }

    @Override
    public Void execute(final VbvToolCommandReceiver vbvToolReceiver) {
        vbvToolReceiver.stopVbvTool(selectedTool);
        return null;
    }
}
