/*
 * A command that carries one tool configuration and, on execute, passes it to the given
 * VmsService's startVms, returning the resulting status as is.
 */
package com.melbevan.otx.services.vms.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.vms.VmsService;
import com.melbevan.otx.services.vms.model.VmsStatus;
import com.melbevan.otx.services.vms.model.VmsToolConfiguration;

/**
 * Starts a measurement tool.
 */
public class StartVms extends AbstractCommand<VmsService, VmsStatus, RuntimeException> {

    /**
     * Set once at construction, so each execution asks to start the same tool again.
     */
    private final VmsToolConfiguration toolConfiguration;

    public StartVms(VmsToolConfiguration toolConfiguration) {
        this.toolConfiguration = toolConfiguration;
    }

    @Override
    public VmsStatus execute(VmsService receiver) throws RuntimeException {
        return receiver.startVms(toolConfiguration);
    }
}
