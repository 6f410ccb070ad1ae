/*
 * Wraps a start request as a command that calls the CPV receiver only when the stored tool name is
 * exactly "CPV Check", and otherwise just logs an error without touching the receiver.
 */
package com.melbevan.fdt.hmi.complextools.evap.commands;

import com.melbevan.otx.command.AbstractCommand;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the command to start the CPV Tool.
 */
public class StartCpvToolCommand extends AbstractCommand<CpvToolCommandReceiver, Void, RuntimeException>  {

    private String selectedTool;
    private static final Logger LOG = LoggerFactory.getLogger(StartCpvToolCommand.class);

    public StartCpvToolCommand(String selectedTool) {
        this.selectedTool = selectedTool;
    }

    @Override
    public Void execute(CpvToolCommandReceiver cpvToolReceiver) {
        // Exact, case-sensitive match; a null tool name throws a NullPointerException here, before
        // any logging.
        if(selectedTool.equals("CPV Check")) {
            LOG.info("executing tool: " + selectedTool);
            cpvToolReceiver.startCpvTool(selectedTool);
        } else {
            LOG.error("Error starting CPV check");
        }
        return null;
    }
}
