/*
 * Names each kind of event that DaqEvent.getType can report, from samples and errors to recording,
 * trigger and metadata changes.
 */
package com.melbevan.fdt.runtime.dataAcquisition.core.data.events;

/**
 * Kind of a {@link DaqEvent}.
 */
public enum EventType {
    COMMS_SAMPLE,
    MEASUREMENT_SAMPLE,
    ERROR,
    NEGATIVE_RESPONSE,
    NO_RESPONSE,
    RECORDING,
    TRIGGER_STATUS,
    TRIGGER_COLLECTION_CHANGE,
    RAPID_DATA_STOP,
    MEASUREMENT_EVENT,
    MEASUREMENT_ERROR,
    METADATA_EVENT
}
