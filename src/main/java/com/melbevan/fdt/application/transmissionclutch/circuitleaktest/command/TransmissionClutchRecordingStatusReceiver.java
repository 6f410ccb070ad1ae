package com.melbevan.fdt.application.transmissionclutch.circuitleaktest.command;

import com.melbevan.fdt.hmi.tools.commands.RecordingStatusReceiver;

// RecordingStatusReceiver Interface
public interface TransmissionClutchRecordingStatusReceiver extends RecordingStatusReceiver {
	// No declarations, since the methods to be declared are
	// defined in the RecordingStatusReceiver
}
