package com.melbevan.fdt.runtime.dataAcquisition.core.data.events;

/**
 * An ECU's periodic (rapid) data stopped arriving for longer than the allowed quiet time.
 */
public interface RapidDataStopEvent extends DaqEvent {

    /**
     * @return the request address of the ECU
     */
    long getECUAddress();
}
