/*
 * Drains a comms stream on its own HmiThread in batches of at most 1000 events and passes each
 * batch to every listener. At most about once every 16 ms it also asks the listeners to refresh
 * their write-only data. start creates the thread once, and stop clears the running flag and wakes
 * a paused loop. pause and resume work through pauseLock: resume throws away everything queued in
 * the stream while paused and tells the listeners before the loop goes on.
 */
package com.melbevan.fdt.application.core.databufferreader;

import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.DaqEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.stream.BufferOverflowException;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.stream.Stream;
import com.melbevan.otx.services.vci.exception.VCIException;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads a tool's comms stream on its own thread and hands the events to the listeners, until
 * stopped; a pause holds the reading and a resume empties the stream before going on.
 */
public class DataBufferReaderWorker implements Runnable {

    private static final Logger LOG = LoggerFactory.getLogger(DataBufferReaderWorker.class);
    /**
     * Caps one read, so 2500 queued events are handed over as 1000, 1000, then 500 across three
     * cycles.
     */
    private static final int MAX_EVENTS_PER_CYCLE = 1000;
    private static final long WRITE_ONLY_DATA_UPDATE_PERIOD_MS = 16L;
    private static final long IDLE_SLEEP_MS = 5L;

    private final Stream<?> stream;
    private final List<DataBufferReaderWorkerListener> listeners = new CopyOnWriteArrayList<>();
    private final Object pauseLock = new Object();
    /**
     * Volatile because stop writes it from another thread while the loop reads it; paused is only
     * touched while holding pauseLock.
     */
    private volatile boolean running;
    private boolean paused;
    private Thread thread;
    /**
     * Starts at -1 so the first cycle always triggers a write-only refresh.
     */
    private long lastWriteOnlyUpdateMs = -1L;

    public DataBufferReaderWorker(final Stream<?> stream) {
        this.stream = stream;
    }

    public void addDataBufferReaderWorkerListener(final DataBufferReaderWorkerListener listener) {
        listeners.add(listener);
    }

    public void removeDataBufferReaderWorkerListener(final DataBufferReaderWorkerListener listener) {
        listeners.remove(listener);
    }

    public synchronized void start() {
        if (thread == null) {
            running = true;
            thread = new HmiThread(this, "DataBufferReader");
            thread.start();
        }
    }

    public synchronized void stop() {
        running = false;
        // Wakes a loop blocked in waitWhilePaused so it sees running is false and exits; the
        // thread is not joined, so its current cycle may still be finishing.
        resume();
        thread = null;
    }

    public void pause() {
        synchronized (pauseLock) {
            paused = true;
        }
    }

    /** Empties the stream and goes on reading. */
    public void resume() {
        synchronized (pauseLock) {
            // Without an earlier pause nothing is cleared and listeners are not told.
            if (paused) {
                stream.clear();
                for (final DataBufferReaderWorkerListener listener : listeners) {
                    listener.onCommsDataBufferCleared();
                }
                paused = false;
                pauseLock.notifyAll();
            }
        }
    }

    @Override
    public void run() {
        LOG.info("Data buffer reader started");
        final DaqEvent[] buffer = new DaqEvent[MAX_EVENTS_PER_CYCLE];
        while (running) {
            try {
                final int available = Math.min(stream.getAvailable(), buffer.length);
                // When nothing is available no read is made and count stays 0, which makes the
                // cycle sleep at its end.
                final int count = available > 0 ? stream.read(buffer, 0, available) : 0;
                for (final DataBufferReaderWorkerListener listener : listeners) {
                    if (count > 0) {
                        listener.updateData(buffer, count);
                    }
                }
                final long now = System.currentTimeMillis();
                // Strictly greater than, so the refresh runs once more than 16 ms have passed
                // since the last one.
                if (now - lastWriteOnlyUpdateMs > WRITE_ONLY_DATA_UPDATE_PERIOD_MS) {
                    for (final DataBufferReaderWorkerListener listener : listeners) {
                        listener.updateWriteOnlyData();
                    }
                    lastWriteOnlyUpdateMs = now;
                }
                waitWhilePaused(count == 0);
            } catch (BufferOverflowException e) {
                LOG.error("Data buffer overflow", e);
            } catch (IOException e) {
                LOG.error("Data buffer read failed", e);
            } catch (VCIException e) {
                LOG.error("Vehicle interface lost", e);
                running = false;
                stream.clear();
            } catch (InterruptedException e) {
                running = false;
                Thread.currentThread().interrupt();
            } catch (RuntimeException e) {
                LOG.error("Data buffer reader failed", e);
                running = false;
                stream.clear();
                for (final DataBufferReaderWorkerListener listener : listeners) {
                    listener.handleRuntimeException(e);
                }
            }
        }
        LOG.info("Data buffer reader ended");
    }

    /**
     * Blocks while paused unless stop has cleared running, then sleeps 5 ms after an empty cycle
     * so an idle stream is not polled in a tight loop.
     */
    private void waitWhilePaused(final boolean idle) throws InterruptedException {
        synchronized (pauseLock) {
            while (paused && running) {
                pauseLock.wait();
            }
        }
        if (idle) {
            Thread.sleep(IDLE_SLEEP_MS);
        }
    }
}
