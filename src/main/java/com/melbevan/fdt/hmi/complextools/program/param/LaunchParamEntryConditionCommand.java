/*
 * Command that asks its receiver to open the parameter entry condition tab.
 */
package com.melbevan.fdt.hmi.complextools.program.param;

import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.otx.command.AbstractCommand;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LaunchParamEntryConditionCommand extends AbstractCommand<LaunchParamOptionTabCommandReceiver, Void, RuntimeException> {
    private static final Logger LOG = LoggerFactory.getLogger(LaunchParamEntryConditionCommand.class);

    @Override
    public Void execute(LaunchParamOptionTabCommandReceiver receiver) throws RuntimeException {
        // The receiver's checked runtime-service exception is logged and swallowed here, so that
        // failure never reaches the caller and execute returns null.
        try {
            receiver.launchParamEntryConditionTab();
        } catch (FordEtisRuntimeException e) {
            LOG.error("execute failed", e);
        }
        return null;
    }

}
