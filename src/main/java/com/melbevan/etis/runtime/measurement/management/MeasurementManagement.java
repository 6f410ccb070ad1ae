package com.melbevan.etis.runtime.measurement.management;

import com.melbevan.etis.runtime.measurement.api.device.MeasurementDevice;
import com.melbevan.etis.runtime.measurement.api.measurement.MeasurementType;
import com.melbevan.etis.runtime.measurement.emulation.model.EmulatedMeasurement;

import java.util.Collection;

/**
 * Receiver of the measurement commands: the measurement devices on this machine and the
 * emulated readings that stand in for a device during development.
 */
public interface MeasurementManagement {

    Collection<MeasurementDevice> getInstalledMeasurementDevices() throws MeasurementManagementException;

    void setEmulatedMeasurement(MeasurementType type, EmulatedMeasurement measurement);

    void clearEmulatedMeasurements();
}
