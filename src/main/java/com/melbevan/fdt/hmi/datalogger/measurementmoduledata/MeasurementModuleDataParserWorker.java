/*
 * Runs parser jobs one at a time on a single background thread and holds at most one pending job.
 * add and the worker loop share nextJob and currentlyExecutingJob under the instance lock. The
 * loop copies nextJob to currentlyExecutingJob, runs it, then clears nextJob unless add replaced
 * it during the run, and sleeps 100 ms before the next pass.
 */
package com.melbevan.fdt.hmi.datalogger.measurementmoduledata;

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

    /**
     * When nothing is running, the new job replaces any pending one. While a job runs, the new job
     * is kept only if both primary statuses are non-null and unequal, and then the running job is
     * aborted. For example, adding a job equal to the running one drops it.
     */
    public synchronized void add(MeasurementModuleDataParserJob job) {
        boolean addJob = false;
        if (currentlyExecutingJob != null) {
            DataBufferSyncStatus currentlyExecutingSyncStatus = currentlyExecutingJob.getPrimaryDataBufferSyncStatus();
            DataBufferSyncStatus reqestedSyncStatus = job.getPrimaryDataBufferSyncStatus();
            if (currentlyExecutingSyncStatus != null && reqestedSyncStatus != null) {
                if (!currentlyExecutingSyncStatus.equals(reqestedSyncStatus)) {
                    addJob = true;
                    currentlyExecutingJob.abort(parser);
                }
            }
        } else {
            addJob = true;
        }

        if (addJob) {
            this.nextJob = job;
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
        // The loop checks this flag only at the top of each pass, so a job already running
        // finishes first.
        disposing = true;
        // The reference is cleared inside the loop, so the loop runs at most once: one interrupt,
        // then exit.
        while (workerThread != null && workerThread.isAlive()) {
            workerThread.interrupt();
            workerThread = null;
        }
    }

    private void workerThreadProc() {
        while (!disposing) {

            MeasurementModuleDataParserJob jobToExecute;

            synchronized (this) {
                // nextJob is left set while the job runs, so the later reference check can tell
                // whether add replaced it.
                currentlyExecutingJob = nextJob;
                jobToExecute = currentlyExecutingJob;
            }

            if (jobToExecute != null) {
                jobToExecute.execute(parser);
            }
            synchronized (this) {
                // The check compares references: a newer job added during the run keeps its place
                // and runs on the next pass.
                if (currentlyExecutingJob == this.nextJob) {
                    nextJob = null;
                }
                currentlyExecutingJob = null;
            }

            try {
                // Polling delay, so a new job can wait up to about 100 ms before it starts.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // Sets the interrupt flag again after the sleep clears it, so the thread's
                // interrupted state is kept.
                Thread.currentThread().interrupt();
            }
        }
    }

}
