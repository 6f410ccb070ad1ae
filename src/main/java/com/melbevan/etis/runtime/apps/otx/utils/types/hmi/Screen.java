package com.melbevan.etis.runtime.apps.otx.utils.types.hmi;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;

import java.util.UUID;

/**
 * A screen an OTX procedure has opened: its name picks the view that shows it, its id tells
 * open screens of the same name apart. It stays open until it is set closed, by the screen
 * manager or by the procedure that opened it.
 */
public class Screen {

    private final String name;

    private final UUID id = UUID.randomUUID();

    private boolean open = true;

    /** The last event the HMI proxied to the procedure that owns this screen. */
    private final GuardedValue<String> event = new GuardedValue<>();

    public Screen(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public UUID getId() {
        return id;
    }

    /**
     * Hands an event raised on the HMI side, such as a cancel request, to the procedure, which
     * watches {@link #getEvent()}.
     */
    public void proxyEvent(String eventName) {
        event.setValue(eventName);
    }

    public GuardedValue<String> getEvent() {
        return event;
    }

    public synchronized boolean isOpen() {
        return open;
    }

    /**
     * Opens or closes the screen; closing it releases every thread waiting for it.
     */
    public synchronized void setOpen(boolean open) {
        this.open = open;
        notifyAll();
    }

    /**
     * Blocks until the screen is closed.
     *
     * @throws InterruptedException when the waiting thread is interrupted
     */
    public synchronized void waitUntilClosed() throws InterruptedException {
        while (open) {
            wait();
        }
    }

    @Override
    public String toString() {
        return name + "@" + id;
    }
}
