package com.melbevan.fdt.application.cfr.upload.playback;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StringLiteral;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StringVariable;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.ScreenReference;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.etis.runtime.services.ui.screens.arguments.InboundArgument;
import com.melbevan.etis.runtime.services.ui.screens.exceptions.ScreenNotAvailableException;
import com.melbevan.fdt.application.cfr.upload.CFRRdUploadImpl;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.datalogger.DataLoggerApplicationView;
import com.melbevan.fdt.hmi.datalogger.commands.CFRRecordingCommandReceiver;
import com.melbevan.fdt.hmi.tools.common.recording.PlaybackFileManagerEvent;
import com.melbevan.otx.services.user.command.GetRecordingArchiveWorkingDirectory;
import com.melbevan.otx.services.user.command.GetRecordingWorkingDirectory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class PlaybackRd. Playback screen for CFR RD
 *
 */
public class PlaybackRd extends Common implements Runnable {

    /** The no hmi screen message. */
    private static final String NO_HMI_SCREEN_MESSAGE =
            "Requested HMI screen not available, request was for --> ";

    /** The cfr rd playback. */
    private static final String CFR_PLAYBACK = "CfrRDPlayback";

    /** The log. */
    private static final Logger LOG = LoggerFactory.getLogger(PlaybackRd.class);

    /** The cfr rd upload impl. */
    private final CFRRdUploadImpl cfr;

    /** The thread. */
    private Thread thread = null;

    /**
     * Gets the playback thread.
     *
     * @return the thread, or null if not started
     */
    public Thread getThread() {
        return thread;
    }

    /**
     * Instantiates a new playback rd.
     *
     * @param cfr the CFR RD upload implementation
     */
    public PlaybackRd(final CFRRdUploadImpl cfr) {
        this.cfr = cfr;
    }

    /**
     * Register recording data command receiver.
     */
    private void registerRecordingDataCommandReceiver() {
        LOG.trace("CFR : Register RecordingDataCommandReceiver...");
        final CFRRdPlaybackRecordingDataCommandReceiver playbackRecordingDataCommandReceiver =
                new CFRRdPlaybackRecordingDataCommandReceiver(this.cfr);
        CommandUtil.registerReceiver(CFRRecordingCommandReceiver.class,
                playbackRecordingDataCommandReceiver);
    }

    /**
     * Unregister recording data command receiver.
     */
    public void unregisterRecordingDataCommandReceiver() {
        CommandUtil.deregisterReceiver(CFRRecordingCommandReceiver.class);
    }

    /**
     * Show screen.
     */
    public void showScreen() {
        LOG.trace("CFR : Starting playback Screen...");
        // Only the first call starts a thread. The field is never cleared, so once a playback run
        // has ended, later calls start nothing.
        if (this.thread == null) {
            LOG.trace("CFR : Creating playback thread...");
            this.thread = new Thread(this, "CFR Playback");
            this.thread.start();
        }
    }

    /**
     * Close screen.
     */
    public void closeScreen() {
        // Stub.
    }

