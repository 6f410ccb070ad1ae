package com.melbevan.fdt.runtime.dataAcquisition.core.impl;

import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.CommsSignal;

import java.util.List;

/**
 * Tells which signals the record of a DID of an ECU carries.
 */
public interface DidLookup {

    /**
     * @return the signals carried by the DID read from the ECU at the request address
     */
    List<CommsSignal> getSignalsFor(long requestAddress, Did did);
}
