/*
 * Declares a blocking clear and an asynchronous clear; both take the DTC group as an int and
 * answer with a plain Response.
 */
package com.melbevan.etis.runtime.services.vehicle.comms.iso14229.storeddata;

import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.ActiveService;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.Response;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.TransactionResult;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.async.AsyncTransaction;

/**
 * ISO 14229 ClearDiagnosticInformation (0x14) for a group of DTCs (three bytes, 0xFFFFFF for all).
 */
public interface ClearDiagnosticInformation extends ActiveService {

    /**
     * Only the low three bytes can be sent, so 0xFFFFFF selects all groups and values above it
     * have no three-byte form.
     */
    TransactionResult<Response> request(int groupOfDtc) throws FordEtisRuntimeException;

    /**
     * Same group argument as request, but returns an AsyncTransaction.
     */
    AsyncTransaction<Response> asyncRequest(int groupOfDtc) throws FordEtisRuntimeException;
}
