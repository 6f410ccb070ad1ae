/*
 * A ping result carrying the negative response the module sent for the DID.
 */
package com.melbevan.fdt.runtime.dataAcquisition.core.ping.result;

import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.NegativeResponse;

/**
 * The module refused the read.
 */
public interface NegativeResponseResult extends DidPingResult {

    NegativeResponse getNegativeResponse();
}
