/*
 * Command that carries an error flag fixed at construction and, when executed, hands that flag to
 * the receiver's handleDeviceError, returning null as Void.
 */
package com.melbevan.fdt.application.transmissionclutch.circuitleaktest.command;

import com.melbevan.otx.command.AbstractCommand;

public class TransmissionClutchLeakTestRestartCommand
		extends AbstractCommand<TransmissionClutchLeakTestRestartCommandReceiver, Void, RuntimeException> {

	private boolean pvtError = false;

	public TransmissionClutchLeakTestRestartCommand(boolean error) {
		pvtError = error;
	}

	@Override
	public Void execute(TransmissionClutchLeakTestRestartCommandReceiver recordingStatusReceiver) {
		recordingStatusReceiver.handleDeviceError(pvtError);
		return null;
	}
}
