package com.melbevan.fdt.runtime.dataAcquisition.core.impl.trigger;

import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.DaqEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.SessionImpl;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.DaqEventPublisher;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.event.TriggerEventImpl;
import com.melbevan.fdt.runtime.dataAcquisition.core.trigger.Condition;
import com.melbevan.fdt.runtime.dataAcquisition.core.trigger.Trigger;
import com.melbevan.fdt.runtime.dataAcquisition.core.trigger.TriggerAction;
import com.melbevan.fdt.runtime.dataAcquisition.core.trigger.TriggerState;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A trigger of a session. While armed it judges each event by its condition and fires when the
 * condition comes to hold: it publishes a FIRING event, then runs its actions. It fires again only
 * after an event shows the condition no longer holds. Arming and disarming are published too.
 */
public class TriggerImpl implements Trigger {

    private static final Logger LOG = LoggerFactory.getLogger(TriggerImpl.class);

    private final int id;
    private final Condition condition;
    private final boolean initiallyArmed;
    private final List<TriggerAction> actions = new CopyOnWriteArrayList<>();

    private volatile boolean armed;
    private volatile boolean triggered;
    private volatile SessionImpl session;
    private volatile DaqEventPublisher publisher;

    public TriggerImpl(final int id, final Condition condition, final boolean armed) {
        this.id = id;
        this.condition = condition;
        this.initiallyArmed = armed;
        this.armed = armed;
    }

    /**
     * From now on the trigger judges the events given to {@link #process} and publishes its
     * changes to the publisher.
     */
    public void beginProcessing(final SessionImpl owner, final DaqEventPublisher eventPublisher) {
        this.session = owner;
        this.publisher = eventPublisher;
    }

    /**
     * Judges one event, firing when the condition comes to hold.
     */
    public void process(final DaqEvent event) throws IOException {
        if (!armed || publisher == null) {
            return;
        }
        Condition.Result result = condition.evaluate(event);
        if (result == Condition.Result.FIRE && !triggered) {
            triggered = true;
            TriggerEventImpl fired = new TriggerEventImpl(id, TriggerState.ARMED, TriggerState.FIRING, event.getTimestamp());
            publisher.publish(fired);
            for (TriggerAction action : actions) {
                action.onFired(session, this, fired);
            }
        } else if (result == Condition.Result.NO_FIRE) {
            triggered = false;
        }
    }

    @Override
    public int getID() {
        return id;
    }

    @Override
    public boolean isArmed() {
        return armed;
    }

    /**
     * Arming clears the triggered state, so the next event where the condition holds fires.
     */
    @Override
    public void setArmed(final boolean arm) {
        if (armed == arm) {
            return;
        }
        armed = arm;
        if (arm) {
            triggered = false;
        }
        DaqEventPublisher eventPublisher = publisher;
        if (eventPublisher != null) {
            try {
                eventPublisher.publish(arm ? new TriggerEventImpl(id, TriggerState.DISARMED, TriggerState.ARMED)
                    : new TriggerEventImpl(id, TriggerState.ARMED, TriggerState.DISARMED));
            } catch (IOException e) {
                LOG.error("Unable to publish state change of trigger {}", id, e);
            }
        }
    }

    @Override
    public boolean isTriggered() {
        return triggered;
    }

    @Override
    public boolean isInitiallyArmed() {
        return initiallyArmed;
    }

    @Override
    public void addAction(final TriggerAction action) {
        actions.add(action);
    }

    @Override
    public String toString() {
        return "Trigger[" + id + "]";
    }
}
