package com.melbevan.fdt.hmi.powerbalance.livedisplay;

import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.powerbalance.PBCylinderData;
import com.melbevan.fdt.hmi.powerbalance.PBDataBuffer;

import java.util.NoSuchElementException;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Worker thread used to route data from a buffer to the relevant components.
 *
 */
public class PBDataBufferReaderWorker implements Runnable {

	/** Logger */
	private static final transient Logger LOG = LoggerFactory.getLogger(PBDataBufferReaderWorker.class);

	/** Worker thread */
	private Thread thread;

	/** Is the thread running */
	private volatile boolean running;

	/** The live display data buffer. */
	private PBDataBuffer dataBuffer;

	/** Listeners for the worker */
	private Vector<PBDataBufferReaderWorkerListener> listeners = new Vector<PBDataBufferReaderWorkerListener>();

	/** Pause the worker */
	private volatile boolean pauseFlag = false;

	/** The object used to synchronize the pausing */
	private Object pauseObject = new Object();

	/** Name of the data buffer thread */
	private static final String PB_HMI_DATABUFF_THREAD_NAME = "PB_HMI_DATABUFF";

	/**
	 * Only used to pick the sleep time between buffer reads.
	 */
	private int addIdx;

	/** Constructor */
	public PBDataBufferReaderWorker(PBDataBuffer dataBuffer, int addIdx) {
		this.dataBuffer = dataBuffer;
		this.addIdx = addIdx;
	}

	/**
	 * Adds a listener object to the worker. Listeners are notified when new
	 * data is available and when the comms data buffer has been cleared.
	 * 
	 * @param listener
	 *            the listener object to add.
	 */
	public void addDataBufferReaderWorkerListener(PBDataBufferReaderWorkerListener listener) {
		listeners.add(listener);
	}

	/**
	 * Removes a previously registered listener.
	 * 
	 * @param listener
	 *            the listener to remove.
	 */
	public void removeDataBufferReaderWorkerListener(PBDataBufferReaderWorkerListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Notifies the listeners that a new HMI data is available.
	 * 
	 * @param sample
	 *            the most recently updated HMI data object.
	 */
	private void notifyUpdateHmiData(PBCylinderData sample) {
		for (PBDataBufferReaderWorkerListener listener : new Vector<PBDataBufferReaderWorkerListener>(listeners)) {
			listener.updateData(sample);
		}
	}

	/**
	 * Notifies the listeners that the comms data buffer has been cleared.
	 */
	private void notifyCommsDataBufferCleared() {
		for (PBDataBufferReaderWorkerListener listener : listeners) {
			listener.onCommsDataBufferCleared();
		}
	}

	/** Start the worker */
	public void start() {
		// running is set before the thread starts so the loop does not exit at once.
		running = true;
		thread = new HmiThread(this, PB_HMI_DATABUFF_THREAD_NAME);
		thread.start();
	}

	/** Pause the worker */
	public void pause() {
		// Takes effect at the next pause check, after the current frame is delivered. The thread
		// then waits until resume().
		synchronized (pauseObject) {
			pauseFlag = true;
		}
	}

	/** Resume the worker */
	public void resume() {
		synchronized (pauseObject) {
			LOG.info("Clearing comms data buffer...");
			// Frames queued while paused are discarded. Listeners are told before the thread
			// wakes, so they reset before new frames arrive.
			dataBuffer.clear(); // Discard previous buffer contents
			notifyCommsDataBufferCleared();
			pauseFlag = false;
			pauseObject.notifyAll();
		}
	}

	/** Stop the worker */
	public void stop() {
		// The thread is not interrupted: it leaves the loop after its current sleep. A paused
		// worker is woken so it can end.
		if (thread != null) {
			synchronized (pauseObject) {
				running = false;
				pauseObject.notifyAll();
			}
			thread = null;
		}
	}

	public void clear() {
		dataBuffer.clearObjects();
		dataBuffer.clear();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {

		LOG.info("Data buffer reader thread has been started...");

		while (running) {
			try {
				try {
					// One frame per pass. An empty buffer throws NoSuchElementException, which is
					// ignored, and the thread just sleeps.
					PBCylinderData dataFrame = dataBuffer.removeFirst();
					notifyUpdateHmiData(dataFrame);
					// Listeners see the frame before it is stored as the current data.
					dataBuffer.setCurrentPBCylinderData(dataFrame);
				}
				// Empty is fine
				catch (NoSuchElementException e) {
					// do nothing - buffer is empty!
				}

			} catch (Exception e) {
				LOG.error("Uncaught exception was thrown whilst updating HMI data buffers!", e);
				// Rethrowing ends the worker thread after the error is logged.
				throw e;
			}
			try {
				synchronized (pauseObject) {
					if (pauseFlag && running) {
						pauseObject.wait();
					}
				}
				// At most one frame per pass. A 15 ms sleep caps the rate near 66 frames/s; the 2
				// ms sleep used when addIdx is 2293 allows up to about 500 frames/s.
				Thread.sleep(addIdx == 2293 ? 2 : 15);

			} catch (InterruptedException e) {
				// An interrupt does not stop the loop; only running = false ends it.
				LOG.error("Data buffer reader thread was interrupted", e);
			}
		}
		LOG.info("Data buffer reader thread has ended.");
	}

}
