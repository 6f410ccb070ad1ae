package com.melbevan.fdt.hmi.transmissionclutch.leaktest.commands;

import com.melbevan.otx.command.AbstractCommand;

/**
 * AcquisitionControlCommand allocation command to play, stop and record smart capture
 */
public abstract class AcquisitionControlCommand extends AbstractCommand<AcquisitionControlCommandReceiver, Boolean, RuntimeException> {

}
