/*
 * Declares one SecurityAccess exchange, either a seed request or a key send, chosen by the
 * sub-function. The data bytes go with it, and the positive answer carries bytes back.
 */
package com.melbevan.etis.runtime.services.vehicle.comms.gds.mgmt;

import com.melbevan.etis.runtime.mdx.SubfunctionParameter;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.ActiveService;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.SimpleDataResponse;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.TransactionResult;
import com.melbevan.etis.runtime.utils.io.ByteCollection;

/**
 * GDS SecurityAccess (0x27): seed request or key, by sub-function.
 */
public interface SecurityAccess extends ActiveService {

    /**
     * While suppression is on, a positive answer may be absent from the result; TransactionResult
     * reports the flag.
     */
    void setPositiveResponseMessageSuppressed(boolean suppressed);

    /**
     * Positive responses carry a ByteCollection.
     */
    TransactionResult<SimpleDataResponse<ByteCollection>> request(SubfunctionParameter subfunction, ByteCollection data)
            throws FordEtisRuntimeException;
}
