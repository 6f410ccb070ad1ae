package com.melbevan.fdt.hmi.transmissionclutch.common.recording;

/**
 * Enumeration that manages the recording threads operations and how they are processed.
 */
public enum RecordingOrchestratorThreadOperation {
    /**
     * Queued by callers and handled one at a time, first in first out, by the orchestrator thread.
     */
    START_MANUAL_RECORDING,
    ABORT_RECORDING,
    DEVICE_EVENT_START_RECORDING,
    DEVICE_EVENT_STOP_RECORDING
}
