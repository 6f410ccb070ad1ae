package com.melbevan.fdt.runtime.dataAcquisition.core.impl;

import com.melbevan.fdt.runtime.dataAcquisition.core.Session;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.DaqEventPublisher;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.TriggerManager;
import com.melbevan.fdt.runtime.dataAcquisition.core.trigger.Condition;
import com.melbevan.fdt.runtime.dataAcquisition.core.trigger.Trigger;

import java.util.List;

/**
 * A session of the data-acquisition runtime. Events that do not come from a source (trigger and
 * trigger collection changes) go through its non-source queue, which its trigger manager watches.
 */
public class SessionImpl implements Session {

    private final DaqEventPublisher nonSourceQueue = new DaqEventPublisher();
    private final TriggerManager triggerManager;

    /**
     * @param triggers the triggers the session starts with, or null
     */
    public SessionImpl(final List<Trigger> triggers) {
        triggerManager = new TriggerManager(triggers);
        nonSourceQueue.addSink(triggerManager);
    }

    /**
     * @return the queue of events that no source produced
     */
    public DaqEventPublisher getNonSourceQueue() {
        return nonSourceQueue;
    }

    @Override
    public void startSession() {
        triggerManager.start(this, nonSourceQueue);
    }

    @Override
    public Trigger createTrigger(final Condition condition, final boolean enabled) {
        return triggerManager.createTrigger(condition, enabled, this);
    }

    @Override
    public void removeLiveTrigger(final Trigger trigger) {
        triggerManager.removeTrigger(trigger, this);
    }

    @Override
    public void setTriggerEnabled(final boolean enable) {
        triggerManager.setTriggerEnabled(enable);
    }

    @Override
    public boolean isTriggerEnabled() {
        return triggerManager.isTriggerEnabled();
    }

    @Override
    public void resetTriggersToInitialArmedState() {
        triggerManager.resetTriggersToInitialArmedState();
    }
}
