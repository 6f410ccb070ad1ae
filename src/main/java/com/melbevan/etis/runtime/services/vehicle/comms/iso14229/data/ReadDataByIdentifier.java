/*
 * Declares a blocking request and an asynchronous one for reading DIDs. Both take any number of
 * MDX Dids and give a KeyedDataResponse that maps each Did to its decoded DidValue.
 */
package com.melbevan.etis.runtime.services.vehicle.comms.iso14229.data;

import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.ActiveService;
import com.melbevan.etis.runtime.services.vehicle.comms.core.data.DidValue;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.KeyedDataResponse;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.TransactionResult;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.async.AsyncTransaction;

/**
 * ISO 14229 ReadDataByIdentifier (0x22): the values of one or more DIDs.
 */
public interface ReadDataByIdentifier extends ActiveService {

    /**
     * Returns a TransactionResult; failures are thrown as FordEtisRuntimeException.
     */
    TransactionResult<KeyedDataResponse<Did, DidValue>> request(Did... dids) throws FordEtisRuntimeException;

    /**
     * Takes the same varargs and response type as request, but returns an AsyncTransaction.
     */
    AsyncTransaction<KeyedDataResponse<Did, DidValue>> asyncRequest(Did... dids) throws FordEtisRuntimeException;
}
