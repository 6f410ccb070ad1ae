/*
 * Enumerates four operations: a manual start, an abort, and device-event start and stop.
 */
package com.melbevan.fdt.hmi.datalogger.livedisplay.recordingorchestrator;

public enum RecordingOrchestratorThreadOperation
{
	START_MANUAL_RECORDING,
	ABORT_RECORDING,
	DEVICE_EVENT_START_RECORDING,
	DEVICE_EVENT_STOP_RECORDING
}
