package com.melbevan.otx.services.vehicle.model;

/**
 * How a measurement channel samples: averaged, min/max or raw.
 */
public enum SampleRateType {
    CH_SAMPLE_MODE_AVG,
    CH_SAMPLE_MODE_MINMAX,
    CH_SAMPLE_MODE_RAW
}
