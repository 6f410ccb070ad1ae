/*
 * Declares the routine-results request in a blocking and an asynchronous form, each taking only
 * the Routine and yielding responses that map each RoutineParam to its RoutineParamValue;
 * AbstractServiceFactory.getService builds its implementation,
 * GdsServices.RequestRoutineResultsByLocalIdImpl, once per factory.
 */
package com.melbevan.etis.runtime.services.vehicle.comms.gds.routinecontrol;

import com.melbevan.etis.runtime.mdx.Routine;
import com.melbevan.etis.runtime.mdx.RoutineParam;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.ActiveService;
import com.melbevan.etis.runtime.services.vehicle.comms.core.data.RoutineParamValue;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.KeyedDataResponse;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.TransactionResult;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.async.AsyncTransaction;

/**
 * GDS RequestRoutineResultsByLocalIdentifier (0x33).
 */
public interface RequestRoutineResultsByLocalId extends ActiveService {

    /**
     * Returns the finished TransactionResult; unlike the start and stop services, it takes no
     * request parameters.
     */
    TransactionResult<KeyedDataResponse<RoutineParam, RoutineParamValue>> request(Routine routine) throws FordEtisRuntimeException;

    AsyncTransaction<KeyedDataResponse<RoutineParam, RoutineParamValue>> asyncRequest(Routine routine)
            throws FordEtisRuntimeException;
}
