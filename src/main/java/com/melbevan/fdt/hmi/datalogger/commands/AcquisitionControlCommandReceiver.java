/*
 * Operations a command can invoke on the acquisition side: playback control, recording and
 * triggers. All but stopRecord report a boolean outcome; stopRecord returns nothing, so a caller
 * cannot learn from it whether finishing succeeded.
 */
package com.melbevan.fdt.hmi.datalogger.commands;

import com.melbevan.otx.services.vehicle.model.LiveDisplayConfiguration;

public interface AcquisitionControlCommandReceiver {

    public abstract boolean play();

    public abstract boolean pause();

    public abstract boolean resume();

    public abstract boolean stop();

    public abstract boolean record(LiveDisplayConfiguration liveDisplayConfiguration);

    public abstract void stopRecord(LiveDisplayConfiguration liveDisplayConfiguration, String recordingTrigger);

    public abstract boolean enableTriggers();

    public abstract boolean cancelTriggeredRecording(String recordingTrigger);
}
