package com.melbevan.fdt.runtime.dataAcquisition.core.data.events;

/**
 * An ECU refused an acquisition request.
 */
public interface NegativeResponseEvent extends DaqEvent {

    /**
     * @return the negative response code
     */
    byte getNegativeResponseCode();

    /**
     * @return the response address of the ECU (its request address + 8)
     */
    long getAddress();
}
