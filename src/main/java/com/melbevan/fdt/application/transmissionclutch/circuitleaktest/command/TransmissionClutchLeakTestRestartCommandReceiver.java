/*
 * Callback the restart command invokes, passing its stored error flag.
 */
package com.melbevan.fdt.application.transmissionclutch.circuitleaktest.command;

public interface TransmissionClutchLeakTestRestartCommandReceiver {
	void handleDeviceError(boolean error);
}
