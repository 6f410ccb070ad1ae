package com.melbevan.etis.runtime.services.vehicle.comms.iso14229.storeddata;

import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.mdx.IoControlParameter;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.ActiveService;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.SimpleDataResponse;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.TransactionResult;
import com.melbevan.etis.runtime.utils.io.ByteCollection;

/**
 * ISO 14229 InputOutputControlByIdentifier (0x2F): the DID, the control parameter, the control
 * state and the control mask; the answer carries the DID's control status record.
 */
public interface InputOutputControlByIdentifier extends ActiveService {

    TransactionResult<SimpleDataResponse<ByteCollection>> request(Did did, IoControlParameter parameter,
            ByteCollection controlState, ByteCollection controlMask) throws FordEtisRuntimeException;
}
