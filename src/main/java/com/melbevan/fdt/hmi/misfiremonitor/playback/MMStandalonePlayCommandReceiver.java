/*
 * Builds a Misfire Monitor playback screen inside a given playback tab. loadRecording creates an
 * MmPlaybackScreenImpl, with the archive flag read statically from PlaybackFileManagerEvent. It
 * stretches the screen over the tab, passes it the file manager event, then lays the tab out
 * again.
 */
package com.melbevan.fdt.hmi.misfiremonitor.playback;

import com.melbevan.fdt.hmi.core.application.HmiApplication;
import com.melbevan.fdt.hmi.tools.common.playback.StandalonePlayCommandReceiverForMM;
import com.melbevan.fdt.hmi.tools.common.recording.PlaybackFileManagerEvent;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class handles "Play" command specific to Misfire Monitor.
 *
 *
 */
public class MMStandalonePlayCommandReceiver implements StandalonePlayCommandReceiverForMM {
    private static final transient Logger LOG =
            LoggerFactory.getLogger(MMStandalonePlayCommandReceiver.class);

    /**
     * Holds the screen built by the most recent loadRecording call; each call overwrites it.
     */
    private MmPlaybackScreenImpl playbackScreen;

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.fdt.hmi.tools.common.playback.StandalonePlayCommandReceiverForMM#
     * loadRecording (org.eclipse.swt.widgets.Composite,
     * com.melbevan.fdt.hmi.tools.common.recording.PlaybackFileManagerEvent, com.melbevan.fdt.hmi.core.application.HmiApplication)
     */
    @Override
    public void loadRecording(Composite playbackTabView, PlaybackFileManagerEvent fileManagerEvent,
            HmiApplication hmiApplication) {
        LOG.info("************************************** IN MMStandalonePlayCommandReceiver ");
        try {
            playbackScreen =
                    new MmPlaybackScreenImpl(playbackTabView,
                            PlaybackFileManagerEvent.isArchiveRecording(), true);
            playbackScreen.create();
            // GridData only takes effect when playbackTabView uses an SWT GridLayout; filling and
            // grabbing in both directions makes the screen take all of the tab's space.
            GridData gd = new GridData();
            gd.grabExcessHorizontalSpace = true;
            gd.grabExcessVerticalSpace = true;
            gd.horizontalAlignment = SWT.FILL;
            gd.verticalAlignment = SWT.FILL;
            playbackScreen.setLayoutData(gd);
            // The screen is created and given its layout data before the file list is passed in.
            playbackScreen.playbackFileListChange(fileManagerEvent);
            // Passing true makes SWT discard cached sizes, so the newly added screen is measured
            // and placed.
            playbackTabView.layout(true);
        } catch (Exception e) {
            // Exceptions are logged and swallowed, so the caller gets no failure signal and the
            // tab may hold a partly built screen.
            LOG.error(e.getMessage(), e);
        }

    }

}
