package com.melbevan.fdt.runtime.dataAcquisition.core.data.events;

/**
 * Something the measurement module reported during a session, such as a completed capture.
 */
public interface MeasurementEvent extends DaqEvent {
}
