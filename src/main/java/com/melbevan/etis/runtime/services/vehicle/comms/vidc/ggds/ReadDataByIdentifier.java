package com.melbevan.etis.runtime.services.vehicle.comms.vidc.ggds;

import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.ActiveService;
import com.melbevan.etis.runtime.services.vehicle.comms.core.data.DidValue;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.TransactionResult;

/**
 * ReadDataByIdentifier (0x22) as vehicle identification uses it on a network: each answering
 * module gives a KeyedDataResponse of the DIDs' values.
 */
public interface ReadDataByIdentifier extends ActiveService {

    TransactionResult<DidValue> request(Did... dids) throws FordEtisRuntimeException;
}
