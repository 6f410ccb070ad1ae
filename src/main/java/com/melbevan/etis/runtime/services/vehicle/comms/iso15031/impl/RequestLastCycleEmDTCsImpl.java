/*
 * Mode 07 DTC request: ObdDtcServiceImpl sends the single byte 07 and decodes each answer's DTC
 * pairs, and each 16-bit DTC number becomes a DtcValue through its constructor.
 */
package com.melbevan.etis.runtime.services.vehicle.comms.iso15031.impl;

import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.TransactionResult;
import com.melbevan.etis.runtime.services.vehicle.comms.impl.core.AbstractServiceFactory;
import com.melbevan.etis.runtime.services.vehicle.comms.iso15031.RequestLastCycleEmDTCs;
import com.melbevan.etis.runtime.services.vehicle.comms.iso15031.data.DtcValue;

/**
 * OBD mode 07 over the OBD services' transport.
 */
public class RequestLastCycleEmDTCsImpl extends ObdDtcServiceImpl<DtcValue> implements RequestLastCycleEmDTCs {

    public RequestLastCycleEmDTCsImpl(final AbstractServiceFactory factory) {
        super(factory, 0x07, DtcValue::new);
    }

    @Override
    public TransactionResult<DtcValue> request() throws FordEtisRuntimeException {
        // The raw-typed result of requestDtcs is handed on as DtcValue results with no check.
        return requestDtcs();
    }
}
