package com.melbevan.fdt.hmi.datalogger.commands;

/**
 * A command that is used to tell the DataLoggerTestManager that it needs to close all the recording that are marked to be closed on
 * the Stop Recording or to Clear the results list of a module
 */
public interface DataLoggerRecordingCloseCommand
{
    /**
     * Closes all Recordings that are marked to close on Stop Recording or on Clear Results for a module
     */
    void closeRecordings();
}
