/*
 * Holds the down-sampled plot points for one plot series while a recorded measurement module data
 * file is played back, filled through parser callbacks. The constructor registers the buffer with
 * the parser. Each parse then runs Starting (clear the buffer and mark it not ready), Started
 * (open CSV exporters, but only before the first parse has completed), Sample (update the signal,
 * refresh the series and write export rows), and Completing (flush, store the points in a cache
 * per file and series, close the exporters, mark the buffer ready). queryDataBufferSyncStatus
 * compares the current view with the loaded cache entry and tells the caller whether to pick a
 * cached entry or reparse. selectCachedDataPoints swaps in the points of a chosen entry.
 */
package com.melbevan.fdt.hmi.datalogger.measurementmoduledata;

import com.melbevan.fdt.application.core.measurement.HighResMeasurementSample;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.variables.FloatVariable;
import com.melbevan.fdt.hmi.core.variables.StateVariable;
import com.melbevan.fdt.hmi.core.variables.Variable;
import com.melbevan.fdt.hmi.core.widgets.PropertyManager;
import com.melbevan.fdt.hmi.core.widgets.xyplot.HighResolutionDataBuffer;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotDataPoint;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotSeries;
import com.melbevan.fdt.hmi.datalogger.measurementmoduledata.cache.MmDataFileCache;
import com.melbevan.fdt.hmi.datalogger.measurementmoduledata.cache.MmDataFileCacheEntry;
import com.melbevan.fdt.hmi.datalogger.measurementmoduledata.csvexport.CsvExporter;
import com.melbevan.fdt.hmi.tools.common.HmiSignal;
import com.melbevan.fdt.hmi.tools.common.VMMSignal;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.Signal;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlaybackMeasurementModuleDataBuffer extends DownSamplingDataBuffer
    implements HighResolutionDataBuffer, CacheableDataBuffer, MeasurementModuleDataParserListener
{
    private static final Logger LOG = LoggerFactory.getLogger(PlaybackMeasurementModuleDataBuffer.class);
    /**
     * Entry limit handed to both CsvExporter instances as their last constructor argument.
     */
    private static final int MAX_NUM_ENTRIES_IN_CSV_FILE = 500000;
    private static final String DL_CSV_FILE_EXT = ".dcsv";
    private XyPlotSeries xyPlotSeries;
    private HmiSignal hmiSignal;
    private MeasurementModuleDataParser measurementModuleDataParser;
    /**
     * Zoom range and visible x range of the data now in the buffer; -1 marks that nothing has been
     * parsed or selected yet.
     */
    private double lastParsedDownSamplingZoomRange = -1;
    private double lastParsedXVisibleMin = 0;
    private double lastParsedXVisibleMax = 0;
    private MmDataFileCache mmDataFileCache;
    private boolean exportToCsv = false;
    private CsvExporter csvExporter = null;
    private CsvExporter csvExporterAscii = null;
    /**
     * Set at the end of the first Completing call, even when it failed; after that no CSV exporter
     * is created again and Starting always shows the loading message.
     */
    private boolean initialParseCompleted = false;
    private boolean useASCIIConversion = false;
    
    /**
     * Null means the buffer matches no cache entry, so the next sync query searches the cache.
     */
    private MmDataFileCacheEntry currentlyLoadedCacheEntry = null;
        
    public PlaybackMeasurementModuleDataBuffer(XyPlotSeries xyPlotSeries,
        MeasurementModuleDataParser measurementModuleDataParser, double downSamplingZoomRange, double widestMonitorWidth)
    {
        super(widestMonitorWidth);
        setAutoRangeBufferToAccomodateSamples(true);        
        // The buffer stays not ready until a parse completes successfully or a cached entry is
        // selected.
        setDataReady(false);
        
        // The data file name must contain a dot: lastIndexOf returns -1 otherwise, and substring
        // then throws.
        String recFileName = measurementModuleDataParser.getDataFile().getName();
        String cacheName = recFileName.substring(0, recFileName.lastIndexOf('.'));
        // The cache name is the base file name plus the series tag, so "run1.direc" with tag "T5"
        // gives "run1-T5".
        mmDataFileCache = new MmDataFileCache(cacheName + "-" + xyPlotSeries.getTag());
        // Both export switches are read once here, so a property change affects only buffers
        // created later.
        exportToCsv = isGenerateHighResolutionRecordingCsvFileEnabled();
        useASCIIConversion = isUseASCIIConversion();
        this.xyPlotSeries = xyPlotSeries;
        this.measurementModuleDataParser = measurementModuleDataParser;
        // Registered both as an event listener and as a playback buffer, so the parser can drive
        // the callbacks below.
        this.measurementModuleDataParser.addMeasurementModuleDataParserListener(this);
        this.measurementModuleDataParser.addPlaybackMeasurementModuleDataBuffer(this);

        // Every sample handler dereferences hmiSignal, so the series must carry this custom data.
        hmiSignal = (HmiSignal) xyPlotSeries.getCustomData(HmiSignal.class.getName());
        setDownSamplingZoomRange(downSamplingZoomRange);
    }
    
    public static boolean isGenerateHighResolutionRecordingCsvFileEnabled()
    {
    	// Any nonzero value turns the export on; with the property absent it defaults to 0, which
    	// is off.
    	return PropertyManager.getIntProperty("DataLoggerPlayback.generateHighResolutionRecordingCsvFile", 0) != 0;
    }
    
    public static boolean isUseASCIIConversion()
    {
    	return PropertyManager.getIntProperty("DataLoggerPlayback.useASCIIConversion", 0) != 0;
    }
    
    public XyPlotSeries getXyPlotSeries()
    {
        return xyPlotSeries;
    }

    /**
     * The result is IN_SYNC only when the loaded entry's zoom range, start and end timestamps
     * equal the current zoom range and visible range exactly. Otherwise it is
     * CACHE_SELECTION_REQUIRED when the cache has a matching entry, or
     * PARTIAL_REPARSE_VISIBLE_RANGE_ONLY when it does not.
     */
    public DataBufferSyncStatus queryDataBufferSyncStatus()
    {
        DataBufferSyncStatus.Status status = DataBufferSyncStatus.Status.DATA_BUFFER_IN_SYNC;
        
        double xMin = xyPlotSeries.getXMin();
        double xVisibleMin = xyPlotSeries.getXVisibleMin();
        double xMax = xyPlotSeries.getXMax();
        double xVisibleMax = xyPlotSeries.getXVisibleMax();
        double downSamplingZoomRange = getDownSamplingZoomRange();
        
        MmDataFileCacheEntry nextCacheEntry = null;

        boolean searchCacheFiles = false;

        if (currentlyLoadedCacheEntry == null)
        {
            searchCacheFiles = true;
        }
        else
        {
            // Double.compare is exact, so a visible minimum of 1000.0 against an entry start of
            // 1000.0000001 already forces a new search.
            if ((Double.compare(currentlyLoadedCacheEntry.getDownSamplingZoomRange(), downSamplingZoomRange) != 0) ||
                (Double.compare(currentlyLoadedCacheEntry.getStartTimeStampMicroSeconds(), xVisibleMin) != 0) ||
                (Double.compare(currentlyLoadedCacheEntry.getEndTimeStampMicroSeconds(), xVisibleMax) != 0))
            {
                searchCacheFiles = true;
            }
        }
        
        if (searchCacheFiles == true)
        {
            // Dropped before the lookup, so a failed lookup still leaves it null and the next
            // query searches again.
            currentlyLoadedCacheEntry = null;
            
            LOG.info(String.format("Searching cache files for [%f, %f, %f]...",
                                   downSamplingZoomRange, xVisibleMin, xVisibleMax));
            nextCacheEntry = mmDataFileCache.getCacheEntry(downSamplingZoomRange, xVisibleMin, xVisibleMax);
            if (nextCacheEntry != null)
            {
                status = DataBufferSyncStatus.Status.CACHE_SELECTION_REQUIRED;
            }
            else
            {
                status = DataBufferSyncStatus.Status.PARTIAL_REPARSE_VISIBLE_RANGE_ONLY;
            }
        }

        DataBufferSyncStatus syncStatus = new DataBufferSyncStatus(status, xMin, xMax, xVisibleMin, xVisibleMax);
        // Stays null unless the search above found an entry.
        syncStatus.setCacheEntry(nextCacheEntry);
        LOG.trace(syncStatus.toString());
        return syncStatus;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void selectCachedDataPoints(MmDataFileCacheEntry cacheEntry)
    {
        List<XyPlotDataPoint> dataPoints = cacheEntry.getDataPoints();
        // Only a LinkedList can become the points container; any other list leaves the buffer and
        // its ready flag unchanged.
        if ((dataPoints != null) && (dataPoints instanceof LinkedList))
        {
            // Old points are cleared before the cached list becomes the container.
            clear();
            setDataPointsContainer((LinkedList<XyPlotDataPoint>) dataPoints);
            lastParsedDownSamplingZoomRange = getDownSamplingZoomRange();
            lastParsedXVisibleMin = xyPlotSeries.getXVisibleMin();
            lastParsedXVisibleMax = xyPlotSeries.getXVisibleMax();
            // Recording the entry makes the next sync query report IN_SYNC while the view stays
            // the same.
            currentlyLoadedCacheEntry = cacheEntry;
            xyPlotSeries.setBusyReason(null);
            setDataReady(true);
        }
    }
    
    @Override
    public void measurementModuleDataParserInitialsationStage(MeasurementModuleDataParserEvent e, ParserInitialisationStage stage)
    {
        // Upload, text export and parser-setup stages each get a busy message; any other stage
        // clears the busy indicator.
        switch (stage)
        {
        case WAITING_FOR_UPLOAD:
            xyPlotSeries.setBusyReason(Translator.getMessage("datalogger.busy.uploading.from.device"));
            break;
        
        case TEXT_DUMP_OF_DATA_STARTED:
            xyPlotSeries.setBusyReason("Exporting data to text file...");
            break;
    
        case PARSER_INITIALSATION_STARTED:
        case PARSING_HEADER_INFO_STARTED:
        case PARSING_HEADER_INFO_COMPLETED:
        case POPULATING_HIGH_RES_TIMESTAMPS_STARTED:
        case POPULATING_HIGH_RES_TIMESTAMPS_COMPLETED:
        case MERGING_TIMESTAMPS_STARTED:
        case MERGING_TIMESTAMPS_COMPLETED:
        case TEXT_DUMP_OF_DATA_COMPLETED:
        case UPLOAD_COMPLETED:
            xyPlotSeries.setBusyReason(Translator.getMessage("datalogger.busy.loadrecord"));
            break;
            
        default:
            xyPlotSeries.setBusyReason(null);
            break;
        }
    }

    @Override
    public void measurementModuleDataParserStarting(MeasurementModuleDataParserEvent e)
    {
        // Forces the next sync query to search the cache again, since the buffer is about to be
        // emptied.
        currentlyLoadedCacheEntry = null;

        // During the first parse with an export enabled, the busy reason set by the initialisation
        // stage is kept.
        final boolean isCurrentlyExportingToFile = !initialParseCompleted
                && (exportToCsv || useASCIIConversion);
    	
        if (!isCurrentlyExportingToFile)
        {
            xyPlotSeries.setBusyReason(Translator.getMessage("datalogger.busy.loadrecord"));
        }
        setDataReady(false);
        clear();
    }
    
    @Override
    public void measurementModuleDataParserCacheEntrySelected(MeasurementModuleDataParserEvent e)
    {
    }

    @Override
    public void measurementModuleDataParserStarted(MeasurementModuleDataParserEvent e)
    {
        // Exporters are only set up before the first parse completes, so a later reparse of a
        // zoomed range writes no files.
        if (exportToCsv && !initialParseCompleted)
	    {
            File csvExportDir = getCsvExportDir();
            String csvExportFileNamePrefix = getCsvExportFileNamePrefix(false);
            
            if ((csvExportDir != null) && (csvExportFileNamePrefix != null))
            {
	            csvExporter = new CsvExporter(csvExportDir, csvExportFileNamePrefix, DL_CSV_FILE_EXT, MAX_NUM_ENTRIES_IN_CSV_FILE);
	            
	            File initialCsvFile = csvExporter.getCurrentCsvFile();
	            LOG.info(String.format("CSV File: %s", initialCsvFile));
	            
	            // Override the csv exporter to not write anything if this csv file already exists
	            if (initialCsvFile.exists() == true)
	            {
	            	LOG.warn("CSV file alread exists, it will not be regenerated!");
	            	csvExporter = null;
	            }
            }
	    }
        
        // Same setup as above for the raw-value export, which uses the prefix with the RAW marker.
        if (useASCIIConversion && !initialParseCompleted)
        {
            File csvExportDir = getCsvExportDir();
            String csvExportFileNamePrefix = getCsvExportFileNamePrefix(true);
            
            if ((csvExportDir != null) && (csvExportFileNamePrefix != null))
            {
                csvExporterAscii = new CsvExporter(csvExportDir, csvExportFileNamePrefix, DL_CSV_FILE_EXT, MAX_NUM_ENTRIES_IN_CSV_FILE);
                
                File initialCsvFile = csvExporterAscii.getCurrentCsvFile();
                LOG.info(String.format("CSV File: %s", initialCsvFile));
                
                // Override the csv exporter to not write anything if this csv file already exists
                if (initialCsvFile.exists() == true)
                {
                    LOG.warn("CSV file alread exists, it will not be regenerated!");
                    csvExporterAscii = null;
                }
            }
        }
    }
    
    /**
     * With "run1.direc", VMM channel 3 and acronym "PT" this gives "run1_CH_3_PT", or
     * "run1_RAW_CH_3_PT" for the raw file. A signal that is not a VMMSignal gives channel 0 and
     * acronym UNKNOWN. Returns null when the parser has no data file.
     */
    private String getCsvExportFileNamePrefix(boolean isASCIIFile)
    {
    	String csvFileNamePrefix = null;
    	
    		File mmDataFile = measurementModuleDataParser.getDataFile();
    		if (mmDataFile != null)
    		{
    	        int channelNumber = 0;
    	        String acronym = "UNKNOWN";
    	        
    			if (hmiSignal instanceof VMMSignal)
    			{
    				VMMSignal vmmSignal = (VMMSignal) hmiSignal;
    				channelNumber = vmmSignal.getChannelNumber();
    				acronym = vmmSignal.getAcronym();
    			}
    			
    			if (isASCIIFile)
    			{
    			    // replace removes every ".direc" in the name, not just a trailing extension.
    			    csvFileNamePrefix = mmDataFile.getName().replace(".direc", "") + "_RAW_" + "CH_" + channelNumber + "_" + acronym;
    			}
    			else
    			{
    	             csvFileNamePrefix = mmDataFile.getName().replace(".direc", "") + "_" + "CH_" + channelNumber + "_" + acronym;
    			}
    		}
    	
    	return csvFileNamePrefix;
    }
    
    /**
     * Files go next to the recording; null when there is no data file or it has no parent
     * directory.
     */
    private File getCsvExportDir()
    {
        File csvDir = null;
        
        File mmDataFile = measurementModuleDataParser.getDataFile();
        if (mmDataFile != null)
        {
            csvDir = mmDataFile.getParentFile();
        }
            
        return csvDir;
    }
    
    @Override
    public void measurementModuleDataParserSample(MeasurementModuleDataParserEvent e, HighResMeasurementSample measurementSample)
    {
        // For a Vcmm item, the first signal that updateSignal accepts refreshes the series at its
        // high-resolution timestamp and writes one row. The loop then stops, even when the
        // variable has no defined value.
        for (Signal dataAqSignal : measurementSample.getMeasurementSample().getSignals())
        {
            if (hmiSignal.getMDLItem().isVcmm())
            {
                if (hmiSignal.updateSignal(measurementSample, dataAqSignal))
                {
                	Variable hmiVariable = hmiSignal.getAppVariable();            		
                    if ((hmiVariable != null) && (hmiVariable.isValueDefined()))
                    {
                    	double timestampMicroSeconds = hmiSignal.getHighResTimestampMicroSeconds();
                        xyPlotSeries.refreshSeriesHighResolution(timestampMicroSeconds, true);
                        
                        if (csvExporter != null)
                        {
                            csvExporter.write(timestampMicroSeconds, hmiVariable);
                        }
                    }
                    break;
                }
            }
        }
        // A second pass writes the raw value with the picosecond timestamp, using isMyVMMSignal to
        // pick the signal.
        if(useASCIIConversion && csvExporterAscii!=null){
            for(Signal dataAqSignal : measurementSample.getMeasurementSample().getSignals()){
                if (hmiSignal.getMDLItem().isVcmm() && hmiSignal.isMyVMMSignal(dataAqSignal))
                {
                    long timestampPicoSeconds = measurementSample.getTimestampPicoSeconds();
                    int asciiValue = measurementSample.getMeasurementSample().getRawValue(dataAqSignal);
                    csvExporterAscii.writeASCIIValue(timestampPicoSeconds,asciiValue);
                    break;
                }
            }
        }
    }

    /**
     * Trigger samples are only logged and never added to the series or the export files.
     */
    @Override
    public void measurementModuleDataParserTriggerSamples(MeasurementModuleDataParserEvent e, List<HighResMeasurementSample> triggerMeasurementSamples)
    {
        for(HighResMeasurementSample triggerMeasurementSample : triggerMeasurementSamples)
        {
            for(Signal dataAqSignal : triggerMeasurementSample.getMeasurementSample().getSignals())
            {
                if (hmiSignal.getMDLItem().isVcmm())
                {
                    // Unlike the sample path, this passes the inner measurement sample rather than
                    // the high-resolution wrapper.
                    if (hmiSignal.updateSignal(triggerMeasurementSample.getMeasurementSample(), dataAqSignal))
                    {
                        Variable hmiVariable = hmiSignal.getAppVariable();
                        if ((hmiVariable != null) && (hmiVariable.isValueDefined()))
                        {
                            // Stays 0 when the variable is neither a FloatVariable nor a
                            // StateVariable.
                            double value = 0;
                            
                            if (hmiVariable instanceof FloatVariable)
                            {
                                FloatVariable floatVariable = (FloatVariable) hmiVariable;
                                value = floatVariable.getValue();
                            }
                            else if (hmiVariable instanceof StateVariable)
                            {
                                StateVariable stateVar = (StateVariable) hmiVariable;
                                value = stateVar.getValue();
                            }
                            
                            double timestampMicroSeconds = hmiSignal.getHighResTimestampMicroSeconds();
                            int rawValue = triggerMeasurementSample.getMeasurementSample().getRawValue(dataAqSignal);
                            LOG.info(String.format("Trigger sample: Timestamp Absolute:%f, Raw Sample Value:%d Sample Value:%f", timestampMicroSeconds, rawValue, value));
                        }
                    }
                }
            }
        }
    }

    @Override
    public void measurementModuleDataParserCompleting(MeasurementModuleDataParserEvent e, boolean success)
    {
        // Flushed first so the points container read below holds every processed point.
        flush();
        
        LOG.info(String.format("Measurement Module Data Parser Completing... success = %s", success));
        // The visible range comes from the sync status the parse was started with, not from the
        // series, whose view may have moved since.
        DataBufferSyncStatus syncStatus = e.getDataBufferSyncStatus();
        
        lastParsedDownSamplingZoomRange = getDownSamplingZoomRange();
        lastParsedXVisibleMin = syncStatus.getXVisibleMin();
        lastParsedXVisibleMax = syncStatus.getXVisibleMax();
        
        if (success)
        {
            List<XyPlotDataPoint> dataPoints = getDataPointsContainer();
            
            LOG.info(String.format("Adding [%f, %f, %f, %d] processed data to cache...",
                                   lastParsedDownSamplingZoomRange, lastParsedXVisibleMin,
                                   lastParsedXVisibleMax, dataPoints.size()));
            
            // The entry is added and then read back, so the loaded entry matches the cache's key
            // and the next query reports IN_SYNC.
            mmDataFileCache.add(lastParsedDownSamplingZoomRange, lastParsedXVisibleMin,
                                lastParsedXVisibleMax, dataPoints);
            
            currentlyLoadedCacheEntry = mmDataFileCache.getCacheEntry(lastParsedDownSamplingZoomRange,
                                                                      lastParsedXVisibleMin,
                                                                      lastParsedXVisibleMax);


            LOG.info("Done.");
            setDataReady(true);
        }
        else
        {	
            // Clear the currently loaded entry so a re-selection of this range or a different range should trigger
        	// this to get reprocessed
            currentlyLoadedCacheEntry = null;
            // A failed parse leaves the buffer empty and not ready.
            clear();
        }

        initialParseCompleted = true;
        
        // Closing and nulling both exporters ensures later sample callbacks write nothing.
        if (csvExporter != null)
        {
            csvExporter.close();
            csvExporter = null;
        }
        
        if (csvExporterAscii != null)
        {
            csvExporterAscii.close();
            csvExporterAscii = null;
        }
        // The busy indicator is cleared on both success and failure.
        xyPlotSeries.setBusyReason(null);
    }
    
    @Override
    public void measurementModuleDataParserCompleted(MeasurementModuleDataParserEvent e, boolean success)
    {
    	// Nothing to do here, measurementModuleDataParserCompleting handles this event
    }
    
}
