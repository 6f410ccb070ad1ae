package com.melbevan.fdt.runtime.dataAcquisition.core.ping.result;

import com.melbevan.etis.runtime.services.vehicle.comms.core.data.DidValue;

/**
 * The module answered with the DID's value.
 */
public interface PositiveResponseResult extends DidPingResult {

    DidValue getDidValue();
}
