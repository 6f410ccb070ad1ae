/*
 * Wraps a stop request as a command object; execute passes the tool name captured at construction
 * to the CPV receiver's stop method unchanged and returns null.
 */
package com.melbevan.fdt.hmi.complextools.evap.commands;

import com.melbevan.otx.command.AbstractCommand;

/**
 * This is command to Stop Cpv Tool.
 */
public class StopCpvToolCommand extends AbstractCommand<CpvToolCommandReceiver, Void, RuntimeException> {

    private String selectedTool;

    public StopCpvToolCommand(String selectedTool) {
        this.selectedTool = selectedTool;
    }

    @Override
    public Void execute(final CpvToolCommandReceiver evapTbToolReceiver) {
        evapTbToolReceiver.stopCpvTool(selectedTool);
        return null;
    }
}
