/*
 * Clears stored DTCs by sending 14 and a three-byte DTC group, in a blocking and an asynchronous
 * form that share one encoding. Both responses carry the requested group, not data from the
 * answer.
 */
package com.melbevan.etis.runtime.services.vehicle.comms.impl.iso14229.storeddata;

import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.Response;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.TransactionResult;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.async.AsyncTransaction;
import com.melbevan.etis.runtime.services.vehicle.comms.impl.core.AbstractActiveService;
import com.melbevan.etis.runtime.services.vehicle.comms.impl.core.AbstractServiceFactory;
import com.melbevan.etis.runtime.services.vehicle.comms.impl.core.transaction.SimpleDataResponseImpl;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.storeddata.ClearDiagnosticInformation;

/**
 * ClearDiagnosticInformation over the ECU's transport: 14 and the three-byte group of DTCs.
 */
public class ClearDiagnosticInformationImpl extends AbstractActiveService implements ClearDiagnosticInformation {

    private static final int SID = 0x14;

    public ClearDiagnosticInformationImpl(final AbstractServiceFactory factory) {
        super(factory);
    }

    @Override
    public TransactionResult<Response> request(final int groupOfDtc) throws FordEtisRuntimeException {
        return transact(encode(groupOfDtc), message -> new SimpleDataResponseImpl<>(groupOfDtc));
    }

    @Override
    public AsyncTransaction<Response> asyncRequest(final int groupOfDtc) {
        return asyncTransact(encode(groupOfDtc), message -> new SimpleDataResponseImpl<>(groupOfDtc));
    }

    private static byte[] encode(final int groupOfDtc) {
        // The group goes high byte first and only its low 24 bits are sent: 0x12345678 becomes 34
        // 56 78, and 0xFFFFFF becomes FF FF FF.
        return new byte[] {SID, (byte) (groupOfDtc >> 16), (byte) (groupOfDtc >> 8), (byte) groupOfDtc};
    }
}
