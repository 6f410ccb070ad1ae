/*
 * Callbacks through which a recording load reports its start, its data and trigger times, and its
 * completion to the HMI.
 */
package com.melbevan.fdt.hmi.datalogger.playback;

import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.fdt.application.core.utils.RecordingMetaVehicleFile;
import com.melbevan.fdt.hmi.datalogger.measurementmoduledata.MeasurementModuleDataParser;
import com.melbevan.fdt.hmi.datalogger.recording.Recording;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.MeasurementSample;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.MetaDataEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.VehicleCommsSample;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vehicle.model.LiveDisplayConfiguration;

import java.util.Map;

public interface RecordingLoaderWorkerListener {

	public void loadingStarted(String filename);

	public void prepareHmi(Recording recording, LiveDisplayConfiguration liveDisplayConfiguration);

	/**
	 * Receives one single-byte generated value per signal for each simulated time step.
	 */
	public void updateSimulatedHmiData(long timestamp, SignalId signalId, ByteCollection rawValue);

	public void updateHmiData(VehicleCommsSample vehicleCommsSample);

	/**
	 * Receives the completion of a load; recording is null when no recording could be fetched.
	 */
	public void loadingComplete(boolean success, RecordingMetaVehicleFile recordingData, Recording recording);

	public void updateHmiData(MeasurementSample measurementSample);

	public void updateMeasurementModuleDataParser(MeasurementModuleDataParser measurementModuleDataParser);
	
	public void updateHmiMetaDataEvent(MetaDataEvent metaDataEvent);
	
	/**
	 * Receives the loader's own trigger id to signal id to trigger time map, not a copy.
	 */
	public void updateHmiTriggerInformation(Map<Integer, Map<String, Long>> triggerSignalMap);
}
