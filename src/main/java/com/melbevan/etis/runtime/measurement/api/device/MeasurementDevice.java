package com.melbevan.etis.runtime.measurement.api.device;

/**
 * A measurement device (for example the VCM M) installed on this machine.
 */
public interface MeasurementDevice {

    String getId();

    String getName();
}