    /**
     * Wait for thread.
     */
    public void waitForThread() {
        // Blocks until the playback thread ends. If it was never started, this only deregisters
        // the receiver. An interrupt while joining does not end the wait, so the receiver is
        // removed only after the playback thread has ended; the interrupt is restored afterwards.
        if (this.thread != null) {
            boolean interrupted = false;
            while (this.thread.isAlive()) {
                try {
                    this.thread.join();
                } catch (final InterruptedException e) {
                    LOG.error("Datalogger : waitForThread was interrupted");
                    interrupted = true;
                }
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
        unregisterRecordingDataCommandReceiver();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        // run() cannot throw checked exceptions, so failures are logged and the thread simply
        // ends.
        try {
            doPlayback();
        } catch (FordEtisRuntimeException | InterruptedException e) {
            LOG.error("Datalogger : doPlayback failed", e);
        }
    }

    /**
     * Do playback.
     *
     * @throws FordEtisRuntimeException the ford etis runtime exception
     * @throws InterruptedException if interrupted while the screen is running
     */
    protected void doPlayback() throws FordEtisRuntimeException, InterruptedException {
        LOG.trace("Datalogger : DataLogger application doing play back.");
        // Registered before the screen opens, so recording commands sent during playback reach
        // this tool. Both the normal end and the screen-not-available path deregister it again.
        registerRecordingDataCommandReceiver();
        File recordingDir = CommandUtil.invokeCommand(new GetRecordingWorkingDirectory());
        File recordingArchiveDir =
                CommandUtil.invokeCommand(new GetRecordingArchiveWorkingDirectory());
        String cfrDataDirectory = recordingDir.getPath();
        List<Argument> arguments = new ArrayList<>();
        StringVariable toolName = new StringVariable("CFR");
        arguments.add(new InboundArgument("TOOL", toolName));
        ScreenReference screenPlayback = new ScreenReference();
        // Cleanup runs through the upload helper before listing, so the counts below see the
        // directory after unwanted files are removed.
        cfr.getCfrRdUploadImplHelper().removeUnWantedFiles(cfrDataDirectory, false);
        File[] recFiles = recordingDir.listFiles();
        File[] recArcFiles = recordingArchiveDir.listFiles();

        // listFiles returns null when the path cannot be read as a directory, and that counts as
        // no files. Playback opens with at least three entries in the working directory or any
        // entry in the archive. For example, two working files and an empty archive go back to the
        // initial hookup screen.
        if ((recFiles != null && recFiles.length >= 3)
                || (recArcFiles != null && recArcFiles.length > 0)) {
            try {
                Screen screen = this.cfr.getComplexToolApplication().openScreen(CFR_PLAYBACK,
                        arguments.toArray(new Argument[arguments.size()]));

                // The reference is always filled here, since this class has no test-mode branch.
                screenPlayback.setValue(screen);

                // A file handed over by the file manager is loaded into the playback view right
                // away, and loading it clears it.
                if (cfr.getAutoLoadPlaybackFile() != null) {
                    loadRecordingSendFromFileManager(cfr.getAutoLoadPlaybackFile());
                } else {
                    if (recordingArchiveDir.exists() && recArcFiles != null && recArcFiles.length > 0) {
                        cfr.setAutoLoadPlaybackFile(null);
                    }
                }
            } catch (final ScreenNotAvailableException snae) {
                // Deregistered here because the rethrow skips the deregistration at the end of
                // this method.
                unregisterRecordingDataCommandReceiver();
                throw new FordEtisRuntimeException(NO_HMI_SCREEN_MESSAGE
                        + new StringLiteral(CFR_PLAYBACK).getValue(), snae);
            }
            cfr.startCfrDtcScreen();
            runLatchParallelExecutor(1, screenPlayback, new GuardedValue[0]);

        } else {
            cfr.returnToInitialHookupScreen();
        }

        // waitForThread deregisters again after joining. That also covers runs that left this
        // method through an exception before this line.
        unregisterRecordingDataCommandReceiver();
    }

    /**
     * Gets the data logger.
     *
     * @return the data logger
     */
    public CFRRdUploadImpl getDataLogger() {
        return this.cfr;
    }

    /**
     * Load recording send from file manager.
     *
     * @param fileMgrEvent the file mgr event
     */
    public void loadRecordingSendFromFileManager(final PlaybackFileManagerEvent fileMgrEvent) {
        // The view is changed inside DisplayUtils.syncExec. The auto-load file is cleared only
        // after both view calls return, so a failure there leaves it set.
        DisplayUtils.syncExec(new Runnable() {
            @Override
            public void run() {
                LOG.info(
                        "Datalogger : PlaybackCommandReceiver loading the recording send "
                                + "from File Manager!!");
                DataLoggerApplicationView.getSingleton(true).getPlayBackScreen()
                        .playbackFileListChange(fileMgrEvent);
                DataLoggerApplicationView.getSingleton(true).gotoPlayBackScreen();
                LOG.debug("Datalogger : Loaded Recording Send From FileManager!!!");
                cfr.setAutoLoadPlaybackFile(null);
            }
        });
    }
}
