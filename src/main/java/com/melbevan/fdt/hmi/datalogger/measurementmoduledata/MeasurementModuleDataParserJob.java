/*
 * Wraps the sync statuses for one parse request and turns the first status into a single parser
 * call. The first entry is treated as primary: it picks the action and is the only status the
 * reparse cases pass on. Cache selection is the only case that passes the whole list. A worker
 * calls execute to run the job and abort to stop it.
 */
package com.melbevan.fdt.hmi.datalogger.measurementmoduledata;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MeasurementModuleDataParserJob {
    
    private static final Logger LOG = LoggerFactory.getLogger(MeasurementModuleDataParserJob.class);
    
    /**
     * The list constructor keeps the caller's list itself, not a copy, so later changes the caller
     * makes to that list are seen here.
     */
    private List<DataBufferSyncStatus> dataBufferSyncStatuses;    //first in list is the primary dataBufferSyncStatus
    
    public MeasurementModuleDataParserJob(List<DataBufferSyncStatus> dataBufferSyncStatuses) {
        this.dataBufferSyncStatuses = dataBufferSyncStatuses;
    }

    public MeasurementModuleDataParserJob(DataBufferSyncStatus dataBufferSyncStatus) {
        this.dataBufferSyncStatuses = new ArrayList<DataBufferSyncStatus>();
        this.dataBufferSyncStatuses.add(dataBufferSyncStatus);
    }

    /**
     * Returns null for an empty list instead of throwing.
     */
    public DataBufferSyncStatus getPrimaryDataBufferSyncStatus(){
        DataBufferSyncStatus dataBufferSyncStatus = null;
        if (!this.dataBufferSyncStatuses.isEmpty()){
            dataBufferSyncStatus = this.dataBufferSyncStatuses.get(0);
        }
        return dataBufferSyncStatus;
    }
    
    /**
     * An empty list does nothing. DATA_BUFFER_IN_SYNC, like any status without a case, reaches the
     * default branch and calls nothing on the parser.
     */
    public void execute(MeasurementModuleDataParser parser) {
        if (!this.dataBufferSyncStatuses.isEmpty()){
            DataBufferSyncStatus.Status status = this.dataBufferSyncStatuses.get(0).getStatus();
            if (status != DataBufferSyncStatus.Status.DATA_BUFFER_IN_SYNC) {  //don't logs 100's of lines for no action !!!
                LOG.info("Executing : " + this);
            }
            switch(status){
                case INITIALISE_PARSER:
                    parser.initialiseParser();
                    break;
                case CACHE_SELECTION_REQUIRED:
                    parser.selectCachedDataPoints(this.dataBufferSyncStatuses);
                    break;
                case FULL_REPARSE_REQUIRED:
                    parser.parseDataSamples(this.dataBufferSyncStatuses.get(0));
                    break;
                // Takes the same call as a full reparse; any narrowing to the visible range has to
                // come from the status object passed in.
                case PARTIAL_REPARSE_VISIBLE_RANGE_ONLY:
                    parser.parseDataSamples(this.dataBufferSyncStatuses.get(0));
                    break;
                default:
                    break;
                
            }
        }
    }
    
    /**
     * Calls the parser's abort whatever the status is; it logs through toString, so the list must
     * not be empty.
     */
    public void abort(MeasurementModuleDataParser parser) {
        LOG.info("Aborting : " + this);
        parser.abortParse();
    }
    
    @Override
    public String toString() {
        // Reads the first entry, so calling this on an empty list throws
        // IndexOutOfBoundsException.
        return "MeasurementModuleDataParserJob [status=" + this.dataBufferSyncStatuses.get(0).getStatus() + "]";
    }
    
    
    
}
