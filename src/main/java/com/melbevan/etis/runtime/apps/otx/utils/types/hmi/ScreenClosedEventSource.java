package com.melbevan.etis.runtime.apps.otx.utils.types.hmi;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;

import java.util.concurrent.CountDownLatch;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Waits, on a thread of a parallel executor, for the screen held by a variable to close, then
 * counts the latch down. A variable without a screen counts down at once, since there is nothing
 * to wait for.
 */
public class ScreenClosedEventSource implements Runnable {

    private static final Logger LOG = LoggerFactory.getLogger(ScreenClosedEventSource.class);

    private final CountDownLatch latch;

    private final GuardedValue<Object> eventVariable;

    private final ScreenVariable screenVariable;

    /**
     * @param latch counted down once the screen is closed
     * @param eventVariable receives the closed screen when not null
     * @param screenVariable holds the screen to wait for
     */
    public ScreenClosedEventSource(CountDownLatch latch, GuardedValue<Object> eventVariable, ScreenVariable screenVariable) {
        this.latch = latch;
        this.eventVariable = eventVariable;
        this.screenVariable = screenVariable;
    }

    @Override
    public void run() {
        Screen screen = screenVariable == null ? null : screenVariable.getValue();
        try {
            if (screen != null) {
                screen.waitUntilClosed();
                LOG.debug("Screen {} closed", screen);
            }
            if (eventVariable != null) {
                eventVariable.setValue(screen);
            }
            latch.countDown();
        } catch (InterruptedException e) {
            // Stopped by the executor's shutdown: the latch is left as it is.
            Thread.currentThread().interrupt();
        }
    }
}
