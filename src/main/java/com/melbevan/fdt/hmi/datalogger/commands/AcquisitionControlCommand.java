/*
 * Common base for acquisition commands run against a receiver, yielding a Boolean.
 */
package com.melbevan.fdt.hmi.datalogger.commands;

import com.melbevan.otx.command.AbstractCommand;

public abstract class AcquisitionControlCommand extends AbstractCommand<AcquisitionControlCommandReceiver, Boolean, RuntimeException> {
}
