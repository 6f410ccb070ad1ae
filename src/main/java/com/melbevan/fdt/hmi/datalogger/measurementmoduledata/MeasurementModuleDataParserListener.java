/*
 * Callback contract for a parser's progress. Each method gets the event, which carries the sync
 * status. MeasurementModuleDataParserEvent's static helpers call these methods on every listener
 * in a list. An implementation has to provide all eight.
 */
package com.melbevan.fdt.hmi.datalogger.measurementmoduledata;

import com.melbevan.fdt.application.core.measurement.HighResMeasurementSample;

import java.util.List;

public interface MeasurementModuleDataParserListener {

    void measurementModuleDataParserInitialsationStage(MeasurementModuleDataParserEvent sender, ParserInitialisationStage stage);
    
    void measurementModuleDataParserStarting(MeasurementModuleDataParserEvent sender);
    
    void measurementModuleDataParserStarted(MeasurementModuleDataParserEvent sender);
    
    void measurementModuleDataParserSample(MeasurementModuleDataParserEvent sender, HighResMeasurementSample measurementSample);
    
    /**
     * The list given here is shared by every listener notified with it.
     */
    void measurementModuleDataParserTriggerSamples(MeasurementModuleDataParserEvent sender, List<HighResMeasurementSample> triggerMeasurementSamples);
        
    void measurementModuleDataParserCompleting(MeasurementModuleDataParserEvent sender, boolean success);
    
    void measurementModuleDataParserCompleted(MeasurementModuleDataParserEvent sender, boolean success);
        
    void measurementModuleDataParserCacheEntrySelected(MeasurementModuleDataParserEvent sender);
    
}
