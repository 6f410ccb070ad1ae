/*
 * Mode 0A DTC request through ObdDtcServiceImpl, with each 16-bit DTC number kept as a Long from 0
 * to 65535.
 */
package com.melbevan.etis.runtime.services.vehicle.comms.iso15031.impl;

import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.TransactionResult;
import com.melbevan.etis.runtime.services.vehicle.comms.impl.core.AbstractServiceFactory;
import com.melbevan.etis.runtime.services.vehicle.comms.iso15031.RequestPermanentEmDTCs;

/**
 * OBD mode 0A over the OBD services' transport.
 */
public class RequestPermanentEmDTCsImpl extends ObdDtcServiceImpl<Long> implements RequestPermanentEmDTCs {

    public RequestPermanentEmDTCsImpl(final AbstractServiceFactory factory) {
        // The int from the DTC pair is widened to long, so 0x0123 becomes 291L.
        super(factory, 0x0A, dtc -> (long) dtc);
    }

    @Override
    public TransactionResult<Long> request() throws FordEtisRuntimeException {
        return requestDtcs();
    }
}
