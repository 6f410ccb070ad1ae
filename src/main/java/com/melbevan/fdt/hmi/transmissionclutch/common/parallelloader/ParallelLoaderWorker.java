/*
 * Queues samples from any thread and drains them in FIFO order on one HmiThread, calling
 * processNextSampleEntry once per sample. The queue is guarded by the instance monitor. The thread
 * polls it with Thread.yield instead of waiting, so it keeps running while the queue is empty.
 */
package com.melbevan.fdt.hmi.transmissionclutch.common.parallelloader;

import com.melbevan.fdt.hmi.core.HmiThread;

import java.util.LinkedList;

/**
 * Implements a worker thread to process data samples in a parallel thread.
 * Implementations need to override the processNextSampleEntry() method
 * to process each sample (called from worker thread).
 */
public abstract class ParallelLoaderWorker<T> {
    private volatile boolean disposed;
    private LinkedList<T> samplesQueue = new LinkedList<T>();
    private volatile boolean stopOnEmpty = false;
    private Thread workerThread = null;

    public synchronized void add(T sample) {
        samplesQueue.add(sample);
    }

    public void start() {
        workerThread = new HmiThread(new Runnable() {
            public void run() {
                workerThreadProc();
            }
        }, getClass().getName());
        stopOnEmpty = false;
        workerThread.start();
    }

    /**
     * Blocks until the worker thread has emptied the queue and exited; if called before start, it
     * returns at once.
     */
    public void stopOnEmptyQueue() {
        stopOnEmpty = true;
        if (workerThread != null) {
            try {
                workerThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            workerThread = null;
        }
    }

    /**
     * Stops the loop after the sample in progress, leaves queued samples unprocessed and does not
     * join the thread.
     */
    public void dispose() {
        disposed = true;
    }

    private void workerThreadProc() {
        while (!disposed) {
            T sample;

            synchronized (this) {
                if (!samplesQueue.isEmpty()) {
                    sample = samplesQueue.removeFirst();
                } else {
                    sample = null;
                }
            }

            if (sample != null) {
                processNextSampleEntry(sample);
            }

            Thread.yield();

            // Checked after each pass, so the loop exits only once stopOnEmptyQueue has been
            // called and the queue is empty.
            if (stopOnEmpty) {
                synchronized (this) {
                    if (samplesQueue.isEmpty()) {
                        break;
                    }
                }
            }
        }
    }

    protected abstract void processNextSampleEntry(T sample);
}
