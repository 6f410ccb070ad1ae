package com.melbevan.etis.runtime.apps.otx.utils.types.event.source;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValueChangeEvent;
import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValueChangeListener;

import java.util.concurrent.CountDownLatch;

/**
 * Waits, on a thread of a parallel executor, for the next write to a monitored value, then
 * counts the latch down.
 */
public class MonitorChangeEventSource implements Runnable {

    private final CountDownLatch latch;

    private final GuardedValue<Object> eventVariable;

    private final GuardedValue<?> monitoredValue;

    /**
     * @param latch counted down once the value is written
     * @param eventVariable receives the new value when not null
     * @param monitoredValue the value to watch
     */
    public MonitorChangeEventSource(CountDownLatch latch, GuardedValue<Object> eventVariable, GuardedValue<?> monitoredValue) {
        this.latch = latch;
        this.eventVariable = eventVariable;
        this.monitoredValue = monitoredValue;
    }

    @Override
    public void run() {
        final CountDownLatch changed = new CountDownLatch(1);
        GuardedValueChangeListener<Object> listener = new GuardedValueChangeListener<Object>() {
            @Override
            public void valueChanged(GuardedValueChangeEvent<Object> event) {
                changed.countDown();
            }
        };
        monitoredValue.addValueChangeListener(listener);
        try {
            changed.await();
            if (eventVariable != null) {
                eventVariable.setValue(monitoredValue.getValue());
            }
            latch.countDown();
        } catch (InterruptedException e) {
            // Stopped by the executor's shutdown: the latch is left as it is.
            Thread.currentThread().interrupt();
        } finally {
            monitoredValue.removeValueChangeListener(listener);
        }
    }
}
