package com.melbevan.fdt.application.datalogger.livedisplay;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValueChangeEvent;
import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValueChangeListener;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.datalogger.DataLoggerImpl;
import com.melbevan.fdt.hmi.datalogger.DataLoggerApplicationView;
import com.melbevan.otx.services.user.command.GetRecordingWorkingDirectory;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Call back class for start live display signal configurations. Using this class will trigger the
 * start of the Live Display data logging.
 */
public class StartLiveDisplayListener implements GuardedValueChangeListener<Boolean> {

    private static final transient Logger LOG = LoggerFactory.getLogger(StartLiveDisplayListener.class);
    private final DataLoggerImpl dataLogger;

    /**
     * Instantiates a new start live display listener.
     *
     * @param dataLogger the data logger
     */
    public StartLiveDisplayListener(DataLoggerImpl dataLogger) {

        this.dataLogger = dataLogger;
    }

    /**
     * This only acts when the new value is true. A false value leaves the logger unchanged.
     */
    @Override
    public void valueChanged(GuardedValueChangeEvent<Boolean> event) {

        LOG.trace("Datalogger : proceedButtonVariable: Variable changed!");

        // Get the new state
        final boolean showLiveDisplay = event.getNewValue().getValue();

        // Did the user want to go to the live display?
        if (showLiveDisplay) {

            // The OTA NRC check runs before the recording folder is set, so a blocked navigation
            // leaves the folder and the live display untouched.
            if (dataLogger.checkAllSelectedModulesForOTANRC()) {
                LOG.info("OTA NRC detected on Parameter Select Continue. Blocking navigation to Live Display.");
                // Remove app exclusive so user can navigate away
                removeAppExclusive();
                // The method returns without starting the live display, so the user stays on the
                // parameter selection.
                return;
            }

            // Set the recording folder
            dataLogger.setRecordingFolder(getRecordingFolder());

            // Yes - start up the live display
            dataLogger.startLiveDisplay();
        }
    }

    /**
     * getSingleton(false) can give null, and that case is skipped. Any exception is logged so that
     * the change callback does not throw.
     */
    private void removeAppExclusive() {

        try {
            DataLoggerApplicationView appView = DataLoggerApplicationView.getSingleton(false);
            if (appView != null && appView.getHmiApplication() != null) {
                appView.getHmiApplication().getHmiApplicationManager().removeAppExclusive();
            }
        } catch (Exception ex) {
            LOG.error("Error removing app exclusive after NRC detection", ex);
        }
    }

    /**
     * Obtain the path of the currently configured application recording folder.
     *
     * @return the path of the recordings folder
     */
    public String getRecordingFolder() {

        File recordingPath;
        // The command's result is used as a File, and its path string is what the data logger
        // stores.
        recordingPath = CommandUtil.invokeCommand(new GetRecordingWorkingDirectory());

        return recordingPath.getPath();
    }
}
