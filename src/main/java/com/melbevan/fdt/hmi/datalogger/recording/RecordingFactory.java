package com.melbevan.fdt.hmi.datalogger.recording;

import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.RecordingMetaVehicleFile;
import com.melbevan.fdt.application.core.utils.RecordingMetadataHelper;
import com.melbevan.fdt.hmi.core.vehicle.GetCurrentVehicle;
import com.melbevan.otx.services.vehicle.VehicleData;
import com.melbevan.otx.services.vehicle.file.ToolType;
import com.melbevan.otx.services.vehicle.file.VehicleFile;
import com.melbevan.otx.services.vehicle.file.VehicleFileId;
import com.melbevan.otx.services.vehicle.file.VehicleFileType;
import com.melbevan.otx.services.vehicle.model.RecordingMetadata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides means for read recordings from their storage.
 */
public class RecordingFactory {

	private static final transient Logger LOG = LoggerFactory.getLogger(RecordingFactory.class);
	
	/**
	 * These sets live for the whole process and only grow. addSimulatedRecordingMetadata fills
	 * both together.
	 */
	private static Set<RecordingMetadata> simulatedRecordingMetadataSet = new HashSet<RecordingMetadata>();
	private static Set<RecordingMetaVehicleFile> simulatedRecordDataSet = new HashSet<RecordingMetaVehicleFile>();


	/**
	 * Creates a new empty recording factory.
	 */
	private RecordingFactory() {
		// do nothing.
	}
	
	/**
	 * Retrieves a copy/clone of the internal simulated recording metadata.
	 * 
	 * @return The set of all available simulated recording metadata.
	 */
	public static Set<RecordingMetadata> getSimulatedRecordingMetadataSet(){

		// The copy is taken under the lock, so callers can iterate it while adds continue.
		Set<RecordingMetadata> clonedEntries = new HashSet<RecordingMetadata>();
		
		synchronized (simulatedRecordingMetadataSet) {
			clonedEntries.addAll(simulatedRecordingMetadataSet);
		}
		
		return clonedEntries;	
	}
	
	/**
	 * After a successful DL recording in simulation mode (comms themed recording)
	 * this recording metadata is then added to the available recording metadata
	 * for this simulated vehicle configuration.
	 * 
	 * @param recordingMetadata The metadata about the recording to add.
	 */
	public static void addSimulatedRecordingMetadata(RecordingMetadata recordingMetadata){
		
		synchronized (simulatedRecordingMetadataSet) {
			
			simulatedRecordingMetadataSet.add(recordingMetadata);
			// The simulated file id is built from the recording's VIN and date, typed REC_META for
			// the DL tool.
			VehicleFileId vFileId= new VehicleFileId(recordingMetadata.getVin().getVin(),recordingMetadata.getRecordingDate(),VehicleFileType.REC_META,ToolType.DL,0);
			VehicleFile vfile = new VehicleFile(vFileId,"simulated data");
			simulatedRecordDataSet.add(new RecordingMetaVehicleFile(vfile,recordingMetadata));
		}
	}
	
	/**
	 * Returns the last available recording available to the DL tool for the current VIN.
	 * 
	 * @return The last available recording for the current VIN or null if none could be found.
	 */
	public static RecordingMetadata getLastAvailableRecording() {

		Set<RecordingMetadata> availableRecordingMetadataSet = getAvailableRecordings();
		RecordingMetadata lastRecordingMetadata = null;
		String fileName = "";
		Map<String,Long> recordingTimeMap = new HashMap<String,Long>();
		List<String> availableRecordings = new ArrayList<String>();
		
		for(RecordingMetadata recordingMetadata : availableRecordingMetadataSet){
			// Keyed by description, so two recordings with the same description keep only the time
			// seen last in set order.
			Long recordingTime = recordingMetadata.getRecordingDate().getTime();
			recordingTimeMap.put(recordingMetadata.getDescription(), recordingTime);
			availableRecordings.add(recordingMetadata.getDescription());
	    }
		
		if(!availableRecordings.isEmpty()) {
			
			Map.Entry<String,Long> maxEntry = null;
			for(Map.Entry<String,Long> entry : recordingTimeMap.entrySet())  {
			    // Strictly greater, so among equal times the first entry in map order wins.
			    if(maxEntry == null || entry.getValue().compareTo(maxEntry.getValue()) > 0)  {
			        maxEntry = entry;
			    }
			}
			if (maxEntry != null) {
				fileName = maxEntry.getKey();
			}
			
			for(RecordingMetadata recordingMetadata : availableRecordingMetadataSet){
				// Matched without case. If several descriptions match, the last one in set
				// iteration order is returned.
				if(recordingMetadata.getDescription().equalsIgnoreCase(fileName)) {
					lastRecordingMetadata = recordingMetadata;
				}
		    }

		}
		
		Collections.sort(availableRecordings);
		
		return lastRecordingMetadata;
	}		
	
