package com.melbevan.fdt.hmi.datalogger;

import com.melbevan.fdt.application.core.utils.RecordingMetaVehicleFile;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabBar;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabItem;
import com.melbevan.fdt.hmi.datalogger.livedisplay.LiveDisplayScreen;
import com.melbevan.fdt.hmi.datalogger.livedisplay.LiveDisplayScreenListener;
import com.melbevan.fdt.hmi.datalogger.measurementmoduledata.MeasurementModuleDataParser;
import com.melbevan.fdt.hmi.datalogger.playback.DlPlaybackScreenImpl;
import com.melbevan.fdt.hmi.tools.HmiToolsEvent;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of the {@link LiveDisplayScreenListener} interface.
 * Class can be used by objects like Views and other composites that
 * need to be updated when events occur such as clearData(), updating
 * screen etc.
 *
 */
public class DataLoggerViewLiveDisplayScreenListenerImpl implements LiveDisplayScreenListener {
    private static final Logger LOG = LoggerFactory.getLogger(DataLoggerViewLiveDisplayScreenListenerImpl.class);
    /**
     * The view that can be notified to update it's state.
     */

    private DataLoggerApplicationView view;

    /**
     * Constructor for the DataLoggerViewLiveDisplayScreenListenerImpl.
     * @param view a view to update as necessary.
     */

    public DataLoggerViewLiveDisplayScreenListenerImpl(DataLoggerApplicationView view) {
        this.view = view;
    }

    @Override
    public void clearData(HmiToolsEvent e) {
        LiveDisplayScreen liveDisplayScreen = getLiveDisplayScreenFromEvent(e);
        liveDisplayScreen.clearValues();
    }

    @Override
    public void goBack(HmiToolsEvent e) {
        // Currently not used.
    }

    @Override
    public void recordingStopped(HmiToolsEvent e, Set<RecordingMetaVehicleFile> allAvailableRecordingMetaVehicleFiles,
            RecordingMetaVehicleFile lastRecordingMetaVehicleFile) {

        view.updatePlaybackTabStatus(allAvailableRecordingMetaVehicleFiles);
        if (lastRecordingMetaVehicleFile != null) {
            view.addRecordingToGroup(lastRecordingMetaVehicleFile);
        }

    }

    @Override
    public void clearTriggersData(HmiToolsEvent e) {
        LiveDisplayScreen liveDisplayScreen = getLiveDisplayScreenFromEvent(e);
        liveDisplayScreen.clearTriggers();
    }

    @Override
    public void highResRecordingFileUploadStarted(HmiToolsEvent e, File vcmmUploadDataFile) {
        // Upload bookkeeping happens only while a playback screen exists. Otherwise the event is
        // only logged, and the parser's uploading file is left unchanged.
        DlPlaybackScreenImpl playbackScreen = view.getPlayBackScreen();
        if (playbackScreen != null) {
            MeasurementModuleDataParser.setCurrentlyUploadingDataFileFromVcmm(vcmmUploadDataFile);
            // If the previous upload was aborted, the started flag is not raised for this upload.
            // The abort flag must be read before it is reset, and resetting it unconditionally
            // lets the next upload start normally.
            if (!DataLoggerApplicationView.isRecordingUploadAborted()) {
                DataLoggerApplicationView.vcmmUploadStarted(true);
            }
            DataLoggerApplicationView.setRecordingUploadAborted(false);
        } else {
            LOG.error("Playback screen no found!");
        }
    }

    @Override
    @SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    public void highResRecordingFileUploadComplete(HmiToolsEvent e) {
        DlPlaybackScreenImpl playbackScreen = view.getPlayBackScreen();
        // The started flag is cleared even when no playback screen exists. The parser's uploading
        // file is cleared only when one does.
        DataLoggerApplicationView.vcmmUploadStarted(false);
        if (playbackScreen != null) {
            MeasurementModuleDataParser.setCurrentlyUploadingDataFileFromVcmm(null);
            // Tab widgets are touched only inside the runnable queued through
            // DisplayUtils.asyncExec, not directly in this callback.
            DisplayUtils.asyncExec(new Runnable() {
                @Override
                public void run() {
                    TabBar tabBar = view.getTabBar();
                    for (TabItem tabItem : tabBar.getTabItems()) {
                        // Every tab except the DL playback tab is enabled. The playback tab keeps
                        // whatever enabled state it already has.
                        if (!tabItem.getTabId().equals("DL_PLAYBACK_TAB")) {
                            tabItem.setEnabled(true);
                        }
                    }
                    LOG.info("Upload completed and enabling the tabs!");
                }
            });
        } else {
            LOG.error("Playback screen no found!");
        }
    }

    /**
     * Helper method used to retrieve a {@link LiveDisplayScreen} from an {@link HmiToolsEvent}.
     * @param e the triggered event
     * @return the LiveDisplayScreen that created it.
     * @throws IllegalArgumentException if this isn't what is expected.
     */
    private LiveDisplayScreen getLiveDisplayScreenFromEvent(HmiToolsEvent e) {
        Object source = e.getSource();
        // Any source other than a LiveDisplayScreen, including null, is rejected here, so the cast
        // below cannot fail.
        if (source == null || !(source instanceof LiveDisplayScreen)) {
            throw new IllegalArgumentException("HmiToolsEvent needs to originate from LiveDisplayScreen");
        }
        return (LiveDisplayScreen) source;
    }

}
