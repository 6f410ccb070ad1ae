package com.melbevan.fdt.application.datalogger.livedisplay;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValueChangeEvent;
import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValueChangeListener;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.datalogger.remote.diag.DataLoggerRDImpl;
import com.melbevan.otx.services.user.command.GetRecordingWorkingDirectory;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the remote diagnostics variant of StartLiveDisplayListener. It has no OTA NRC check: the
 * recording folder is set and then the live display is started.
 */
public class StartLiveDisplayListenerRD implements GuardedValueChangeListener<Boolean> {

    /**
     * This logs under the StartLiveDisplayListener category, so messages from both listeners share
     * one logger.
     */
    private static final transient Logger LOG = LoggerFactory.getLogger(StartLiveDisplayListener.class);

    private final DataLoggerRDImpl dataLogger;

    public StartLiveDisplayListenerRD(DataLoggerRDImpl dataLogger) {

        this.dataLogger = dataLogger;
    }

    /**
     * The recording folder must be set before startLiveDisplay() so that recordings are written
     * into it. A false value does nothing.
     */
    @Override
    @SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    public void valueChanged(GuardedValueChangeEvent<Boolean> event) {

        LOG.trace("Datalogger : proceedButtonVariable: Variable changed!");

        // Get the new state
        final boolean showLiveDisplay = event.getNewValue().getValue();

        // Did the user want to go to the live display?
        if (showLiveDisplay) {
            // Set the recording folder
            dataLogger.setRecordingFolder(getRecordingFolder());

            // Yes - start up the live display
            dataLogger.startLiveDisplay();
        }
    }

    /**
     * Obtain the path of the currently configured application recording folder.
     *
     * @return the path of the recordings folder
     */
    public String getRecordingFolder() {

        File recordingPath;
        // The command's result is used as a File, and only its path string is returned.
        recordingPath = CommandUtil.invokeCommand(new GetRecordingWorkingDirectory());

        return recordingPath.getPath();
    }
}
