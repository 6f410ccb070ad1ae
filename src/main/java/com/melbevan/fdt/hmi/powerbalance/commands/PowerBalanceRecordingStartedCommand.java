/*
 * Command that signals a status receiver that a power balance recording has started by calling
 * recordingStarted; it carries no data and returns null.
 */
package com.melbevan.fdt.hmi.powerbalance.commands;

import com.melbevan.otx.command.AbstractCommand;

/**
 * PowerBalanceRecordingStartedCommand
 * 
 *
 */
public class PowerBalanceRecordingStartedCommand extends AbstractCommand<PowerBalanceRecordingStatusReceiver, Void, RuntimeException>
{
    @Override
    public Void execute(PowerBalanceRecordingStatusReceiver recordingStatusReceiver)
    {
        recordingStatusReceiver.recordingStarted();
        return null;
    }
}
