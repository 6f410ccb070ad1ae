/*
 * Answers the measurement commands: the device list is found afresh on each call by probing the
 * vendor's measurement library, and emulated results are kept per measurement type in one map
 * shared by all callers. Writes to that map are synchronized on this instance.
 */
package com.melbevan.etis.runtime.measurement.management;

import com.bosch.vcmm.measurement.JMmApiInterface;
import com.bosch.vcmm.measurement.MeasurementException;
import com.melbevan.etis.runtime.measurement.api.device.MeasurementDevice;
import com.melbevan.etis.runtime.measurement.api.measurement.MeasurementType;
import com.melbevan.etis.runtime.measurement.emulation.model.EmulatedMeasurement;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * Lists the VCM M when its measurement library finds one, and keeps the emulated readings.
 */
public class MeasurementManagementImpl implements MeasurementManagement {

    /**
     * The only device this class can report; one shared instance is returned by every successful
     * listing.
     */
    private static final MeasurementDevice VCMM = new MeasurementDevice() {
        @Override
        public String getId() {
            return "Bosch - VCMM";
        }

        @Override
        public String getName() {
            return "Ford VCMM";
        }
    };

    /**
     * EnumMap holds at most one result per type, so setting a type again replaces its result.
     */
    private final Map<MeasurementType, EmulatedMeasurement> emulated = new EnumMap<>(MeasurementType.class);

    @Override
    public Collection<MeasurementDevice> getInstalledMeasurementDevices() {
        try {
            // The returned state is ignored; only whether the call throws MeasurementException
            // decides, so failure gives an empty list instead of an exception, and both results
            // are unmodifiable.
            new JMmApiInterface().JMMGetDeviceState();
            return Collections.singletonList(VCMM);
        } catch (MeasurementException e) {
            return Collections.emptyList();
        }
    }

    @Override
    public synchronized void setEmulatedMeasurement(MeasurementType type, EmulatedMeasurement measurement) {
        emulated.put(type, measurement);
    }

    @Override
    public synchronized void clearEmulatedMeasurements() {
        emulated.clear();
    }
}
