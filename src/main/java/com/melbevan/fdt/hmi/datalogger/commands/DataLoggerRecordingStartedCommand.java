package com.melbevan.fdt.hmi.datalogger.commands;

import com.melbevan.otx.command.AbstractCommand;

/**
 * A command used to tell the DataLoggerStartButtonManager that one or more of the currently running test plans are recording
 */
public class DataLoggerRecordingStartedCommand extends AbstractCommand<DataLoggerRecordingStatusReceiver, Void, RuntimeException>
{
    /**
     * Called by the DataLoggerTestManager to tell the DataLoggerStartButtonManager that one or more of the currently running test plans are recording
     *
     * @param recordingStatusReceiver the receiver of this command
     * @return null
     */
    @Override
    public Void execute(DataLoggerRecordingStatusReceiver recordingStatusReceiver)
    {
        // The command holds no state, so every execute sends the same notification and repeated
        // executes call recordingStarted again each time.
        recordingStatusReceiver.recordingStarted();
        return null;
    }
}
