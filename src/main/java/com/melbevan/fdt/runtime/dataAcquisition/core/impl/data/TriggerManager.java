/*
 * Keeps the set of triggers for an acquisition run, assigns their ids, and passes each incoming
 * DaqEvent to every trigger while triggers are enabled. One non-fair ReentrantLock guards the
 * trigger list and the enabled flag in every method that changes or walks them; isTriggerEnabled
 * reads the flag without it. Triggers given to the constructor begin processing only when start is
 * called with a session and publisher. createTrigger begins a new trigger at once on the session's
 * non-source queue and publishes an ADDED event there, and removeTrigger disarms a trigger and
 * publishes REMOVED.
 */
package com.melbevan.fdt.runtime.dataAcquisition.core.impl.data;

import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.DaqEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.SessionImpl;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.event.TriggerCollectionEventImpl;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.event.TriggerCollectionEventType;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.trigger.TriggerImpl;
import com.melbevan.fdt.runtime.dataAcquisition.core.trigger.Condition;
import com.melbevan.fdt.runtime.dataAcquisition.core.trigger.Trigger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TriggerManager implements DaqEventSink {

    private final static Logger LOG = LoggerFactory.getLogger(TriggerManager.class);

    // all access is guarded by triggerLock
    private final List<Trigger> triggers;

    // public trigger methods must take this lock
    private ReentrantLock triggerLock = new ReentrantLock(false); /* not a fair lock */

    private DaqEventPublisher publisher = null;

    private boolean triggersEnabled = true;

    private int nextTriggerId;

    /**
     * Copies the caller's list and sets nextTriggerId one above the highest id found, so ids 3 and
     * 7 give 8, an empty list gives 1 and a null list gives 0.
     */
    public TriggerManager(List<Trigger> originalTriggers) {
        if (originalTriggers == null) {
            triggers = new ArrayList<>();
            nextTriggerId = 0;
        } else {
            triggers = new ArrayList<>(originalTriggers);
            for (Trigger trigger : triggers) {
                // The check is needed because start and onDaqEvent cast every stored trigger to
                // TriggerImpl.
                if (!(trigger instanceof TriggerImpl)) {
                    throw new IllegalArgumentException(trigger.getClass() + " does not extend TriggerImpl");
                }
                nextTriggerId = Math.max(nextTriggerId, trigger.getID());
            }
            nextTriggerId++;
        }
    }

    /**
     * Linear search by id that returns null when nothing matches; the finally block releases the
     * lock on the early return as well.
     */
    public Trigger getTrigger(int id) {
        triggerLock.lock();
        try {
            for (Trigger t: triggers) {
                if (t.getID() == id) {
                    return t;
                }
            }
        } finally {
            triggerLock.unlock();
        }
        return null;
    }

    public TriggerImpl createTrigger(Condition c, boolean armed, SessionImpl session) {
        triggerLock.lock();
        try {
            // The id is taken and incremented under the lock, so concurrent creates always get
            // distinct ids.
            TriggerImpl trigger = new TriggerImpl(nextTriggerId++, c, armed);
            triggers.add(trigger);

            // With a null session the trigger is stored but not begun, and no ADDED event is
            // published.
            if (session != null) {
                trigger.beginProcessing(session, session.getNonSourceQueue());

                TriggerCollectionEventImpl event = new TriggerCollectionEventImpl(trigger, TriggerCollectionEventType.ADDED);
                // A failed publish is only logged; the trigger stays in the list and is still
                // returned.
                try {
                    session.getNonSourceQueue().publish(event);
                } catch (IOException ioe) {
                    LOG.error("Unable to publish trigger collection ADDED event", ioe);
                }
            }

            return trigger;
        } finally {
            triggerLock.unlock();
        }
    }

    public void removeTrigger(Trigger trigger, SessionImpl session) {
        triggerLock.lock();
        try {
            trigger.setArmed(false); // stop processing
            // The REMOVED event below is published even if the trigger was not in the list and
            // remove did nothing.
            triggers.remove(trigger);

            if (session != null) {
                TriggerCollectionEventImpl event = new TriggerCollectionEventImpl(trigger, TriggerCollectionEventType.REMOVED);
                try {
                    session.getNonSourceQueue().publish(event);
                } catch (IOException ioe) {
                    LOG.error("Unable to publish trigger collection REMOVED event", ioe);
                }
            }
        } finally {
            triggerLock.unlock();
        }
    }

    public List<Trigger> asList() {
        triggerLock.lock();
        try {
            return Collections.unmodifiableList(new ArrayList<>(triggers)); // the list returned is an immutable snapshot; later changes are not reflected
        } finally {
            triggerLock.unlock();
        }
    }

    public void start(SessionImpl s, DaqEventPublisher publisher) {
        triggerLock.lock();
        try {
            // Every trigger in the list gets beginProcessing here, including any already begun by
            // createTrigger.
            for (Trigger t : triggers) {
                ((TriggerImpl)t).beginProcessing(s, publisher);
            }
        } finally {
            triggerLock.unlock();
        }
    }

    @Override
    public void onDaqEvent(DaqEvent event) throws IOException {
        triggerLock.lock();
        try {
            // While disabled, events are dropped for all triggers and their armed flags are left
            // as they are; holding the lock here makes create and remove wait until the event has
            // been fully processed.
            if (isTriggerEnabled()) {
                for (Trigger t : triggers) {
                    ((TriggerImpl) t).process(event);
                }
            }
        } finally {
            triggerLock.unlock();
        }
    }

    public void setTriggerEnabled(boolean enable) {
        triggerLock.lock();
        try {
            this.triggersEnabled = enable;
        } finally {
            triggerLock.unlock();
        }
    }

    /**
     * Reads the flag without taking triggerLock; onDaqEvent calls it while it already holds the
     * lock.
     */
    public boolean isTriggerEnabled() {
        return triggersEnabled;
    }

    /**
     * Restores each trigger's armed flag to its initial value, for example re-arming a trigger
     * that was disarmed during a run; triggers already removed are not touched.
     */
    public void resetTriggersToInitialArmedState() {
        triggerLock.lock();
        try {
            for (Trigger trigger : triggers) {
                boolean initalArmedState = trigger.isInitiallyArmed();
                trigger.setArmed(initalArmedState);
            }
        } finally {
            triggerLock.unlock();
        }

    }
}
