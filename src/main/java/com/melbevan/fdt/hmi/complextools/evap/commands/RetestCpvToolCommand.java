/*
 * Wraps a retest request as a command object that, when executed, passes the tool name captured at
 * construction straight to the CPV receiver's retest method and returns nothing.
 */
package com.melbevan.fdt.hmi.complextools.evap.commands;

import com.melbevan.otx.command.AbstractCommand;

/**
 * This is command to Retest Cpv Tool.
 */
public class RetestCpvToolCommand extends AbstractCommand<CpvToolCommandReceiver, Void, RuntimeException> {

    private String selectedTool;

    public RetestCpvToolCommand(String selectedTool) {
        this.selectedTool = selectedTool;
    }

    @Override
    public Void execute(final CpvToolCommandReceiver evapTbToolReceiver) {
        evapTbToolReceiver.retestCpvTool(selectedTool);
        return null;
    }
}
