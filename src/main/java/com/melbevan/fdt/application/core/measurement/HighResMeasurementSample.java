package com.melbevan.fdt.application.core.measurement;

import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.MeasurementSample;

/**
 * A measurement sample with its time stamp in picoseconds, finer than the microseconds the sample
 * itself carries.
 */
public class HighResMeasurementSample {

    private final MeasurementSample measurementSample;
    private final long timestampPicoSeconds;

    public HighResMeasurementSample(MeasurementSample measurementSample, long timestampPicoSeconds) {
        this.measurementSample = measurementSample;
        this.timestampPicoSeconds = timestampPicoSeconds;
    }

    public MeasurementSample getMeasurementSample() {
        return measurementSample;
    }

    public long getTimestampPicoSeconds() {
        return timestampPicoSeconds;
    }
}
