package com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.event;

/**
 * How a session's set of triggers changed.
 */
public enum TriggerCollectionEventType {
    ADDED,
    REMOVED
}
