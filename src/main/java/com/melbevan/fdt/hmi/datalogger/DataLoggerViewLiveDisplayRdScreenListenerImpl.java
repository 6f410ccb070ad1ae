package com.melbevan.fdt.hmi.datalogger;

import com.melbevan.fdt.application.core.utils.RecordingMetaVehicleFile;
import com.melbevan.fdt.hmi.datalogger.livedisplay.LiveDisplayScreenListener;
import com.melbevan.fdt.hmi.datalogger.livedisplay.LiveDisplayScreenRD;
import com.melbevan.fdt.hmi.tools.HmiToolsEvent;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Listener for the RD live display screen. Clear events must come from a LiveDisplayScreenRD, and
 * both upload callbacks do nothing in this class.
 */
public class DataLoggerViewLiveDisplayRdScreenListenerImpl implements LiveDisplayScreenListener {

    private static final Logger LOG = LoggerFactory.getLogger(DataLoggerViewLiveDisplayRdScreenListenerImpl.class);
    /**
     * The view that can be notified to update it's state.
     */

    private DataLoggerRdApplicationView view;

    /**
     * Constructor for the DataLoggerViewLiveDisplayRdScreenListenerImpl.
     * @param view a view to update as necessary.
     */

    public DataLoggerViewLiveDisplayRdScreenListenerImpl(DataLoggerRdApplicationView view) {
        this.view = view;
    }

    @Override
    public void clearData(HmiToolsEvent e) {
        // Throws IllegalArgumentException if the event did not come from a LiveDisplayScreenRD.
        LiveDisplayScreenRD liveDisplayScreen = getLiveDisplayScreenFromEvent(e);
        liveDisplayScreen.clearValues();
    }

    @Override
    public void goBack(HmiToolsEvent e) {
        // Currently not used.
    }

    @Override
    public void recordingStopped(HmiToolsEvent e, Set<RecordingMetaVehicleFile> allAvailableRecordingMetaVehicleFiles,
            RecordingMetaVehicleFile lastRecordingMetaVehicleFile) {

        // The playback tab status is refreshed from the full set even when no last recording is
        // given. The group only grows when a last recording exists.
        view.updatePlaybackTabStatus(allAvailableRecordingMetaVehicleFiles);
        if (lastRecordingMetaVehicleFile != null) {
            view.addRecordingToGroup(lastRecordingMetaVehicleFile);
        }

    }

    @Override
    public void clearTriggersData(HmiToolsEvent e) {
        LiveDisplayScreenRD liveDisplayScreen = getLiveDisplayScreenFromEvent(e);
        liveDisplayScreen.clearTriggers();
    }

    @Override
    public void highResRecordingFileUploadStarted(HmiToolsEvent e, File vcmmUploadDataFile) {

    }

    @Override
    @SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    public void highResRecordingFileUploadComplete(HmiToolsEvent e) {

    }

    /**
     * Helper method used to retrieve a {@link LiveDisplayScreenRD} from an {@link HmiToolsEvent}.
     * @param e the triggered event
     * @return the LiveDisplayScreenRD that created it.
     * @throws IllegalArgumentException if this isn't what is expected.
     */
    private LiveDisplayScreenRD getLiveDisplayScreenFromEvent(HmiToolsEvent e) {
        Object source = e.getSource();
        // Any source other than a LiveDisplayScreenRD, including null, is rejected here, so the
        // cast below cannot fail.
        if (source == null || !(source instanceof LiveDisplayScreenRD)) {
            throw new IllegalArgumentException("HmiToolsEvent needs to originate from LiveDisplayScreen");
        }
        return (LiveDisplayScreenRD) source;
    }

}
