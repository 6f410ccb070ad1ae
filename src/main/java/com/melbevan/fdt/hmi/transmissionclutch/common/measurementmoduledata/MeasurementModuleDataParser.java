/*
 * Holds one measurement module data file and the signal definitions used to read it, and owns a
 * worker thread that is started in the constructor. initialiseParserAsync queues a job, and the
 * worker thread later calls back into initialiseParser, selectCachedDataPoints or parseDataSamples
 * depending on that job's status. A static slot, guarded by the class lock, records which file is
 * being uploaded from the VCMM so each parser can check whether its own file is involved.
 * abortParse is reached from a job's abort, on whichever thread adds the replacing job.
 */
package com.melbevan.fdt.hmi.transmissionclutch.common.measurementmoduledata;

import com.melbevan.etis.runtime.services.measurement.core.utils.TimeUnits;
import com.melbevan.fdt.comms.measurement.MeasurementHelper;
import com.melbevan.fdt.hmi.core.application.HmiApplicationStopWatch;
import com.melbevan.fdt.hmi.tools.common.VMMSignal;
import com.melbevan.fdt.runtime.dataAcquisition.core.channel.VcmmMinMaxType;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.MeasurementSignal;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.MeasurementSignalImpl;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.channel.ChannelConfigurationImpl;
import com.melbevan.otx.services.vehicle.model.MMSignal;
import com.melbevan.otx.services.vehicle.model.MinMaxType;
import com.melbevan.otx.services.vehicle.model.Signal;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tec.units.ri.quantity.NumberQuantity;

/**
 * This class is responsible for reading and parsing a Measurement Module binary data file in a background thread.
 *
 */

public class MeasurementModuleDataParser {

	private static final Logger LOG = LoggerFactory.getLogger(MeasurementModuleDataParser.class);
	/**
	 * One microsecond is 1,000,000 picoseconds.
	 */
	private static final long PICOSECONDSPERMICROSECOND = 1000000L;

	private File dataFile;
	private List<VMMSignal> vmmSignals = new ArrayList<>();
	private List<MeasurementSignal> measurementSignals = new ArrayList<MeasurementSignal>();
	/**
	 * Starts at -1, which the getter returns until a period is stored.
	 */
	private long samplingPeriodPicoSeconds = -1;
	private MeasurementModuleDataParserWorker parserWorker;
	private Double firstTimestampValueMicroSeconds = null;
	
    private boolean abortParse = false;
    private boolean parserInitialised = false;
    private boolean disposing = false;
    /**
     * Static, so one value is shared by all parser instances; the synchronized static accessors
     * lock on the class.
     */
    private static File currentlyUploadingDataFileFromVcmm = null;
    private HmiApplicationStopWatch stopWatch = HmiApplicationStopWatch.getInstance();
    
	public MeasurementModuleDataParser(File dataFile) {
		this.dataFile = dataFile;
		// The thread runs as soon as the parser exists; dispose is what stops it.
		parserWorker = new MeasurementModuleDataParserWorker(this);
		parserWorker.start();
	}

	public void initialiseParserAsync() {
		// The request carries no bounds, and while the worker is idle a later request can replace
		// it before it runs.
		parserWorker.add(new MeasurementModuleDataParserJob(new DataBufferSyncStatus(DataBufferSyncStatus.Status.INITIALISE_PARSER)));
	}	
	
    public void initialiseParser() {
        
    }
    
	public boolean isParserInitialised() {
		return parserInitialised ;
	}

	public static synchronized File getCurrentlyUploadingDataFileFromVcmm() {
		return currentlyUploadingDataFileFromVcmm;
	}

	public static synchronized void setCurrentlyUploadingDataFileFromVcmm(File currentlyUploadingDataFileFromVcmm) {
		MeasurementModuleDataParser.currentlyUploadingDataFileFromVcmm = currentlyUploadingDataFileFromVcmm;
	}
	
