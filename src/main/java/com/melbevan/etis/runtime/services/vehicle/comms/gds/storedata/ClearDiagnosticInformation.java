/*
 * Declares the GDS DTC clear for one DTC group, answered with plain Response objects as a
 * TransactionResult or an AsyncTransaction. It is a separate interface from the ISO 14229
 * ClearDiagnosticInformation, and AbstractServiceFactory registers a different implementation for
 * each.
 */
package com.melbevan.etis.runtime.services.vehicle.comms.gds.storedata;

import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.ActiveService;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.Response;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.TransactionResult;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.async.AsyncTransaction;

/**
 * GDS ClearDiagnosticInformation (0x14) for a group of DTCs.
 */
public interface ClearDiagnosticInformation extends ActiveService {

    TransactionResult<Response> request(Integer groupOfDtc) throws FordEtisRuntimeException;

    AsyncTransaction<Response> asyncRequst(Integer groupOfDtc) throws FordEtisRuntimeException;
}
