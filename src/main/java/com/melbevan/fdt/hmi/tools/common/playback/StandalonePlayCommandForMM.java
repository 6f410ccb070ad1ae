/*
 * Command for the MM receiver that holds a recording event, a playback tab composite and an HMI
 * application, and on execute passes them to StandalonePlayCommandReceiverForMM.loadRecording.
 */
package com.melbevan.fdt.hmi.tools.common.playback;

import com.melbevan.fdt.hmi.core.application.HmiApplication;
import com.melbevan.fdt.hmi.tools.common.recording.PlaybackFileManagerEvent;
import com.melbevan.otx.command.AbstractCommand;

import org.eclipse.swt.widgets.Composite;

public class StandalonePlayCommandForMM extends AbstractCommand<StandalonePlayCommandReceiverForMM, Void, Exception> {

    /**
     * Set once by the constructor and handed unchanged to the receiver.
     */
    private PlaybackFileManagerEvent recordingFileManagerEvent;
    private Composite playbackTabView;
    private HmiApplication hmiApplication;

    public StandalonePlayCommandForMM(final PlaybackFileManagerEvent fileManagerEvent,
            final Composite playbackTabView, final HmiApplication hmiApplication) {
        this.recordingFileManagerEvent = fileManagerEvent;
        this.playbackTabView = playbackTabView;
        this.hmiApplication = hmiApplication;
    }

    @Override
    public Void execute(final StandalonePlayCommandReceiverForMM receiver) throws Exception {
        receiver.loadRecording(playbackTabView, recordingFileManagerEvent, hmiApplication);
        // Null is the only Void value; receiver exceptions propagate out of execute.
        return null;
    }

}
