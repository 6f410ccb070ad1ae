package com.melbevan.fdt.runtime.dataAcquisition.core.data.events;

import com.melbevan.fdt.runtime.dataAcquisition.core.data.Signal;

import java.util.List;

/**
 * A sample of measurement module channels taken at one moment.
 */
public interface MeasurementSample extends DaqEvent {

    /**
     * @return the measured signals the sample carries
     */
    List<Signal> getSignals();

    /**
     * @return the raw reading of the signal in this sample
     */
    int getRawValue(Signal signal);
}
