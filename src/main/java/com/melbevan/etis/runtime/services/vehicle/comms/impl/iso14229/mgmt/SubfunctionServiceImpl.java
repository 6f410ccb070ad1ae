/*
 * Serves DiagnosticSessionControl, ECUReset and ControlDTCSetting with one class whose service id
 * is fixed at construction; each request is that id and one sub-function byte. The Session and
 * SubfunctionParameter overloads reduce to the byte overload, which sends the request and reads
 * the echoed sub-function.
 */
package com.melbevan.etis.runtime.services.vehicle.comms.impl.iso14229.mgmt;

import com.melbevan.etis.runtime.mdx.Session;
import com.melbevan.etis.runtime.mdx.SubfunctionParameter;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.SimpleDataResponse;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.TransactionResult;
import com.melbevan.etis.runtime.services.vehicle.comms.impl.core.AbstractActiveService;
import com.melbevan.etis.runtime.services.vehicle.comms.impl.core.AbstractServiceFactory;
import com.melbevan.etis.runtime.services.vehicle.comms.impl.core.transaction.SimpleDataResponseImpl;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.mgmt.ControlDTCSetting;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.mgmt.DiagnosticSessionControl;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.mgmt.EcuReset;

/**
 * The services that are a service id and one subfunction byte (DiagnosticSessionControl 0x10,
 * ECUReset 0x11, ControlDTCSetting 0x85); the answer echoes the subfunction.
 */
public class SubfunctionServiceImpl extends AbstractActiveService implements DiagnosticSessionControl, EcuReset, ControlDTCSetting {

    /**
     * Any int is accepted; only its low byte reaches the request.
     */
    private final int sid;

    public SubfunctionServiceImpl(final AbstractServiceFactory factory, final int sid) {
        super(factory);
        this.sid = sid;
    }

    @Override
    public TransactionResult<SimpleDataResponse<Byte>> request(final Session session) throws FordEtisRuntimeException {
        // The session number is cast to byte, keeping only its low eight bits.
        return request((byte) session.getNumber());
    }

    @Override
    public TransactionResult<SimpleDataResponse<Byte>> request(final SubfunctionParameter subfunction) throws FordEtisRuntimeException {
        return request(subfunction.getNumber());
    }

    @Override
    public TransactionResult<SimpleDataResponse<Byte>> request(final byte subFunction) throws FordEtisRuntimeException {
        // The mask clears bit 7 before subfunction() is applied, so 0x83 is requested as 0x03. The
        // value is the answer's second byte, e.g. 03 from 50 03; an answer of one byte or none
        // falls back to the requested sub-function, unmasked.
        return transact(new byte[] {(byte) sid, subfunction(subFunction & 0x7F)},
            message -> new SimpleDataResponseImpl<>(message.length > 1 ? message[1] : subFunction));
    }
}
