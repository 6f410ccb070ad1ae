/*
 * Wraps a start request as a command that calls the VBV receiver only when the stored tool name is
 * exactly "VBV Check", and otherwise just logs an error without touching the receiver.
 */
package com.melbevan.fdt.hmi.complextools.evap.commands;

import com.melbevan.otx.command.AbstractCommand;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the command to start the VBV Tool.
 */
public class StartVbvToolCommand extends AbstractCommand<VbvToolCommandReceiver, Void, RuntimeException>  {

    private String selectedTool;
    private static final Logger LOG = LoggerFactory.getLogger(StartVbvToolCommand.class);

    public StartVbvToolCommand(String selectedTool) {
        this.selectedTool = selectedTool;
    }

    @Override
    public Void execute(VbvToolCommandReceiver vbvToolReceiver) {
        // Exact, case-sensitive match; a null tool name throws a NullPointerException here, before
        // any logging.
        if(selectedTool.equals("VBV Check")) {
            LOG.info("executing tool: " + selectedTool);
            vbvToolReceiver.startVbvTool(selectedTool);
        } else {
            LOG.error("Error starting VBV check");
        }
        return null;
    }
}
