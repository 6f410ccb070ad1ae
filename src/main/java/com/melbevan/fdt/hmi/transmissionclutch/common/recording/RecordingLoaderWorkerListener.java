/*
 * Declares the callbacks through which a recording loader passes results to the HMI.
 * RecordingLoaderWorker calls prepareHmi, updateSimulatedHmiData,
 * updateMeasurementModuleDataParser and updateHmiTriggerInformation from its loader thread, and it
 * passes its listener list to its parallel workers.
 */
package com.melbevan.fdt.hmi.transmissionclutch.common.recording;

import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.fdt.application.core.utils.RecordingMetaVehicleFile;
import com.melbevan.fdt.hmi.datalogger.measurementmoduledata.MeasurementModuleDataParser;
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
	 * From generateSimulatedFakeData, rawValue holds one byte between 0 and 100, and the same
	 * value goes to every signal at a given timestamp.
	 */
	public void updateSimulatedHmiData(long timestamp, SignalId signalId, ByteCollection rawValue);
	public void updateHmiData(VehicleCommsSample vehicleCommsSample);	
	public void updateHmiData(MeasurementSample measurementSample);
	public void updateHmiMetaDataEvent(MetaDataEvent metaDataEvent);	
	public void loadingComplete(boolean success, RecordingMetaVehicleFile recordingData, Recording recording);
	public void updateMeasurementModuleDataParser(MeasurementModuleDataParser measurementModuleDataParser);
	/**
	 * Receives the loader's own map, keyed by trigger id and then signal id, with 0 until an ADDED
	 * event arrives for that trigger.
	 */
	public void updateHmiTriggerInformation(Map<Integer, Map<String, Long>> triggerSignalMap);

}
