/*
 * Wraps a start request as a command that calls the hybrid CPV receiver only when the stored tool
 * name is exactly "Hybrid CPV Check", and otherwise only logs an error and leaves the receiver
 * untouched.
 */
package com.melbevan.fdt.hmi.complextools.evap.commands;

import com.melbevan.otx.command.AbstractCommand;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the command to start the Hybrid CPV Tool.
 */
public class StartHybridCpvToolCommand extends AbstractCommand<HybridCpvToolCommandReceiver, Void, RuntimeException>  {

    private String selectedTool;
    private static final Logger LOG = LoggerFactory.getLogger(StartHybridCpvToolCommand.class);

    public StartHybridCpvToolCommand(String selectedTool) {
        this.selectedTool = selectedTool;
    }

    @Override
    public Void execute(HybridCpvToolCommandReceiver hybridCpvToolReceiver) {
        // Exact, case-sensitive match; a null tool name throws a NullPointerException here, before
        // anything is logged.
        if(selectedTool.equals("Hybrid CPV Check")) {
            LOG.info("executing tool: " + selectedTool);
            hybridCpvToolReceiver.startHybridCpvTool(selectedTool);
        } else {
            LOG.error("Error starting hybrid CPV check");
        }
        return null;
    }
}
