package com.melbevan.fdt.runtime.dataAcquisition.core.data;

import com.melbevan.etis.runtime.mdx.Did;

/**
 * A signal read from an ECU over vehicle communication, carried in the record of a DID.
 */
public interface CommsSignal extends Signal {

    /**
     * @return the DID whose record carries the signal
     */
    Did getDid();
}
