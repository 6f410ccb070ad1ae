/*
 * Keeps a list of tool change listeners guarded by the list's own monitor and fans out broadcasts
 * to them in registration order. Registration and removal lock the list. Tool change broadcasts
 * copy it under the lock and call the listeners outside it, while release broadcasts call the
 * listeners with the lock held.
 */
package com.melbevan.fdt.hmi.core.batonmanager.service;

import com.melbevan.fdt.hmi.core.batonmanager.command.ToolChangeListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultToolChangeService implements ToolChangeService {
    private static final transient Logger LOG = LoggerFactory.getLogger(DefaultToolChangeService.class);
    
    /**
     * Serves as both the listener store and the lock; duplicates are kept, and remove drops only
     * the first entry that equals the argument.
     */
    private final List<ToolChangeListener> listeners = new ArrayList<>();

    @Override
    public void registerToolChangeListener(final ToolChangeListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    @Override
    public void deregisterToolChangeListener(final ToolChangeListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    @Override
    public void broadcastToListeners(final String toolActive) {

        // A copy taken under the lock is walked outside it: the listeners acquire the baton
        // through a UI-thread syncExec, and the UI thread takes this lock to register or broadcast.
        final List<ToolChangeListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }
        final Iterator<ToolChangeListener> iterator = copy.listIterator();
        while (iterator.hasNext()) {
            final ToolChangeListener listener = iterator.next();
            listener.toolChangeNotification(toolActive);
        }
    }

    @Override
    public void broadcastReleaseResourceToListeners(final String activeBaton) {

        // Listeners run with the lock held here, so they must not register or deregister from
        // within this callback: the monitor is reentrant and the list would change under the
        // iterator.
        synchronized (listeners) {

            final Iterator<ToolChangeListener> iterator = listeners.listIterator();
            while (iterator.hasNext()) {
                final ToolChangeListener listener = iterator.next();
                listener.toolReleaseResourceNotification(activeBaton);
            }
        }
    }
}
