/*
 * Receives HMI acquisition commands for the clutch leak test and keeps at most one RecordingWorker
 * reference at a time. record replaces any running worker with a new one, and stop ends a worker
 * that is still running. stopRecord stops the worker, saves real or simulated metadata, and then
 * drops the worker. play, pause, resume, enableTriggers and cancelTriggeredRecording return false
 * without acting.
 */
package com.melbevan.fdt.application.transmissionclutch.circuitleaktest10r60.recording;

import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.hmi.transmissionclutch.common.ITransmissionClutchLeakTestAbstractImpl;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.transmissionclutch.common.commands.AcquisitionControlCommandReceiver;
import com.melbevan.otx.services.vehicle.exception.VehicleServiceException;
import com.melbevan.otx.services.vehicle.model.LiveDisplayConfiguration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransmissionClutchAcquisitionCntrlCmdReceiver implements AcquisitionControlCommandReceiver {
	private static final Logger LOG = LoggerFactory.getLogger(TransmissionClutchAcquisitionCntrlCmdReceiver.class);

	/**
	 * Null before the first record call and after stopRecord; record replaces it with a new worker
	 * each time.
	 */
	private RecordingWorker recordingWorker = null;
	private  ITransmissionClutchLeakTestAbstractImpl impl;

	public TransmissionClutchAcquisitionCntrlCmdReceiver(ITransmissionClutchLeakTestAbstractImpl impl) {
		this.impl = impl;
	}

	@Override
	public boolean play() {
		return false;
	}

	@Override
	public boolean pause() {
		return false;
	}

	@Override
	public boolean resume() {
		return false;
	}

	@Override
	public boolean stop() {

		// A worker whose thread has already ended is kept, so a later stopRecord can still save
		// its metadata.
		if ((recordingWorker != null) && (recordingWorker.isRecording())) {
			recordingWorker.stop();
			recordingWorker = null;
		}

		return true;
	}

	@Override
	public boolean record(LiveDisplayConfiguration liveDisplayConfiguration) {
		LOG.trace("Transmission clutch leak test : HMI has requested record.");
		AuthorLogUtil.createAuthorLogInfo(impl.getApplication(),
				"Transmission clutch leak test : HMI has requested record.");
		// An active worker is stopped before it is replaced, so its thread has ended before the
		// new worker's thread starts.
		if (recordingWorker != null && recordingWorker.isRecording()) { // cancel recording
			recordingWorker.stop();
			recordingWorker = null;
		}
        recordingWorker = new RecordingWorker(impl, liveDisplayConfiguration);
		recordingWorker.start();
		return true;
	}

	@Override
	public void stopRecord(LiveDisplayConfiguration liveDisplayConfiguration, String recordingName) {
		if (recordingWorker != null) {
			recordingWorker.stop();
			// stop runs first so the live recording is cancelled before metadata is written. On a
			// real connection recordingName must be non-null, and an empty name skips saving.
			if (Common.checkFakeConnection()) {
				// save the simulated recording metadata
				recordingWorker.saveSimulatedRecordingMetadata(liveDisplayConfiguration);
			} else if (!recordingName.isEmpty()) {
				// save the actual recording metadata
				try {
					recordingWorker.saveRecordingMetadata(recordingName, liveDisplayConfiguration);
				} catch (VehicleServiceException e) {
					LOG.error("" + e);
				}
			}
			recordingWorker = null;
		}
	}

	@Override
	public boolean enableTriggers() {
		return false;
	}

	@Override
	public boolean cancelTriggeredRecording(String recordingName) {
		return false;
	}
}
