/*
 * Declares ReadDiagnosticTroubleCodesByStatus in two forms: a blocking request returning a
 * TransactionResult, and an AsyncTransaction whose send happens only when request() is called.
 * Service listeners hear failures of the asynchronous form.
 */
package com.melbevan.etis.runtime.services.vehicle.comms.gds.data;

import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.ActiveService;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.ListDataResponse;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.TransactionResult;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.async.AsyncTransaction;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.event.DefaultServiceListener;

/**
 * GDS ReadDiagnosticTroubleCodesByStatus (0x18): the DTCs of a group with their status.
 */
public interface ReadDTCByStatus extends ActiveService {

    /**
     * Each positive response carries one module's DTCs and status bytes, in response order.
     */
    TransactionResult<ListDataResponse<DtcAndStatus>> requestStatus(Byte statusOfDtc, Integer groupOfDtc) throws FordEtisRuntimeException;

    /**
     * Nothing is sent until request() is called on the returned transaction.
     */
    AsyncTransaction<ListDataResponse<DtcAndStatus>> asyncRequestStatus(Byte statusOfDtc, Integer groupOfDtc)
            throws FordEtisRuntimeException;

    /**
     * Registers the listener type that AsyncTransaction notifies through onError when a run fails.
     */
    void addListener(DefaultServiceListener listener);
}
