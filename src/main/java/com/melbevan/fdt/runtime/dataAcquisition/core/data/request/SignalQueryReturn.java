package com.melbevan.fdt.runtime.dataAcquisition.core.data.request;

import java.util.List;

import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.CommsSignal;

/**
 * The answer to the query of the signals of one DID.
 */
public interface SignalQueryReturn {

    QueryStatus getStatus();

    /** @return the DID record of a positive answer, the negative response's bytes of a negative one, or null */
    ByteCollection getRawValue();

    /** @return the signals the DID carries */
    List<CommsSignal> getSignals();
}
