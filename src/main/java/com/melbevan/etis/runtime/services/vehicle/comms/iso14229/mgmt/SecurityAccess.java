package com.melbevan.etis.runtime.services.vehicle.comms.iso14229.mgmt;

import com.melbevan.etis.runtime.mdx.SubfunctionParameter;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.ActiveService;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.SimpleDataResponse;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.TransactionResult;
import com.melbevan.etis.runtime.utils.io.ByteCollection;

/**
 * ISO 14229 SecurityAccess (0x27): asks for the seed of a level (odd sub-function) or sends its
 * key (even sub-function); the positive response carries the seed, or nothing for a key.
 */
public interface SecurityAccess extends ActiveService {

    void setPositiveResponseMessageSuppressed(boolean suppressed);

    TransactionResult<SimpleDataResponse<ByteCollection>> request(SubfunctionParameter subfunction, ByteCollection data)
            throws FordEtisRuntimeException;
}