    /**
     * Method to return set of filenames
     * 
     * @return recordingFiles filename
     */	
	public static Set<String> getRecordingFileName() {

	    String fileName = null;

	    // Duplicate file names collapse into one entry in the set.
	    Set<RecordingMetadata> recordingMetaDataSet = getAvailableRecordings();
	    Set<String> recordingFiles = new HashSet<String>();
	    for(RecordingMetadata recordingMetadata : recordingMetaDataSet){
	    	fileName = recordingMetadata.getRecordingFileName();
	        recordingFiles.add(fileName);
	    }

	    return recordingFiles;
	}
	
	/**
	 * Returns an up to date set of all recordings available to the DL tool for the current VIN.
	 * 
	 * @return The set of available recording metadata. Can be an empty set if none could be found.
	 */
	public static Set<RecordingMetadata> getAvailableRecordings() {

		Set<RecordingMetadata> recordingMetadataSet = new HashSet<RecordingMetadata>();
		// A current vehicle must exist. The VIN is read even in simulation, where it is not used.
		VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();		
		String vin = vehicleData.getVehicle().getVin().getVin();
		
		// In simulation only simulated recordings are returned, with no VIN filter.
		if(Common.checkFakeConnection()){
            recordingMetadataSet.addAll(getSimulatedRecordingMetadataSet());
		}else{
			Set<RecordingMetadata> allRecordingMetadataSet = new HashSet<RecordingMetadata>();
			RecordingMetadataHelper.loadMetadata(ToolType.DL, allRecordingMetadataSet,  vehicleData);
			
			//filter the metadata for recordings for the current vin only.
			String filterName = vin + "_";
			
			for(RecordingMetadata recordingMetadata : allRecordingMetadataSet){

				LOG.trace("Datalogger : Recording ..determining if: {} is a DL recording...", recordingMetadata.getDescription());
				
				if(recordingMetadata.getDescription().contains(filterName) && 
						recordingMetadata.getCommsConfigurationFileName().endsWith(".dsav")){
						recordingMetadataSet.add(recordingMetadata);				
				}
			}
		}

		return recordingMetadataSet;
	}

	/**
	 * Returns an up to date set of all recordings available to the given tool for the current VIN.
	 * 
	 * @return The set of available recording data. Can be an empty set if none could be found.
	 */
	public static Set<RecordingMetaVehicleFile> getAvailableRecordingData(ToolType toolType) {

		Set<RecordingMetaVehicleFile> recordingDataSet = new HashSet<RecordingMetaVehicleFile>();
		VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();		
		String vin = vehicleData.getVehicle().getVin().getVin();
		
		// In simulation toolType is ignored and every simulated entry is returned.
		if(Common.checkFakeConnection()){
			synchronized (simulatedRecordingMetadataSet) {
				recordingDataSet.addAll(simulatedRecordDataSet);
			}
		}else{
			Set<RecordingMetaVehicleFile> allRecordingDataSet = new HashSet<RecordingMetaVehicleFile>();
			RecordingMetadataHelper.loadVehicleRecordings(toolType, allRecordingDataSet,  GetCurrentVehicle.getCurrentVehicle());			
			//filter the metadata for recordings for the current vin only.
			
			for(RecordingMetaVehicleFile recordingdata : allRecordingDataSet){
				RecordingMetadata recordingMetadata = recordingdata.getMetaData();				
				// Entries with a vehicle file are filtered by the VIN in the file id and skipped
				// once deleted. Entries without one fall back to the description rule.
				if(recordingdata.getVehicleFile() != null) {
					VehicleFileId vehiceFileid = recordingdata.getVehicleFile().getVehicleFileId();					
					LOG.trace("Recording ..determining if: {} is a DL recording...", recordingMetadata.getDescription());
					if(vehiceFileid.getVin().contains(vin)){
						if(!vehiceFileid.isDeleted())
							recordingDataSet.add(recordingdata);	
					}
				}
				else {
					String filterName = vin + "_";
					LOG.trace("Datalogger : Recording ..determining if: {} is a DL recording...", recordingMetadata.getDescription());
					
					if(recordingMetadata.getDescription().contains(filterName) && 
							recordingMetadata.getCommsConfigurationFileName().endsWith(".dsav")){
						recordingDataSet.add(recordingdata);
					}										
				}
			}
		}

		return recordingDataSet;
	}	

}
