/*
 * Gives data-logger commands their own receiver type while inheriting every method from
 * RecordingStatusReceiver.
 */
package com.melbevan.fdt.hmi.datalogger.commands;

import com.melbevan.fdt.hmi.tools.commands.RecordingStatusReceiver;

public interface DataLoggerRecordingStatusReceiver extends RecordingStatusReceiver
{}
