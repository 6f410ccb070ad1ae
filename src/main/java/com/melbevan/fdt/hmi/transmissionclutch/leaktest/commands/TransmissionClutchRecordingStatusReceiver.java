package com.melbevan.fdt.hmi.transmissionclutch.leaktest.commands;

import com.melbevan.fdt.hmi.tools.commands.RecordingStatusReceiver;

/**
 * TransmissionClutchRecordingStatusReceiver interface extends RecordingStatusReceiver
 */
public interface TransmissionClutchRecordingStatusReceiver
        extends
        	RecordingStatusReceiver {

}
