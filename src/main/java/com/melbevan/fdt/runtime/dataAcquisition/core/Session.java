package com.melbevan.fdt.runtime.dataAcquisition.core;

import com.melbevan.fdt.runtime.dataAcquisition.core.trigger.Condition;
import com.melbevan.fdt.runtime.dataAcquisition.core.trigger.Trigger;

import java.io.IOException;

/**
 * A running acquisition: the events it collects and the triggers that watch them.
 */
public interface Session {

    /**
     * Starts acquiring; triggers begin watching the events.
     */
    void startSession() throws IOException;

    /**
     * @return a new trigger that fires when the condition holds, watching events at once
     */
    Trigger createTrigger(Condition condition, boolean enabled);

    void removeLiveTrigger(Trigger trigger) throws IOException;

    /**
     * While disabled, no trigger sees any event.
     */
    void setTriggerEnabled(boolean enable);

    boolean isTriggerEnabled();

    /**
     * Re-arms or disarms every trigger as it was created.
     */
    void resetTriggersToInitialArmedState();
}
