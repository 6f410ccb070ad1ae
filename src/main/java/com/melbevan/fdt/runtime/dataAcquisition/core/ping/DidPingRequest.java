package com.melbevan.fdt.runtime.dataAcquisition.core.ping;

import java.util.Collection;

import com.melbevan.fdt.runtime.dataAcquisition.core.ping.event.DidPingListener;
import com.melbevan.fdt.runtime.dataAcquisition.core.ping.result.DidPingResult;

/**
 * A read of each of a list of DIDs from its module, once, to learn which the modules answer.
 */
public interface DidPingRequest {

    void addDidPingListener(DidPingListener listener);

    /** Reads the DIDs one after the other, until all are read or the request is cancelled. */
    void start();

    /** Reads no further DIDs. */
    void cancel();

    /** @return the results so far, in the order the DIDs were read */
    Collection<DidPingResult> getAllResults();
}
