/*
 * Runs parser jobs one at a time on its own thread, keeping a single pending slot rather than a
 * queue. The loop polls every 100 ms, takes the pending job, runs it outside the lock, and then
 * clears the slot only if no newer job arrived meanwhile. add and the loop share nextJob and
 * currentlyExecutingJob under the instance lock.
 */
package com.melbevan.fdt.hmi.transmissionclutch.common.measurementmoduledata;

import com.melbevan.fdt.hmi.core.HmiThread;

public class MeasurementModuleDataParserWorker {
	private MeasurementModuleDataParser parser;
	private boolean disposing;
	private MeasurementModuleDataParserJob nextJob;
	private MeasurementModuleDataParserJob currentlyExecutingJob;
	private Thread workerThread = null;

	public MeasurementModuleDataParserWorker(MeasurementModuleDataParser parser) {
		this.parser = parser;
	}

	public synchronized void add(MeasurementModuleDataParserJob job) {
		boolean addJob = false;
		// While a job runs, a new job is taken only if its primary status is unequal, and the
		// running job is then aborted; a FULL_REPARSE over 0 to 10 arriving during the same
		// request is dropped, while one over 0 to 20 replaces it.
		if (currentlyExecutingJob != null) {
			DataBufferSyncStatus currentlyExecutingSyncStatus =
				currentlyExecutingJob.getPrimaryDataBufferSyncStatus();

			DataBufferSyncStatus reqestedSyncStatus = job.getPrimaryDataBufferSyncStatus();

			if (currentlyExecutingSyncStatus != null && reqestedSyncStatus != null) {
				if (!currentlyExecutingSyncStatus.equals(reqestedSyncStatus)) {
					addJob = true;
					currentlyExecutingJob.abort(parser);
				}
			}
		} else {
			// When nothing runs, the new job overwrites any pending one, so only the latest waits.
			addJob = true;
		}

		if (addJob) {
			nextJob = job;
		}
	}

	public void start() {
		if (workerThread == null) {
			workerThread = new HmiThread(new Runnable() {
				@Override
				public void run() {
					workerThreadProc();
				}
			}, "MeasurementModuleDataParserWorker");
			workerThread.start();
		}
	}

	public void dispose() {
		disposing = true;
		
		// Interrupting cuts the current sleep short; the loop ends on the disposing flag after the
		// current pass, and the null assignment means this body runs at most once.
		while (workerThread != null && workerThread.isAlive()) {
			workerThread.interrupt();
			workerThread = null;
		} 
	}

	private void workerThreadProc() {
		MeasurementModuleDataParserJob jobToExecute;

		while (!disposing) {
			synchronized (this) {
				// The pending job is taken without clearing the slot, so it stays in nextJob while
				// it runs.
				currentlyExecutingJob = nextJob;
				jobToExecute = currentlyExecutingJob;
			}

			if (jobToExecute != null) {
				jobToExecute.execute(parser);
			}

			synchronized (this) {
				// Identity check: a different job added during execution stays pending for the
				// next pass.
				if (currentlyExecutingJob == nextJob) {
					nextJob = null;
				}
				
				currentlyExecutingJob = null;
			}

			try {
				// sleep for 100ms
				Thread.sleep(100);
			} catch (InterruptedException e) {
				// Restores the interrupt flag; the loop itself ends only once disposing is true.
				Thread.currentThread().interrupt();
			} 
		} 
	} 
}
