/*
 * Declares the GDS input/output control for one common id, with control option bytes keyed by a
 * Byte. It offers only a blocking request, with no asynchronous form, and each positive response
 * carries a ByteCollection.
 */
package com.melbevan.etis.runtime.services.vehicle.comms.gds.storedata;

import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.ActiveService;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.SimpleDataResponse;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.TransactionResult;
import com.melbevan.etis.runtime.utils.io.ByteCollection;

import java.util.HashMap;

/**
 * GDS InputOutputControlByCommonIdentifier (0x2F) with its control option bytes.
 */
public interface InputOutputCtrlByCommonId extends ActiveService {

    TransactionResult<SimpleDataResponse<ByteCollection>> request(int commonId, HashMap<Byte, ByteCollection> controlOptions)
            throws FordEtisRuntimeException;
}
