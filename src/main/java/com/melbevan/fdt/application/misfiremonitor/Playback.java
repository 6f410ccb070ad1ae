package com.melbevan.fdt.application.misfiremonitor;

import com.melbevan.etis.runtime.apps.otx.utils.types.core.StringLiteral;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.ScreenReference;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.ui.screens.exceptions.ScreenNotAvailableException;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.misfiremonitor.commands.MMRecordingMangementCommandReceiverImpl;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.misfiremonitor.MisfireMonitorApplicationView;
import com.melbevan.fdt.hmi.misfiremonitor.commands.MisfireMonitorRecordingMangementCommandReceiver;
import com.melbevan.fdt.hmi.tools.common.recording.PlaybackFileManagerEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
* Handle the calls to open and close the playback screen in Misfire Monitor
*/
public class Playback extends Common implements Runnable {

    /** The Constant NO_HMI_SCREEN_MESSAGE. */
    private static final String NO_HMI_SCREEN_MESSAGE = "Requested HMI screen not available, request was for --> ";

    /** The Constant MISFIRE_MONITOR_PLAYBACK. */
    private static final String MISFIRE_MONITOR_PLAYBACK = "MisfireMonitorPlayback";
    private static final Logger LOG = LoggerFactory.getLogger(Playback.class);
    /**
     * Supplies the complex tool application, the pending auto-load file and the recording
     * receiver's target.
     */
    private final MisfireMonitorImpl misfireMonitor;

    /** The Constant MM_PLAYBACK_THREAD_NAME. */
    private static final String MM_PLAYBACK_THREAD_NAME = "MM-Playback";

    /** The thread. */
    private Thread thread = null;

    /**
     * Gets the thread.
     *
     * @return the thread
     */
    public Thread getThread() {
    	return thread;
    }

    /**
     * Instantiates a new misfire monitor playback.
     *
     * @param misfireMonitor the misfire monitor
     */
    public Playback(MisfireMonitorImpl misfireMonitor) {
        this.misfireMonitor = misfireMonitor;
    }

    /**
     * Register recording data command receiver.
     */
    private void registerRecordingDataCommandReceiver() {
    	MMRecordingMangementCommandReceiverImpl playbackRecordingDataCommandReceiver = new MMRecordingMangementCommandReceiverImpl(
    			misfireMonitor);
        CommandUtil.registerReceiver(MisfireMonitorRecordingMangementCommandReceiver.class, playbackRecordingDataCommandReceiver);
    }

    /**
     * Unregister recording data command receiver.
     */
    private void unregisterRecordingDataCommandReceiver() {
    	CommandUtil.deregisterReceiver(MisfireMonitorRecordingMangementCommandReceiver.class);
    }

    /**
     * Show screen.
     */
    public void showScreen() {
        // Starts at most one playback thread per instance. Nothing here resets the field, so once
        // a thread has been started, later calls start none.
        if (thread == null) {
            thread = new Thread(this, MM_PLAYBACK_THREAD_NAME);
            thread.start();
        }
    }

    /**
     * Wait for thread.
     */
    public void waitForThread() {
        if (thread != null) {
            // An interrupt does not end the wait, so the receiver is removed only after the
            // playback thread has ended; the interrupt is restored afterwards.
            boolean interrupted = false;
            while (thread.isAlive()) {
                try {
                    thread.join();
                } catch (InterruptedException e) {
                    LOG.error("waitForThread was interrupted");
                    interrupted = true;
                }
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
        // Runs even when no playback thread was ever started.
        unregisterRecordingDataCommandReceiver();
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        // Failures are logged on the playback thread and not rethrown, so the caller of
        // showScreen() never sees them.
        try {
            doPlayback();
        } catch (FdtCommsException | FordEtisRuntimeException | InterruptedException e) {
            LOG.error("Failure in doPlayback", e);
        }
    }

    /**
     * Show the Misfire Monitor Playback screen.
     *
     * @throws FordEtisRuntimeException
     *             the ford etis runtime exception
     * @throws InterruptedException
     *             the interrupted exception
     * @throws FdtCommsException
     *             the fdt coms exception
     */
    protected void doPlayback() throws FordEtisRuntimeException, InterruptedException, FdtCommsException {
        // The recording management receiver is registered before the screen opens, so commands
        // from the screen find it. waitForThread() removes it.
        registerRecordingDataCommandReceiver();
        ScreenReference screenPlayback = new ScreenReference();

        try {
            final Screen screen = misfireMonitor.getComplexToolApplication()
                    .openScreen(new StringLiteral(MISFIRE_MONITOR_PLAYBACK).getValue());
            screenPlayback.setValue(screen);
            // A pending auto-load file is queued only after the screen has opened.
            if (misfireMonitor.getAutoLoadPlaybackFile() != null) {
                loadRecordingSendFromFileManager(misfireMonitor.getAutoLoadPlaybackFile());
            }
        } catch (ScreenNotAvailableException snae) {
            // A missing screen is rethrown with the screen name appended. run() logs it.
            throw new FordEtisRuntimeException(NO_HMI_SCREEN_MESSAGE + new StringLiteral(MISFIRE_MONITOR_PLAYBACK).getValue(),
                    snae);
        }

        // Run the screen
        runLatchParallelExecutor(1, screenPlayback);
    }

    /**
     * Load recording send from file manager.
     *
     * @param fileMgrEvent
     *            the file mgr event
     */
    public void loadRecordingSendFromFileManager(final PlaybackFileManagerEvent fileMgrEvent) {
        // The work is queued through DisplayUtils.asyncExec, so this method returns before the
        // file is loaded.
        DisplayUtils.asyncExec(new Runnable() {

            @Override
            public void run() {
               LOG.info(
                        "Misfire Monitor : PlaybackCommandReceiver loading the recording send from File Manager!!");
                AuthorLogUtil.createAuthorLogInfo(misfireMonitor.getApplication(),
                        "PlaybackCommandReceiver loading the recording send from File Manager!!");

                // Initially load the new screen selection
                MisfireMonitorApplicationView.getSingleton().getPlayBackScreen().playbackFileListChange(fileMgrEvent);

                // Open the playback screen
                MisfireMonitorApplicationView.getSingleton().gotoPlayBackScreen();

               LOG.debug("Misfire Monitor : Loaded Recording Send From FileManager!!!");
                AuthorLogUtil.createAuthorLogInfo(misfireMonitor.getApplication(),
                        "Misfire Monitor : Loaded Recording Send From FileManager!!!");
                // The auto-load file is cleared only after it has been loaded and the screen
                // shown, so the same file is not queued again.
                misfireMonitor.setAutoLoadPlaybackFile(null);
            }
        });
    }
}
