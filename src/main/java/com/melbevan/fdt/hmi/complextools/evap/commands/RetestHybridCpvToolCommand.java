/*
 * Wraps a retest request as a command object; execute hands the tool name captured at construction
 * to the hybrid CPV receiver's retest method, with no check on that name.
 */
package com.melbevan.fdt.hmi.complextools.evap.commands;

import com.melbevan.otx.command.AbstractCommand;

/**
 * This is command to Retest Hybrid Cpv Tool.
 */
public class RetestHybridCpvToolCommand extends AbstractCommand<HybridCpvToolCommandReceiver, Void, RuntimeException> {

    private String selectedTool;

    public RetestHybridCpvToolCommand(String selectedTool) {
        this.selectedTool = selectedTool;
    }

    @Override
    public Void execute(final HybridCpvToolCommandReceiver evapTbToolReceiver) {
        evapTbToolReceiver.retestHybridCpvTool(selectedTool);
        return null;
    }
}
