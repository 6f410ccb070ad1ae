/*
 * Adds no members to the shared recording-status interface. It gives the started and stopped
 * commands their receiver type.
 */
package com.melbevan.fdt.hmi.transmissionclutch.common.commands;

import com.melbevan.fdt.hmi.tools.commands.RecordingStatusReceiver;

public interface TransmissionClutchRecordingStatusReceiver extends RecordingStatusReceiver {}
