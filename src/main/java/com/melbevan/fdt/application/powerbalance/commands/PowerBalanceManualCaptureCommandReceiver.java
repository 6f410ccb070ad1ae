/*
 * Starts a manual power balance capture on each record command. A worker from an earlier call that
 * is still recording is stopped first, so at most one worker created here records at a time; the
 * method always returns true.
 */
package com.melbevan.fdt.application.powerbalance.commands;

import com.melbevan.fdt.application.powerbalance.PowerBalanceImpl;
import com.melbevan.fdt.hmi.powerbalance.commands.ManualCaptureCommandReceiver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manual capture command receiver implementation is responsible to execute manual capture command for power balance.
 */
public class PowerBalanceManualCaptureCommandReceiver implements ManualCaptureCommandReceiver {
    private static final Logger LOG = LoggerFactory.getLogger(PowerBalanceManualCaptureCommandReceiver.class);

    private final PowerBalanceImpl powerBalanceImpl;
    /**
     * Null until the first record call.
     */
    private PBManualRecordingWorker recordingWorker = null;

    /**
     * Constructor
     */
    public PowerBalanceManualCaptureCommandReceiver(PowerBalanceImpl powerBalanceImpl) {
        this.powerBalanceImpl = powerBalanceImpl;
    }

    /**
     * Perform the given command
     */
    @Override
    public boolean record() {
        // A worker that has already finished recording is replaced without calling stop.
        if (recordingWorker != null && recordingWorker.isRecording()) {
            recordingWorker.stop();
            recordingWorker = null;
        }
        recordingWorker = new PBManualRecordingWorker(powerBalanceImpl);
        recordingWorker.start();
        return true;
    }
}
