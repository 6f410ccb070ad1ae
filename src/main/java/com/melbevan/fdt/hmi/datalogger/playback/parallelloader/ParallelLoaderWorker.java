package com.melbevan.fdt.hmi.datalogger.playback.parallelloader;

import com.melbevan.fdt.hmi.core.HmiThread;

import java.util.LinkedList;

/**
 * Abstract base class for loader worker classes managing the loading of signals
 * and events in parallel.
 * 
 * Multiple worker classes loading different data entries in parallel as to
 * overcome reading time issues due to multiple file access and due large
 * dataLoad.
 * 
 * This is generics allowing implementing parallel handling for different
 * entries such as data samples, events or derived signals.
 * 
 * @param <T>
 */
abstract public class ParallelLoaderWorker<T> {
	private LinkedList<T> samplesQueue = new LinkedList<T>();

	private volatile boolean disposed;
	private volatile boolean stopOnEmpty = false;

	private Thread workerThread = null;

	/**
	 * Thread safe add method.
	 * 
	 * Override for more fine-grained thread safety.
	 * 
	 * @param t
	 */
	synchronized public void add(T t) {
		samplesQueue.add(t);
	}

	public void start() {
		workerThread = new HmiThread(new Runnable() {
			@Override
			public void run() {
				workerThreadProc();
			}
		}, this.getClass().getName());

		// Cleared before starting so that a worker stopped earlier does not leave again on its
		// first empty queue.
		stopOnEmpty = false;

		workerThread.start();
	}

	/**
	 * Blocks the caller until the queue drains, and samples added meanwhile are still processed.
	 * Without a prior start only the flag is set.
	 */
	public void stopOnEmptyQueue() {
		stopOnEmpty = true;
		if (workerThread != null) {
			try {
				workerThread.join();
			}
			catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}

			workerThread = null;
		}
	}

	public void dispose() {
		disposed = true;
	}

	private void workerThreadProc() {
		// After dispose the loop ends at the next check, and queued samples stay unprocessed.
		while (!disposed) {
			T sampleEntry = null;

			synchronized (this) {
				if (samplesQueue.isEmpty() == false) {
					sampleEntry = samplesQueue.removeFirst();
				}
			}

			if (sampleEntry != null) {
				processNextSampleEntry(sampleEntry);
			}

			// An empty queue keeps the thread polling, yielding on each pass.
			Thread.yield();

			if (stopOnEmpty == true) {
				synchronized (this) {
					if (samplesQueue.isEmpty()) {
						break;
					}
				}
			}
		}
	}

	abstract protected void processNextSampleEntry(T sampleEntry);
}