	/**
	 * Returns false when no file is uploading, or when the comparison throws, for example because
	 * either file cannot be found; that failure is logged.
	 */
	public boolean isMyDataFileCurrentlyUploading() {
		boolean myDataFileIsUploading = false;
		// Read once into a local so that a concurrent set cannot change it between the null check
		// and the comparison.
		File uploadingFile = getCurrentlyUploadingDataFileFromVcmm();
		if (uploadingFile != null) {
		  try {
			myDataFileIsUploading = Files.isSameFile(dataFile.toPath(), uploadingFile.toPath());
		  } catch (IOException e) {
			LOG.error("Failed to compare file paths!", e);	
		  }
		}
		return myDataFileIsUploading;
	}

	public File getDataFile() {
		return this.dataFile;
	}
	
	public void dispose() {
		// The flag is set before the worker is told to stop.
		disposing = true;
		if (parserWorker != null) {
			parserWorker.dispose();
		}
	}
	
	public long getSamplingPeriodPicoSeconds() {
		return samplingPeriodPicoSeconds;
	}
    
	/**
	 * Sets the measurement signals for this data file and builds a measurement signal
	 * for each measurement module signal among them.
	 * @param vmmSignals the signals to use.
	 */
	public void setMeasurementSignals(List<VMMSignal> vmmSignals) {
		// Copies the signals into this parser's own lists, so later changes to the caller's list
		// have no effect here.
		this.vmmSignals.clear();
		this.vmmSignals.addAll(vmmSignals);
		this.measurementSignals.clear();
		for (VMMSignal vmmSignal : vmmSignals) {
			Signal signal = vmmSignal.getDiagnosticSignal();
			
			// Only signals whose diagnostic signal is an MMSignal produce a measurement signal;
			// the rest stay in vmmSignals, so the two lists can differ in length.
			if (signal instanceof MMSignal) {
				MMSignal mmSignal = (MMSignal)signal;
				// The channel uses the default FPGA sample period in picoseconds and a channel id
				// taken from the signal.
				ChannelConfigurationImpl channelConfig = new ChannelConfigurationImpl(
						mmSignal.getMeasurementType(), 
						NumberQuantity.of(MeasurementHelper.getDefaultFPGASamplePeriod(), TimeUnits.Time_ps), 
						MeasurementHelper.getChannelID(mmSignal));
				channelConfig.setMinMaxType(getMinMax(vmmSignal));
				
				MeasurementSignalImpl impl = new MeasurementSignalImpl(signal.getName(), channelConfig);
				this.measurementSignals.add(impl);
			}
		}
	}
    
	/**
	 * Returns the min/max type for the specified vmm signal as a VcmmMinMaxType.
	 * 
	 * @param vmmSignal - the signal
	 * @return the signal minMax type - default is VcmmMinMaxType.MAX_ONLY
	 */
    private VcmmMinMaxType getMinMax(VMMSignal vmmSignal) {
    	MinMaxType vmmMinMaxType = vmmSignal.getInstrumentationSettings().getMinMaxType();
    	VcmmMinMaxType vcmmMinMaxType;
    	
    	// MIN_ONLY and MIN_MAX map to the constants of the same name and every other value becomes
    	// MAX_ONLY; a null type makes the switch throw NullPointerException.
    	switch (vmmMinMaxType) {
    	  case MIN_ONLY:
    		  vcmmMinMaxType = VcmmMinMaxType.MIN_ONLY;
    		  break;
    	  case MIN_MAX:
    		  vcmmMinMaxType = VcmmMinMaxType.MIN_MAX;
    		  break;  
    	  
    	  default:
    		  vcmmMinMaxType = VcmmMinMaxType.MAX_ONLY;  
    	}
    	return vcmmMinMaxType;
    }
	
	public synchronized void abortParse() {
		abortParse  = true;
	}
	
	public void syncDataBuffersWithXVisibleRange() {
        
    }
    
    public void parseDataSamples(DataBufferSyncStatus syncStatus) {
        
    }

	public void selectCachedDataPoints(List<DataBufferSyncStatus> dataBufferSyncStatuses) {
		
	}
}
