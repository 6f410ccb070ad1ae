package com.melbevan.fdt.runtime.dataAcquisition.core.ping.event;

import com.melbevan.fdt.runtime.dataAcquisition.core.ping.DidPingRequest;
import com.melbevan.fdt.runtime.dataAcquisition.core.ping.result.DidPingResult;

/**
 * Hears the result of each DID a ping request reads.
 */
public interface DidPingListener {

    void onPingResult(DidPingRequest request, DidPingResult result);
}
