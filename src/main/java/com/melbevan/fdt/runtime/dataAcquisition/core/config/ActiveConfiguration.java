package com.melbevan.fdt.runtime.dataAcquisition.core.config;

import javax.measure.Quantity;
import javax.measure.quantity.Time;

/**
 * The settings of a session's configuration that a tool sets on the session it created, before
 * starting it: the measurement module's settings and capture time.
 */
public interface ActiveConfiguration {

    VCMMSettings getVCMMSettings();

    void setMeasurementCaptureTime(Quantity<Time> time);
}
