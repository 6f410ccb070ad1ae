package com.melbevan.etis.runtime.services.vehicle.comms.iso14229.data.response;

import com.melbevan.etis.runtime.utils.io.Buffer;
import com.melbevan.etis.runtime.vci.j2534.api.J2534Exception;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Collects the periodic messages of one ECU as the device receives them, until a reader takes them.
 * The device also leaves here the last error it met while receiving.
 */
public class PeriodicDataChannel {

    private final Queue<PeriodicDataResponse> received = new ConcurrentLinkedQueue<>();
    private volatile J2534Exception exception;
    private volatile boolean closed;

    /**
     * Moves the received messages, oldest first, into the buffer until it is full.
     */
    public void readData(final Buffer<PeriodicDataResponse> buffer) {
        PeriodicDataResponse response;
        while (buffer.hasRemaining() && (response = received.poll()) != null) {
            buffer.put(response);
        }
    }

    /**
     * Adds a message received from the device; a closed channel drops it.
     */
    public synchronized void deliver(final PeriodicDataResponse response) {
        if (!closed) {
            received.add(response);
        }
    }

    /**
     * @return the last error met while receiving, or null
     */
    public J2534Exception getException() {
        return exception;
    }

    public void setException(final J2534Exception exception) {
        this.exception = exception;
    }

    public void clearExceptions() {
        exception = null;
    }

    /**
     * Stops collecting and drops what was not read.
     */
    public synchronized void close() {
        closed = true;
        received.clear();
    }

    public boolean isClosed() {
        return closed;
    }
}
