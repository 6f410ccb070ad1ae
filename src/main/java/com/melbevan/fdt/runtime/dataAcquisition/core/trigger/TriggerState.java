package com.melbevan.fdt.runtime.dataAcquisition.core.trigger;

/**
 * State of a trigger, as told by a {@link TriggerEvent}.
 */
public enum TriggerState {
    ARMED,
    DISARMED,
    FIRING
}
