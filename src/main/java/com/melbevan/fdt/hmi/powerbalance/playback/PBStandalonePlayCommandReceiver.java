/*
 * Builds a power balance playback screen inside the given tab view, stretches it to fill the view,
 * passes it the file-manager event, then lays out the tab again. Any exception from these steps is
 * logged and swallowed, so the caller gets no sign of failure.
 */
package com.melbevan.fdt.hmi.powerbalance.playback;

import com.melbevan.fdt.hmi.core.application.HmiApplication;
import com.melbevan.fdt.hmi.tools.common.playback.StandalonePlayCommandReceiverForPB;
import com.melbevan.fdt.hmi.tools.common.recording.PlaybackFileManagerEvent;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Playback Command Listener.
 */
public class PBStandalonePlayCommandReceiver implements StandalonePlayCommandReceiverForPB {
    private static final transient Logger LOG = LoggerFactory.getLogger(PBStandalonePlayCommandReceiver.class);

    /**
     * A new screen is assigned on every loadRecording call.
     */
    private PbPlaybackScreenImpl playbackScreen;

    /**
     * Loads the specified recording.
     * @param playbackTabView The tabview.
     * @param fileManagerEvent Filename Manager event.
     * @param hmiApplication The HMI Application.
     */
    public void loadRecording(Composite playbackTabView, PlaybackFileManagerEvent fileManagerEvent,
            HmiApplication hmiApplication) {
        LOG.info("************************************** IN PbStandalonePlayCommandReceiver ");

        try {
            // The archive flag is read from static state on PlaybackFileManagerEvent, not from the
            // event argument.
            playbackScreen = new PbPlaybackScreenImpl(playbackTabView,
                    PlaybackFileManagerEvent.isArchiveRecording(), true);

            // The screen is created before its layout data and recording are applied.
            playbackScreen.create();

            GridData gd = new GridData();
            gd.grabExcessHorizontalSpace = true;
            gd.grabExcessVerticalSpace = true;
            gd.horizontalAlignment = SWT.FILL;
            gd.verticalAlignment = SWT.FILL;
            playbackScreen.setLayoutData(gd);

            playbackScreen.playbackFileListChange(fileManagerEvent);
            // Without this relayout, the new screen would not be sized to the tab view.
            playbackTabView.layout(true);

        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
        }
    }
}
