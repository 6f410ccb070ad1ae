/*
 * Declares blocking and asynchronous forms of the routine requests. Each result is keyed by
 * RoutineParam with its decoded RoutineParamValue. One repeat switch applies to the service rather
 * than to a single call.
 */
package com.melbevan.etis.runtime.services.vehicle.comms.iso14229.routine;

import com.melbevan.etis.runtime.mdx.Routine;
import com.melbevan.etis.runtime.mdx.RoutineParam;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.ActiveService;
import com.melbevan.etis.runtime.services.vehicle.comms.core.data.RoutineParamValue;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.KeyedDataResponse;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.TransactionResult;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.async.AsyncTransaction;

import java.util.Map;

/**
 * ISO 14229 RoutineControl (0x31): starts (0x01), stops (0x02) a routine or requests its results
 * (0x03). Start and stop parameters are given by their MDX names, as text or bytes.
 */
public interface RoutineControl extends ActiveService {

    /**
     * Sets, for this service, whether transactions are repeated.
     */
    void setRepeatTransactionEnabled(boolean enabled);

    /**
     * The parameters map MDX parameter names to a String or byte value.
     */
    TransactionResult<KeyedDataResponse<RoutineParam, RoutineParamValue>> start(Routine routine,
            Map<String, Object> parameters) throws FordEtisRuntimeException;

    /**
     * Takes no parameters; the Routine alone selects whose results are asked for.
     */
    TransactionResult<KeyedDataResponse<RoutineParam, RoutineParamValue>> requestResults(Routine routine)
            throws FordEtisRuntimeException;

    /**
     * Asynchronous form of start, with the same parameter map.
     */
    AsyncTransaction<KeyedDataResponse<RoutineParam, RoutineParamValue>> asyncStart(Routine routine,
            Map<String, Object> parameters) throws FordEtisRuntimeException;

    /**
     * This interface declares stop only in asynchronous form.
     */
    AsyncTransaction<KeyedDataResponse<RoutineParam, RoutineParamValue>> asyncStop(Routine routine,
            Map<String, Object> parameters) throws FordEtisRuntimeException;

    /**
     * Asynchronous form of requestResults.
     */
    AsyncTransaction<KeyedDataResponse<RoutineParam, RoutineParamValue>> asyncRequestResults(Routine routine)
            throws FordEtisRuntimeException;
}
