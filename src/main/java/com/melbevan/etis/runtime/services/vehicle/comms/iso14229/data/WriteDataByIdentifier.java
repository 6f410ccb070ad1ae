package com.melbevan.etis.runtime.services.vehicle.comms.iso14229.data;

import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.ActiveService;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.SimpleDataResponse;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.TransactionResult;

/**
 * ISO 14229 WriteDataByIdentifier (0x2E): writes the encoded value (bytes, a ByteCollection or a
 * hex string) of one DID.
 */
public interface WriteDataByIdentifier extends ActiveService {

    TransactionResult<SimpleDataResponse<Did>> request(Did did, Object value) throws FordEtisRuntimeException;
}
