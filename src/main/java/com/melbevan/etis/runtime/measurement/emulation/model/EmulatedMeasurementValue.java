/*
 * Emulated result holding a reading and the quantity it stands for, both set once by the
 * constructor in final fields; neither argument is checked for null.
 */
package com.melbevan.etis.runtime.measurement.emulation.model;

import com.melbevan.etis.runtime.apps.otx.utils.types.ford.Measurement;
import com.melbevan.etis.runtime.measurement.api.measurement.MeasurementType;

/**
 * An emulated measurement that returns the given reading.
 */
public class EmulatedMeasurementValue implements EmulatedMeasurement {

    private final Measurement measurement;

    /**
     * Kept apart from the type key given to SetEmulatedMeasurement; nothing here checks that the
     * two agree.
     */
    private final MeasurementType measurementType;

    public EmulatedMeasurementValue(Measurement measurement, MeasurementType measurementType) {
        this.measurement = measurement;
        this.measurementType = measurementType;
    }

    public Measurement getMeasurement() {
        return measurement;
    }

    public MeasurementType getMeasurementType() {
        return measurementType;
    }
}
