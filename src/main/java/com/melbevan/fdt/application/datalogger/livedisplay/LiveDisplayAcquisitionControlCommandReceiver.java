/*
 * Carries out the HMI's live-display acquisition commands by driving the data logger's comms
 * session, the session's triggers and recordings, and one RecordingWorker. At most one worker is
 * held: record stops a running worker before starting a new one, while stop and stopRecord release
 * it. play retries a failed comms start by restarting the live display, limited by the live
 * display's retry counter. resume checks ignition and RPM before reinitializing on a real
 * connection, and on a fake connection reinitializes only if the comms session cannot be started.
 */
package com.melbevan.fdt.application.datalogger.livedisplay;

import com.melbevan.etis.runtime.apps.otx.core.SharedLibrary;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.datalogger.helpers.DataloggerUtil;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.device.DeviceHandlingResponse;
import com.melbevan.fdt.hmi.datalogger.commands.AcquisitionControlCommandReceiver;
import com.melbevan.fdt.hmi.datalogger.livedisplay.SettingsCommand;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.recording.LiveRecording;
import com.melbevan.fdt.runtime.dataAcquisition.core.exception.NoSuchRecordingException;
import com.melbevan.fdt.runtime.dataAcquisition.core.exception.RecordingStoppedException;
import com.melbevan.otx.services.vehicle.exception.VehicleServiceException;
import com.melbevan.otx.services.vehicle.model.LiveDisplayConfiguration;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LiveDisplayAcquisitionControlCommandReceiver implements AcquisitionControlCommandReceiver {
	private static final Logger LOG = LoggerFactory.getLogger(LiveDisplayAcquisitionControlCommandReceiver.class);

	private LiveDisplay liveDisplay;
	/**
	 * Null when no recording has been requested, or after stop or stopRecord released it.
	 */
	private RecordingWorker recordingWorker = null;

	public LiveDisplayAcquisitionControlCommandReceiver(LiveDisplay liveDisplay) {
		this.liveDisplay = liveDisplay;
	}

	@Override
	public boolean play() {
		LOG.trace("Datalogger : HMI has requested play.");

		LOG.info("*************** In Play()... starting comms session");
		boolean isSuccess = liveDisplay.getDataLogger().startCommsSession();
		// Restarts only while the retry count is below 2, so counts 0 and 1 each allow one
		// restart; measurement is deinitialized and a 2-second wait precedes it. The original
		// failure is still returned.
		if (!isSuccess && liveDisplay.getRetryCount() < 2) {
			liveDisplay.incrRetryCount();
			SharedLibrary.deinitMeasurement();
			addWait(2000);
			liveDisplay.getDataLogger().restartLiveDisplay(true);
		}
		return isSuccess;

	}

	@Override
	public boolean pause() {
		LOG.trace("Datalogger : HMI has requested pause.");
		liveDisplay.getDataLogger().pauseCommsSession();

		return true;
	}

	@Override
	public boolean resume() {
		LOG.trace("Datalogger : HMI has requested resume.");
		if (!Common.checkFakeConnection()) {
			// False here means the Key ON prompt was cancelled or the RPM read -400; the
			// fake-connection path always returns true.
			return getRpmKsm();
		} else {
			// Reinitialize the live display if the comms session cannot be started
			if (!liveDisplay.getDataLogger().startCommsSession()) {
				LOG.trace("startcommssession failed, restart live display");
				try {
					liveDisplay.reinitializeLivedisplay();
				} catch (FdtCommsException | InterruptedException e) {
					LOG.error("Exception", e);
					// Restores the interrupt flag cleared by the caught InterruptedException.
					if (e instanceof InterruptedException) {
						Thread.currentThread().interrupt();
					}
				}
			}

		}
		return true;
	}

	/**
	 * Checks ignition state and RPM, then reinitializes the live display.
	 */
	private boolean getRpmKsm() {

		// The ignition prompt and RPM check run only when the live display is not enabled; an
		// enabled display goes straight to reinitialization.
		if (!liveDisplay.isEnabled()) {
			if (!liveDisplay.getDataLogger().getKsmService().ignitionStateRequest("KEY_ON")) {
				LOG.trace("Datalogger : User cancelled Key ON popup");
				return false;
			} else if (-400 == liveDisplay.getDataLogger().getKsmService().getRpm()) {
				return false;
			}

		}

		try {
			liveDisplay.reinitializeLivedisplay();
		}
		catch (FdtCommsException | InterruptedException e) {

			// On a comms failure the busy screen is hidden, and the live display restarts only
			// when device-loss handling answers OK_RETRY; true is returned either way.
			liveDisplay.showLiveDisplayBusyScreen(false);
			if (liveDisplay.getDataLogger().handleDeviceLoss(e) == DeviceHandlingResponse.OK_RETRY) {
				liveDisplay.getDataLogger().restartLiveDisplay(true);
			}
			LOG.error("");
		}
		return true;
	}

	@Override
	public boolean stop() {
		LOG.trace("Datalogger : HMI has requested stop.");
		// A worker that has already stopped recording is left in the field.
		if (recordingWorker != null && recordingWorker.isRecording()) {
			recordingWorker.stop();
			recordingWorker = null;
		}
		// Only stop the comms session while a VCI device is connected
		if (Common.checkVciDeviceConnection()) {
			liveDisplay.getDataLogger().stopCommsSession();
		}
		return true;
	}

	@Override
	public boolean record(LiveDisplayConfiguration liveDisplayConfig) {
		LOG.trace("Datalogger : HMI has requested record.");
		if (recordingWorker != null && recordingWorker.isRecording()) {
			recordingWorker.stop();
			recordingWorker = null;
		}
		recordingWorker = new RecordingWorker(liveDisplay.getDataLogger(), liveDisplayConfig);
		recordingWorker.start();
		return true;
	}

	@Override
	public void stopRecord(LiveDisplayConfiguration liveDisplayConfiguration, String recordingName) {
		LOG.trace("Datalogger : HMI has requested record stop.");
		// With a name but no worker, a fresh worker is created only to stop and save metadata for
		// that recording; a null name throws NullPointerException.
		if (!recordingName.isEmpty() && recordingWorker == null) {
			recordingWorker = new RecordingWorker(liveDisplay.getDataLogger(), liveDisplayConfiguration);
		}
		if (recordingWorker != null) {
			recordingWorker.stop();
			// Simulated metadata is saved on a fake connection whatever the name; otherwise
			// metadata is saved only for a non-empty name, and a VehicleServiceException is
			// logged.
			if (Common.checkFakeConnection()) {
				recordingWorker.saveSimulatedRecordingMetadata(liveDisplayConfiguration);
			} else if (!recordingName.isEmpty()) {
				try {
					recordingWorker.saveRecordingMetadata(recordingName, liveDisplayConfiguration);
				} catch (VehicleServiceException e) {
					LOG.error("" + e);
				}
			}
			recordingWorker = null;
		}
		// Runs after every stop request, whether or not a worker existed.
		CommandHelper.getCommandInvoker().invoke(new SettingsCommand(true, true));
	}

	@Override
	public boolean enableTriggers() {
		LOG.info("Datalogger : enableTriggers command handler called...");
		// After a 500 ms pause, triggers are enabled only while the settings popup is closed;
		// otherwise false is returned and the session is unchanged. The next recording name is set
		// before triggers are enabled and re-armed.
		addWait(500);
		if (!liveDisplay.isSettingPopupOpen()) {
			LOG.info("Datalogger : Enabling all triggers...");
			String newRecordingName = DataloggerUtil.getNextRecordingName();
			liveDisplay.getDataLogger().getSession().setVCMMRecordingName(newRecordingName);
			liveDisplay.getDataLogger().getSession().setAutoRecordOnTrigger(true);
			liveDisplay.getDataLogger().getSession().setTriggerEnabled(true);
			liveDisplay.getDataLogger().getSession().resetTriggersToInitialArmedState();
			return true;
		}
		return false;
	}

	private void addWait(long waitTimeInMillis) {
		try {
			// An interruption cuts the wait short and is only logged.
			Thread.sleep(waitTimeInMillis);
		} catch (InterruptedException e) {
			LOG.info(e.getMessage());
		}
	}

	@Override
	public boolean cancelTriggeredRecording(String recordingName) {
		LOG.trace("Datalogger : HMI has requested record cancel autotriggerred recording.");
		try {

			// True only when a live recording with this name was cancelled; a missing or finished
			// recording, or any caught exception, gives false.
			LiveRecording liveRecording = liveDisplay.getDataLogger().getSession().getLiveRecording(recordingName);

			if (liveRecording != null && liveRecording.isLive()) {
				LOG.trace("Datalogger : Attempting to cancel current live recording : {}", liveRecording.getName());
				liveRecording.cancel();
				LOG.trace("Datalogger : Live recording stopped...");
				return true;
			}
		} catch (IOException | IllegalStateException | RecordingStoppedException | NoSuchRecordingException e) {
			LOG.error("Datalogger : Couldnt stop the recording session....", e);
			return false;
		}
		return false;
	}

}
