package com.melbevan.fdt.runtime.dataAcquisition.core.trigger;

import com.melbevan.fdt.runtime.dataAcquisition.core.Session;

/**
 * What to do when a trigger fires.
 */
public interface TriggerAction {

    void onFired(Session s, Trigger t, TriggerEvent cause);
}
