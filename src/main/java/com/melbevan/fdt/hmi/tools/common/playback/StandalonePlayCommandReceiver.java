/*
 * Target of StandalonePlayCommand, whose execute passes its composite, event and application to
 * loadRecording; closeDlAppView is a second operation that the command does not call.
 */
package com.melbevan.fdt.hmi.tools.common.playback;

import com.melbevan.fdt.hmi.core.application.HmiApplication;
import com.melbevan.fdt.hmi.tools.common.recording.PlaybackFileManagerEvent;

import org.eclipse.swt.widgets.Composite;

public interface StandalonePlayCommandReceiver {
    public void loadRecording(final Composite playbackTabView, final PlaybackFileManagerEvent fileManagerEvent, final HmiApplication hmiApplication);

    public void closeDlAppView();

}
