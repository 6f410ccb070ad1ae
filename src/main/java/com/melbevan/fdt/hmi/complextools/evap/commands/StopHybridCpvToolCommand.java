/*
 * Wraps a stop request as a command object; execute passes the tool name captured at construction
 * to the hybrid CPV receiver's stop method unchanged and returns null.
 */
package com.melbevan.fdt.hmi.complextools.evap.commands;

import com.melbevan.otx.command.AbstractCommand;

/**
 * This is command to Stop Hybrid Cpv Tool.
 */
public class StopHybridCpvToolCommand extends AbstractCommand<HybridCpvToolCommandReceiver, Void, RuntimeException> {

    private String selectedTool;

    public StopHybridCpvToolCommand(String selectedTool) {
        this.selectedTool = selectedTool;
    }

    @Override
    public Void execute(final HybridCpvToolCommandReceiver evapTbToolReceiver) {
        evapTbToolReceiver.stopHybridCpvTool(selectedTool);
        return null;
    }
}
