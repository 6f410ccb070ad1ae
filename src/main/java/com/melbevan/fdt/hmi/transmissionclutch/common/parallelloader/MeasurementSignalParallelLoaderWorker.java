/*
 * Sums positive pressure readings into the RecordingLoaderWorker, split by whether each sample
 * falls in the pre-ramp window or the applied window of a time-range map. The map arrives through
 * setCommsTimeRange and can be the one LinkSignalParallelLoaderWorker fills; until it holds an
 * entry, no sample is counted. Each sample is checked against the map as it stands when the sample
 * is processed, so how far the comms side has filled the map affects the totals.
 */
package com.melbevan.fdt.hmi.transmissionclutch.common.parallelloader;

import com.melbevan.etis.runtime.services.common.exceptions.DiagnosticServerException;
import com.melbevan.fdt.hmi.transmissionclutch.common.recording.RecordingLoaderWorker;
import com.melbevan.fdt.hmi.transmissionclutch.common.recording.RecordingLoaderWorkerListener;
import com.melbevan.fdt.runtime.dataAcquisition.core.channel.MeasurementType;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.Converter;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.MeasurementSignal;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.EventType;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.MeasurementSample;
import com.melbevan.otx.services.vehicle.model.Signal;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public  class  MeasurementSignalParallelLoaderWorker extends ParallelLoaderWorker<MeasurementSample> {

    private List<RecordingLoaderWorkerListener> listeners;
    private Signal signal;
    private Converter<?> converter;
    private static final transient Logger LOG = LoggerFactory.getLogger(MeasurementSignalParallelLoaderWorker.class);
    /**
     * Starts empty, so nothing is counted until setCommsTimeRange supplies a map with entries.
     */
    private ConcurrentHashMap<String,Long> commsTimeRange = new ConcurrentHashMap<String,Long>();

    private RecordingLoaderWorker worker;

    public MeasurementSignalParallelLoaderWorker(  List<RecordingLoaderWorkerListener>       listeners,
                                                   Signal signal,
                                                   Converter<?> converter, RecordingLoaderWorker recordingLoaderWorker) {
        this.listeners = listeners;
        this.signal = signal;
        this.converter = converter;
        this.worker = recordingLoaderWorker;
    }

    @Override
    protected void processNextSampleEntry(MeasurementSample sampleEntry) {
        if (sampleEntry.getType() == EventType.MEASUREMENT_SAMPLE) {
            processMeasurementSample(sampleEntry);
        }
        for(RecordingLoaderWorkerListener listener :listeners){
        }
    }

    /**
     * Any pressure channel matches; the configured Signal plays no part in this test.
     */
    public boolean isMyMeasurementSignal(MeasurementSignal mmSignal) {
        boolean mySignal = false;
        if(mmSignal.getChannelConfig().getMeasurementType()== MeasurementType.PRESSURE)
            mySignal = true;
        return mySignal;
    }

    private void processMeasurementSample(MeasurementSample measurementSample) {
        // Only the first signal of the sample is examined.
        MeasurementSignal daqMeasurementSignal = (MeasurementSignal) measurementSample.getSignals().get(0);
        if(daqMeasurementSignal != null && isMyMeasurementSignal(daqMeasurementSignal)){
            double sampleTimestamp = measurementSample.getTimestamp();
            LOG.debug("measurement sample timestamp:{}",sampleTimestamp);
            LOG.debug("measurement sample processing:{}",commsTimeRange.toString());
            // Window bounds are exclusive, and a missing end leaves a window open. Example with
            // preRampStartTime 100, preRampEndTime 300, appliedStartTime 300 and appliedEndTime
            // 400: a sample at 250 counts as pre-ramp, 300 counts nowhere, 350 counts as applied
            // and 400 counts nowhere. Pre-ramp is tested first, so a timestamp inside both windows
            // goes to pre-ramp.
            if (commsTimeRange.isEmpty()) {
                return;
            } else if (commsTimeRange.get("preRampStartTime") != null
                    && ((sampleTimestamp > commsTimeRange.get("preRampStartTime") && commsTimeRange.get("preRampEndTime") == null)
                    || (sampleTimestamp > commsTimeRange.get("preRampStartTime") && sampleTimestamp < commsTimeRange.get("preRampEndTime")))) {
                LOG.debug("Calculating average of Preramp pressure value when SSA or SSC is 0");
                processPressureValue(daqMeasurementSignal, measurementSample,true);
            } else if (commsTimeRange.get("appliedStartTime") != null
                    && ((sampleTimestamp > commsTimeRange.get("appliedStartTime") && commsTimeRange.get("appliedEndTime") == null)
                    || (sampleTimestamp > commsTimeRange.get("appliedStartTime") && sampleTimestamp < commsTimeRange.get("appliedEndTime")))) {
                LOG.debug("Calculating average of Applied pressure value when SSA or SSC is commanded to  1");
                processPressureValue(daqMeasurementSignal, measurementSample,false);
            }
        }  else {
            LOG.info("daq signal is null or not a pressure signal");
        }
    }


    private void processPressureValue(MeasurementSignal daqMeasurementSignal, MeasurementSample measurementSample,boolean isPreRamp) {
        // Starts from the sample's raw value and, when a converter is set, replaces it with the
        // decoded value parsed from its string form; a decode failure is rethrown unchecked and
        // ends the worker thread.
        double rawValue = measurementSample.getRawValue(null);
        if(converter != null){
            Object convertedVal = null;
            try {
                convertedVal = converter.decode(measurementSample);
                rawValue = Double.parseDouble(String.valueOf(convertedVal));
            } catch (DiagnosticServerException e) {
                throw new RuntimeException(e);
            }
        }
        LOG.debug("measurement sample rawvalue:{} : DID:{}",rawValue,daqMeasurementSignal.getId());
        // Zero and negative values are left out of both the sums and the counts, so the totals
        // divided by the counts average only positive readings.
        if ( rawValue > 0.0 ) {
            if(isPreRamp){
                worker.setTotalPreRampValue(worker.getTotalPreRampValue()+rawValue);
                worker.setTotalPreRampCount(worker.getTotalPreRampCount()+1);
            } else {
                worker.setTotalAppliedValue(worker.getTotalAppliedValue()+rawValue);
                worker.setTotalAppliedCount(worker.getTotalAppliedCount()+1);
            }
        }

    }

    /**
     * Stores the reference as given, so entries added to that map later are seen by samples
     * processed afterwards.
     */
    public void setCommsTimeRange(ConcurrentHashMap<String, Long> commsTimeRange) {
        this.commsTimeRange = commsTimeRange;
    }
}
