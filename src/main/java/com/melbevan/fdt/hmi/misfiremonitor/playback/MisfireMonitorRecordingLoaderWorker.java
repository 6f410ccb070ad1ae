/*
 * Loads a Misfire Monitor recording on its own HmiThread and passes its contents to listeners.
 * start() launches the thread that runs run(). run() reports loadingStarted and opens the
 * recording through the shared CommandInvoker. If a recording comes back, it calls prepareHmi once
 * and updateHmiData once per buffered cylinder sample. It always ends with loadingComplete, and it
 * disposes the recording only after that call returns. All listener callbacks run on the loader
 * thread.
 */
package com.melbevan.fdt.hmi.misfiremonitor.playback;

import com.melbevan.fdt.application.core.utils.RecordingMetaVehicleFile;
import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.misfiremonitor.MMCylinderData;
import com.melbevan.fdt.hmi.misfiremonitor.commands.OpenMisfireMonitorRecordingCommand;
import com.melbevan.fdt.hmi.misfiremonitor.recording.MisfireMonitorRecording;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;

import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MisfireMonitorRecordingLoaderWorker implements Runnable {
    private static final transient Logger LOG = LoggerFactory
            .getLogger(MisfireMonitorRecordingLoaderWorker.class);

    private Thread thread;
    private MisfireMonitorRecording recording;
    /**
     * Listeners are notified in the order they were added; Vector keeps duplicates, which are then
     * notified twice, and remove drops only the first match.
     */
    private Vector<MisfireMonitorRecordingLoaderWorkerListener> listeners =
            new Vector<MisfireMonitorRecordingLoaderWorkerListener>();
    /**
     * Supplies the file name, the live display configuration and the metadata passed to the open
     * command; a null value fails at the first notification.
     */
    private RecordingMetaVehicleFile recordingData;

    private static final String MM_HMI_RECORD_LOAD_THREAD_NAME = "MM_HMI_RECORD_LOAD";

    public MisfireMonitorRecordingLoaderWorker(RecordingMetaVehicleFile recordingMetadata) {
        recordingData = recordingMetadata;
    }

    public void addMisfireMonitorRecordingLoaderWorkerListener(
            MisfireMonitorRecordingLoaderWorkerListener recordingLoaderWorkerListener) {
        listeners.add(recordingLoaderWorkerListener);
    }

    public void removeMisfireMonitorRecordingLoaderWorkerListener(
            MisfireMonitorRecordingLoaderWorkerListener recordingLoaderWorkerListener) {
        listeners.remove(recordingLoaderWorkerListener);
    }

    private void notifyLoadingStarted() {
        for (MisfireMonitorRecordingLoaderWorkerListener recordingLoaderWorkerListener : listeners) {
            recordingLoaderWorkerListener.loadingStarted(recordingData.getMetaData()
                    .getRecordingFileName());
        }
    }

    private void notifyPrepareHmi() {
        for (MisfireMonitorRecordingLoaderWorkerListener recordingLoaderWorkerListener : listeners) {
            recordingLoaderWorkerListener.prepareHmi(recording, recordingData.getMetaData()
                    .getLiveDisplayConfiguration());
        }
    }

    private void notifyUpdateHmiData(MMCylinderData mmCylinderData) {
        for (MisfireMonitorRecordingLoaderWorkerListener recordingLoaderWorkerListener : listeners) {
            recordingLoaderWorkerListener.updateHmiData(mmCylinderData);
        }
    }

    private void notifyLoadingComplete(boolean success) {
        for (MisfireMonitorRecordingLoaderWorkerListener recordingLoaderWorkerListener : listeners) {
            recordingLoaderWorkerListener.loadingComplete(success, recordingData, recording);
        }
    }

    /**
     * Returns at once; results reach callers only through the listener callbacks.
     */
    public void start() {
        thread = new HmiThread(this, MM_HMI_RECORD_LOAD_THREAD_NAME);
        thread.start();
    }

    @Override
    public void run() {
        LOG.info("Loader worker has started.");

        // Cleared first so that a recording left over from an earlier run is not counted as
        // success.
        recording = null;

        notifyLoadingStarted();

        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        // Without an invoker the recording stays null, so listeners skip prepareHmi and receive
        // loadingComplete(false, ...).
        if (commandInvoker != null) {
            try {
                recording =
                        commandInvoker
                                .invoke(new OpenMisfireMonitorRecordingCommand(recordingData
                                        .getMetaData()));
            } catch (CommandInvokerException e) {
                // The failure is logged rather than rethrown; recording stays null, which turns
                // into success == false below.
                LOG.error("OpenMisfireMonitorRecordingCommand failed", e);
            }
        }

        if (recording != null) {
            notifyPrepareHmi();
            // One updateHmiData call per element, in buffer order; an empty buffer still yields
            // prepareHmi followed by a successful completion.
            for (MMCylinderData mmCylinderData : recording.getMisfireMonitorDataBuffer()) {
                notifyUpdateHmiData(mmCylinderData);
            }
        }

        boolean success = (recording != null);

        // Listeners receive the live recording here, or null on failure; because it is disposed
        // right after, they must finish using it inside loadingComplete.
        notifyLoadingComplete(success);

        if (success) {
            // Dispose runs only on success, because recording is null otherwise.
            recording.dispose();
        }

        LOG.info("Recording loader worker has ended.");
    }
}
