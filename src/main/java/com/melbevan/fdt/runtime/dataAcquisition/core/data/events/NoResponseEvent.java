package com.melbevan.fdt.runtime.dataAcquisition.core.data.events;

/**
 * An ECU did not answer an acquisition request.
 */
public interface NoResponseEvent extends DaqEvent {

    /**
     * @return the request address of the ECU
     */
    long getAddress();

    /**
     * @return the request that got no answer, as hex bytes
     */
    String getRawMessage();
}
