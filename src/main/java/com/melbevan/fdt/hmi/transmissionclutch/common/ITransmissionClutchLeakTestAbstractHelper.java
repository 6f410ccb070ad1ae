/*
 * Declares the operations a leak-test helper exposes: clearing earlier data, restarting the
 * process with a PVT error flag, reading and setting the PVT pressure and its received flag, and
 * supplying a recording orchestrator.
 */
package com.melbevan.fdt.hmi.transmissionclutch.common;

import com.melbevan.fdt.hmi.transmissionclutch.common.recording.RecordingOrchestrator;

/**
 * @category Abstract Impl Helpers
 */
public interface ITransmissionClutchLeakTestAbstractHelper {

	public void clearPrevData();

	public void commandRestartProcess(boolean pvtError);

	public boolean getPVTError();

	public double getPvtPressure();

	public void setPvtPressure(double pvtPressure);

	public boolean isPvtPressureReceived();

	public void setPvtPressureReceived(boolean pvtPressureReceived);

	public RecordingOrchestrator getRecordingOrchestrator();
}
