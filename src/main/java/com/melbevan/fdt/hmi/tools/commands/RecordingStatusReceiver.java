/*
 * Callback pair told when a recording starts and when it stops.
 */
package com.melbevan.fdt.hmi.tools.commands;

public interface RecordingStatusReceiver {

	void recordingStarted();
	void recordingStopped();
}
