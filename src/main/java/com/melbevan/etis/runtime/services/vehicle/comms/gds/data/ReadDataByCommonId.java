/*
 * Declares a blocking read of one DID's value from the ECU. The decoded value arrives inside each
 * positive response of the returned result.
 */
package com.melbevan.etis.runtime.services.vehicle.comms.gds.data;

import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.ActiveService;
import com.melbevan.etis.runtime.services.vehicle.comms.core.data.DidValue;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.SimpleDataResponse;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.TransactionResult;

/**
 * GDS ReadDataByCommonIdentifier (0x22): the value of a DID.
 */
public interface ReadDataByCommonId extends ActiveService {

    /**
     * Negative answers come back in the result rather than as positive data;
     * getFirstNegativeResponse turns the first real one into an exception.
     */
    TransactionResult<SimpleDataResponse<DidValue>> request(Did did) throws FordEtisRuntimeException;
}
