/*
 * Wraps a list of sync statuses as one unit of work for the parser worker. The first entry is the
 * primary status: it decides what execute does, and the worker compares it to decide whether a new
 * job replaces the running one. execute dispatches to the parser, and abort asks the parser to
 * stop.
 */
package com.melbevan.fdt.hmi.transmissionclutch.common.measurementmoduledata;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MeasurementModuleDataParserJob {

	   private static final Logger LOG = LoggerFactory.getLogger(MeasurementModuleDataParserJob.class);
	
		private List<DataBufferSyncStatus> dataBufferSyncStatuses;
		
		public MeasurementModuleDataParserJob(List<DataBufferSyncStatus> dataBufferSyncStatuses) {
			// The list is kept as passed, not copied.
			this.dataBufferSyncStatuses = dataBufferSyncStatuses;
		}
		
		public MeasurementModuleDataParserJob(DataBufferSyncStatus dataBufferSyncStatus) {
			dataBufferSyncStatuses = new ArrayList<>();
			dataBufferSyncStatuses.add(dataBufferSyncStatus);
		}
		
		public DataBufferSyncStatus getPrimaryDataBufferSyncStatus() {
			DataBufferSyncStatus dataBufferSyncStatus = null;
			// An empty list gives null; the worker then drops such a job if another job is
			// running.
			if (!dataBufferSyncStatuses.isEmpty()) {
				dataBufferSyncStatus = dataBufferSyncStatuses.get(0);
			}
			return dataBufferSyncStatus;
		}
		
		public void execute(MeasurementModuleDataParser parser) {
			 
			if (!dataBufferSyncStatuses.isEmpty()) {
			   DataBufferSyncStatus.Status status = dataBufferSyncStatuses.get(0).getStatus();
			   if (status != DataBufferSyncStatus.Status.DATA_BUFFER_IN_SYNC) {
				  LOG.info("Executing : " + this); 
			   }
			   
			   // Cache selection gets the whole list, but both reparse kinds get only the primary
			   // status, so any further statuses are ignored for them.
			   switch (status) {
			     case INITIALISE_PARSER:
				   parser.initialiseParser();
				   break;
			     case CACHE_SELECTION_REQUIRED:
				   parser.selectCachedDataPoints(dataBufferSyncStatuses);  
				   break;
				 case FULL_REPARSE_REQUIRED:
				 case PARTIAL_REPARSE_VISIBLE_RANGE_ONLY:
				   parser.parseDataSamples(dataBufferSyncStatuses.get(0));
				   break;
				 
				 default:  
			   }   
			}
					 
		}

		public void abort(MeasurementModuleDataParser parser) {
			LOG.info("Aborting : " + this); 
			parser.abortParse();
		}

		@Override
		public String toString() {
			// Assumes at least one status; with an empty list get(0) throws
			// IndexOutOfBoundsException.
			return "MeasurementModuleDataParserJob [status=" + dataBufferSyncStatuses.get(0).getStatus() + "]";
		}  
		
}
