/*
 * Saves a finished manual recording on its own thread. saveRecord starts the thread once. run
 * writes metadata only if the recording was not interrupted, tells the HMI asynchronously that
 * recording stopped (with null metadata when interrupted), closes the recording file, waits 500 ms
 * and sets the finished flag. getSavingStatus reports false from the call to saveRecord until run
 * reaches its end.
 */
package com.melbevan.fdt.application.misfiremonitor;

import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.misfiremonitor.commands.MMManualRecordingWorker;
import com.melbevan.fdt.hmi.misfiremonitor.commands.MisfireMonitorRecordingStoppedCommand;
import com.melbevan.fdt.runtime.dataAcquisition.core.Session;
import com.melbevan.otx.services.vehicle.model.RecordingMetadata;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * handles the calls to close and save a record
 *
 */
public class RecordSave extends Common implements Runnable {

    /** The Constant MM_SAVE_RECORD_NAME. */
    private static final String MM_SAVE_RECORD_NAME = "MM-Save-Record";

    /** The thread. */
    private Thread thread = null;
    private final MMManualRecordingWorker manualRecordWorker;
    private final Session session;
    private final String name;
    /**
     * The constructor argument overwrites this value; when it is true, no metadata is saved and
     * the stopped command carries null.
     */
    private boolean recordInterrupted = true;
    private static final Logger LOG = LoggerFactory.getLogger(RecordSave.class);
    /**
     * Cleared by saveRecord and set by run only after the file is closed and the delay has passed.
     */
    private boolean finishSaving = false;

    /**
     * Instantiates a new Misfire Monitor record save.
     *
     * @param manualRecordWorker
     *            the manual recording worker
     * @param session
     *            the session
     * @param name
     *            the recording name
     * @param interrupted
     *            whether the recording was interrupted
     */

    public RecordSave(MMManualRecordingWorker manualRecordWorker, Session session, String name, boolean interrupted) {

        this.manualRecordWorker = manualRecordWorker;
        this.session = session;
        this.name = name;
        recordInterrupted = interrupted;
    }

    public boolean getSavingStatus() {
        return finishSaving;
    }

    public void setSaveStatus(boolean saveStatus) {
        finishSaving = saveStatus;
    }

    public void saveRecord() {
        finishSaving = false;
        // A second call while the thread field is non-null starts no new thread, but it still
        // clears finishSaving.
        if (thread == null) {
            thread = new Thread(this, MM_SAVE_RECORD_NAME);
            thread.start();
        }
    }

    @Override
    public void run() {
        RecordingMetadata recordingMetadata = null;

        if (!recordInterrupted) {
            // saveMetaData
            recordingMetadata = manualRecordWorker.saveRecordingMetadata(name, session);
        }

        LOG.info("Sending command to HMI that recording has stopped..");

        CommandUtil.invokeCommandAsync(new MisfireMonitorRecordingStoppedCommand(recordingMetadata));

        manualRecordWorker.closeRecFile();

        // sleep for 500 millisec
        delaymiliSec(500);
        LOG.info("Finish saving & closing");
        finishSaving = true;
        // The save thread interrupts itself here, after its sleep. The field is then cleared so
        // that a later saveRecord can start a new thread.
        thread.interrupt();
        thread = null;
    }

    public void delaymiliSec(long miliseconds) {
        try {
            Thread.sleep(miliseconds);
        } catch (InterruptedException e) {
            LOG.error(e.getMessage(), e);
        }
    }
}
