package com.melbevan.fdt.hmi.datalogger.commands;

import com.melbevan.otx.command.AbstractCommand;

/**
 * A command used to tell the DataLoggerStartButtonManager that there are currently no recording test plans running
 */
public class DataLoggerRecordingStoppedCommand extends AbstractCommand<DataLoggerRecordingStatusReceiver, Void, RuntimeException>
{
    /**
     * Called by the DataLoggerTestManager to tell the DataLoggerStartButtonManager that there are currently no recording test plans running
     * @param recordingStatusReceiver the receiver of this command
     * @return null
     */
    @Override
    public Void execute(DataLoggerRecordingStatusReceiver recordingStatusReceiver)
    {
        // Holds no state like the started command; each execute calls recordingStopped and returns
        // null with nothing checked first.
        recordingStatusReceiver.recordingStopped();
        return null;
    }
}
