/*
 * Declares the routine-start request in a blocking form returning a TransactionResult and an
 * asynchronous form returning an AsyncTransaction. Unlike the results request, it carries
 * caller-supplied values keyed by SubField. Both forms yield responses mapping each RoutineParam
 * to its RoutineParamValue, and AbstractServiceFactory.getService creates
 * GdsServices.StartRoutineByLocalIdImpl for it once per factory.
 */
package com.melbevan.etis.runtime.services.vehicle.comms.gds.routinecontrol;

import com.melbevan.etis.runtime.mdx.Routine;
import com.melbevan.etis.runtime.mdx.RoutineParam;
import com.melbevan.etis.runtime.mdx.SubField;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.ActiveService;
import com.melbevan.etis.runtime.services.vehicle.comms.core.data.RoutineParamValue;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.KeyedDataResponse;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.TransactionResult;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.async.AsyncTransaction;

import java.util.Map;

/**
 * GDS StartRoutineByLocalIdentifier (0x31) with its request parameters.
 */
public interface StartRoutineByLocalId extends ActiveService {

    /**
     * This flag belongs to this service alone; the stop and results services declare no such
     * setting.
     */
    void setRepeatTransactionEnabled(boolean enabled);

    TransactionResult<KeyedDataResponse<RoutineParam, RoutineParamValue>> request(Routine routine,
            Map<SubField, Object> parameters) throws FordEtisRuntimeException;

    AsyncTransaction<KeyedDataResponse<RoutineParam, RoutineParamValue>> asyncRequest(Routine routine,
            Map<SubField, Object> parameters) throws FordEtisRuntimeException;
}
