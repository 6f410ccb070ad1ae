/*
 * Command whose execute tells the given recording status receiver that recording stopped,
 * returning null since the result type is Void.
 */
package com.melbevan.fdt.application.transmissionclutch.circuitleaktest.command;

import com.melbevan.otx.command.AbstractCommand;

public class TransmissionClutchRecordingStoppedCommand
		extends AbstractCommand<TransmissionClutchRecordingStatusReceiver, Void, RuntimeException> {

	@Override
	public Void execute(final TransmissionClutchRecordingStatusReceiver recordingStatusReceiver) {
		recordingStatusReceiver.recordingStopped();
		return null;
	}
}
