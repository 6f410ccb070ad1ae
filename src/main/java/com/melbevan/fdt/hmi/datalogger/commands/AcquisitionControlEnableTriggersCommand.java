/*
 * Command that asks the receiver to enable triggers and hands back its boolean result unchanged,
 * logging a trace line first.
 */
package com.melbevan.fdt.hmi.datalogger.commands;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AcquisitionControlEnableTriggersCommand extends AcquisitionControlCommand {

    private static final Logger LOG = LoggerFactory.getLogger(AcquisitionControlEnableTriggersCommand.class);

    public AcquisitionControlEnableTriggersCommand() {

    }

    @Override
    public Boolean execute(AcquisitionControlCommandReceiver acquisitionControlCommandReceiver) {
        LOG.trace("Datalogger : Executing command AcquisitionControlEnableTriggersCommand...");
        // The trace is written before the call, so it appears even if enableTriggers throws.
        return acquisitionControlCommandReceiver.enableTriggers();
    }
}
