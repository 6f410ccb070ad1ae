package com.melbevan.fdt.hmi.core.units.service;

import com.melbevan.fdt.hmi.core.units.command.UnitChangeListener;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages a list of UnitChangeListener's and allows one or more classes to be notified
 * of a unit change that has occurred.
 */
public class DefaultUnitChangeService implements UnitChangeService {

    private static final transient Logger LOG = LoggerFactory.getLogger(DefaultUnitChangeService.class);
    /**
     * A plain ArrayList, so duplicates are allowed, registration order is kept, and access is not
     * synchronized.
     */
    private final List<UnitChangeListener> listeners = new ArrayList<>();

    /**
     * Consumer of Unit change event. This method be called by the consumer that wishes to be created
     * as a listener so that they can respond to unit change events.
     *
     * @param unitChangeListener consumer
     */
    @Override
    public void registerUnitChangeListener(final UnitChangeListener unitChangeListener) {
        listeners.add(unitChangeListener);
    }

    /**
     * Consumer of Unit change event. This method be called by a consumer that wishes to remove its listener
     * so that it no longer responds to a unit change event.
     * @param unitChangeListener consumer
     */
    @Override
    public void deregisterUnitChangeListener(final UnitChangeListener unitChangeListener) {
        // Removes only the first entry equal to the argument. A listener that is not present is
        // ignored.
        listeners.remove(unitChangeListener);
    }

    /**
     * Broadcast is called by a consumer. Once called, this generates an event to be sent to
     * all consumers of a unit change.
     */
    @Override
    public void broadcastToListeners() {
        // Listeners run in registration order. If a listener registers or deregisters during this
        // loop, the iterator throws ConcurrentModificationException. Any exception stops the
        // remaining listeners.
        for (final UnitChangeListener unitChangeListener : listeners) {
            unitChangeListener.unitChangeNotification();
        }
    }

}
