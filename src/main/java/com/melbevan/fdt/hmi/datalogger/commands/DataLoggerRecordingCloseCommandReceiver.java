/*
 * Wraps a single call: execute asks the given DataLoggerRecordingCloseCommand target to close its
 * marked recordings, then returns null as the Void result type requires.
 */
package com.melbevan.fdt.hmi.datalogger.commands;

import com.melbevan.otx.command.AbstractCommand;

public class DataLoggerRecordingCloseCommandReceiver extends AbstractCommand<DataLoggerRecordingCloseCommand, Void, RuntimeException>
{


    @Override
    public Void execute(
            final DataLoggerRecordingCloseCommand dataLoggerRecordingCloseCommandReceiver)
    {
        dataLoggerRecordingCloseCommandReceiver.closeRecordings();
        return null;
    }
}
