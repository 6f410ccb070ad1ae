/*
 * Holds vehicle comms samples for a fixed signal list in a queue of capacity 20, filled by add and
 * drained by read(). The queue does its own locking and is the only state that add, read(),
 * getAvailable and clear share, so a producer and a consumer on different threads can use them at
 * the same time. The two bulk read overloads leave the queue untouched.
 */
package com.melbevan.fdt.comms.fake.connection;

import com.melbevan.etis.runtime.utils.io.Buffer;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.Signal;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.DaqEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.VehicleCommsSample;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.stream.BufferOverflowException;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.stream.Stream;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stream stand-in backed by a bounded queue of vehicle comms samples.
 */
public class FakeStream implements Stream {

    private static final Logger LOG = LoggerFactory.getLogger(FakeStream.class);

    private final List<Signal> signals;

    private ArrayBlockingQueue<VehicleCommsSample> sampleBuffer;

    private int head = 0;

    private int tail = 0;

    private int available = 0;

    private boolean overflow = false;

    public FakeStream(final List<Signal> signals) {
        this.signals = signals;
        // Capacity 20 bounds memory: once the queue is full, add waits briefly and then drops
        // samples instead of growing.
        this.sampleBuffer = new ArrayBlockingQueue<>(20);
    }

    public void add(final VehicleCommsSample sample) {
        try {
            // offer waits up to 10 ms for space; if the queue is still full after that, the sample
            // is dropped without a log line.
            this.sampleBuffer.offer(sample, 10, TimeUnit.MILLISECONDS);
        } catch (final InterruptedException ie) {
            LOG.warn("Interrupted while adding sample; sample not queued.", ie);
            // Restores the interrupt flag that the caught exception cleared, so the calling thread
            // still sees the interruption.
            Thread.currentThread().interrupt();
        }
    }

    public List<Signal> getSignals() {
        return this.signals;
    }

    public int getAvailable() {
        // The queue's own size, so the generator thread and the reader never race on a count.
        return this.sampleBuffer.size();
    }

    public void clear() {
        // Resets the head, tail, available and overflow fields along with emptying the queue, so
        // getAvailable reports 0 straight afterwards.
        this.tail = this.head;
        this.sampleBuffer.clear();
        this.available = 0;
        this.overflow = false;
    }

    public int read(final Buffer<DaqEvent> buffer) throws BufferOverflowException, IOException {
        return 0;
    }

    public int read(final DaqEvent[] events, final int offset, final int length) throws BufferOverflowException, IOException {
        return 0;
    }

    public DaqEvent read() throws BufferOverflowException, IOException {
        try {
            // take blocks until a sample arrives, so a reader on an empty stream waits with no
            // timeout; an interrupt makes read return null, which callers must handle.
            return this.sampleBuffer.take();
        } catch (final InterruptedException e) {
            LOG.error("Interrupted while reading sample buffer. Application may misbehave.", e);
            return null;
        }
    }

}
