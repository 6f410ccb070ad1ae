package com.melbevan.fdt.hmi.misfiremonitor.livedisplay;

import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.misfiremonitor.MMCylinderData;
import com.melbevan.fdt.hmi.misfiremonitor.MMDataBuffer;

import java.util.NoSuchElementException;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Drains the MM data buffer on its own thread. Each frame goes to the listeners first and is then
 * stored as the buffer's current frame.
 */
public class MMDataBufferReaderWorker implements Runnable {
	private static final transient Logger LOG = LoggerFactory.getLogger(MMDataBufferReaderWorker.class);
	private Thread thread;
	private volatile boolean running;

	private MMDataBuffer dataBuffer;
	private Vector<MMDataBufferReaderWorkerListener> listeners = new Vector<MMDataBufferReaderWorkerListener>();
	private volatile boolean pauseFlag = false;
	private Object pauseObject = new Object();
	private static final String MM_HMI_DATABUFF_THREAD_NAME = "MM_HMI_DATABUFF";

	/**
	 * Constructor of MMDataBufferReaderWorker
	 * 
	 * @param dataBuffer DataBuffer to be read
	 */
	public MMDataBufferReaderWorker(MMDataBuffer dataBuffer) {
		this.dataBuffer = dataBuffer;
	}

	/**
	 * Add Data Buffer Reader Worker Listener
	 * 
	 * @param mmDataBufferReaderWorkerListener MMDataBufferReaderWorkerListener 
	 */
	public void addDataBufferReaderWorkerListener(MMDataBufferReaderWorkerListener mmDataBufferReaderWorkerListener) {
		listeners.add(mmDataBufferReaderWorkerListener);
	}

	/**
	 * Remove Data Buffer Reader Worker Listener
	 * 
	 * @param mmDataBufferReaderWorkerListener MMDataBufferReaderWorkerListener 
	 */
	public void removeDataBufferReaderWorkerListener(MMDataBufferReaderWorkerListener mmDataBufferReaderWorkerListener) {
		listeners.remove(mmDataBufferReaderWorkerListener);
	}


	/**
	 * Pass the updated HMI data to the listeners as MMCylinderData
	 * 
	 * @param sample MMCylinderData to be passed 
	 */
	private void notifyUpdateHmiData(MMCylinderData sample) {
		for (MMDataBufferReaderWorkerListener mmDataBufferReaderWorkerListener : listeners.toArray(new MMDataBufferReaderWorkerListener[0])) {
			mmDataBufferReaderWorkerListener.updateData(sample);
		}
	}


	/**
	 * Call the MMDataBufferReaderWorkerListener onCommsDataBufferCleared method  
	 */
	private void notifyCommsDataBufferCleared() {
		for (MMDataBufferReaderWorkerListener mmDataBufferReaderWorkerListener : listeners) {
			mmDataBufferReaderWorkerListener.onCommsDataBufferCleared();
		}
	}

	/**
	 * Start the DataBuffer reader thread
	 */
	public void start() {
		running = true;
		thread = new HmiThread(this, MM_HMI_DATABUFF_THREAD_NAME);
		thread.start();
	}

	/**
	 * Pause the DataBuffer for synchronisation 
	 */
	public void pause() {
		synchronized (pauseObject) {
			pauseFlag = true;
		}
	}
	
	/**
	 * Resume the DataBuffer which was paused before 
	 */
	public void resume() {
		// The buffer is cleared and listeners are told before the reader wakes. Frames queued
		// during the pause are therefore dropped.
		synchronized (pauseObject) {
			LOG.info("Clearing comms data buffer...");
			dataBuffer.clear();
			notifyCommsDataBufferCleared();
			pauseFlag = false;
			pauseObject.notifyAll();
		}
	}
	
	/**
	 * Stop the DataBuffer thread 
	 */
	public void stop() {
		// Clears the flag and wakes a paused reader; the thread finishes its current pass, including
		// the sleep, before it ends.
		if (thread != null) {
			synchronized (pauseObject) {
				running = false;
				pauseObject.notifyAll();
			}
			thread = null;
		}
	}


	/**
	 * The main run method for the thread.  
	 */
	@Override
	public void run() {
		while (running) {
			try {
				try {
					// An empty buffer throws NoSuchElementException, which is ignored; the loop
					// sleeps and polls again.
					MMCylinderData dataFrame = dataBuffer.removeFirst();
					notifyUpdateHmiData(dataFrame);
					dataBuffer.setCurrentMMCylinderData(dataFrame);
				} catch (NoSuchElementException e) {
				}
			} catch (Exception e) {
				LOG.error("Uncaught exception was thrown whilst updating HMI data buffers!", e);
				throw e;
			}

			try {
				synchronized (pauseObject) {
					// Blocks here while paused, until resume() or stop() calls notifyAll.
					if (pauseFlag && running) {
						pauseObject.wait();	
					}
				}

				// The 2 ms pause keeps the polling of an empty buffer from spinning.
				Thread.sleep(2);	
			} catch (InterruptedException e) {
				// An interrupt is logged and the loop goes on; only the running flag stops it.
				LOG.error("Data buffer reader thread was interrupted", e);
			}
		}

		LOG.info("Data buffer reader thread has ended.");
	}

}
