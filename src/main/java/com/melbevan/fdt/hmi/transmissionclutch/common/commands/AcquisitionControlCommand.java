/*
 * Base type for acquisition commands that run against an acquisition receiver and return a
 * Boolean.
 */
package com.melbevan.fdt.hmi.transmissionclutch.common.commands;

import com.melbevan.otx.command.AbstractCommand;

public abstract class AcquisitionControlCommand extends AbstractCommand<AcquisitionControlCommandReceiver, Boolean, RuntimeException>{

}
