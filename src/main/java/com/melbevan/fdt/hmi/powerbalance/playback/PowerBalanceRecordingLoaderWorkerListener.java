package com.melbevan.fdt.hmi.powerbalance.playback;

import com.melbevan.fdt.application.core.utils.RecordingMetaVehicleFile;
import com.melbevan.fdt.hmi.powerbalance.PBCylinderData;
import com.melbevan.fdt.hmi.powerbalance.recording.PowerBalanceRecording;
import com.melbevan.otx.services.vehicle.model.LiveDisplayConfiguration;

/**
 * The listener interface for the recording loader worker.
 */
public interface PowerBalanceRecordingLoaderWorkerListener {

	/**
	 * Loading started.
	 *
	 * @param fileName Name of recording file.
	 */
	void loadingStarted(String fileName);

	/**
	 * Prepare the HMI for updating with PowerBalance data.
	 *
	 * @param recording Retrieved recording.
	 * @param liveDisplayConfiguration Live Display configuration of the recording.
	 */
	void prepareHmi(PowerBalanceRecording recording, LiveDisplayConfiguration liveDisplayConfiguration);

	/**
	 * Update the HMI.
	 *
	 * @param pbCylinderData latest PowerBalance data.
	 */
	void updateHmiData(PBCylinderData pbCylinderData);

	/**
	 * Loading complete.
	 *
	 * @param success true if the recording was opened, false otherwise.
	 * @param recordingData Recording meta-data and data that was loaded.
	 * @param recording Opened recording, or null if opening failed.
	 */
	void loadingComplete(boolean success, RecordingMetaVehicleFile recordingData, PowerBalanceRecording recording);
}
