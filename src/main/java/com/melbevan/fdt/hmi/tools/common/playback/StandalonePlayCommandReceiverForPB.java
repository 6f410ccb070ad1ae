/*
 * Receiver for StandalonePlayCommandForPB, whose execute passes its tab composite, recording event
 * and application straight to loadRecording.
 */
package com.melbevan.fdt.hmi.tools.common.playback;

import com.melbevan.fdt.hmi.core.application.HmiApplication;
import com.melbevan.fdt.hmi.tools.common.recording.PlaybackFileManagerEvent;

import org.eclipse.swt.widgets.Composite;

public interface StandalonePlayCommandReceiverForPB {
    public void loadRecording(final Composite playbackTabView, final PlaybackFileManagerEvent fileManagerEvent,
            final HmiApplication hmiApplication);
}
