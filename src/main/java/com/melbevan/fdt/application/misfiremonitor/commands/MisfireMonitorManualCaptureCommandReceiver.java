/*
 * Starts a manual capture through MMManualRecordingWorker. It first stops any worker that reports
 * it is still recording, then always starts a new one.
 */
package com.melbevan.fdt.application.misfiremonitor.commands;

import com.melbevan.fdt.application.misfiremonitor.MisfireMonitorImpl;
import com.melbevan.fdt.hmi.misfiremonitor.commands.ManualCaptureCommandReceiver;

public class MisfireMonitorManualCaptureCommandReceiver implements ManualCaptureCommandReceiver
{
    private final MisfireMonitorImpl misfireMonitorImpl;
    /**
     * Holds the latest worker and is replaced on every record call.
     */
    private MMManualRecordingWorker recordingWorker = null;

    public MisfireMonitorManualCaptureCommandReceiver(final MisfireMonitorImpl misfireMonitorImpl)
    {
        this.misfireMonitorImpl = misfireMonitorImpl;
    }

    @Override
    public boolean record()
    {
        //Stop record if in progress
        if (recordingWorker != null)
        {
            // A worker that is no longer recording is replaced without calling stop.
            if (recordingWorker.isRecording())
            {
                recordingWorker.stop();
                recordingWorker = null;
            }
        }

        //Start new record
        recordingWorker = new MMManualRecordingWorker(misfireMonitorImpl);
        recordingWorker.start();
        
        // Always true, because start is called with no failure check.
        return true;
    }
}
