package com.melbevan.etis.runtime.services.vehicle.comms.iso15031;

import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.services.vehicle.comms.core.data.DidValue;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.ActiveService;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.TransactionResult;

/**
 * OBD mode 09: vehicle information by info type (the low byte of the MDX DID F8xx).
 */
public interface RequestVehicleInfo extends ActiveService {

    /** @return per answering ECU, a KeyedDataResponse of the support bitmaps of the info types */
    TransactionResult<DidValue> requestSupport(Did[] infoTypes) throws FordEtisRuntimeException;

    /** @return per answering ECU, a ListDataResponse holding the info type's value */
    TransactionResult<DidValue> request(Did infoType) throws FordEtisRuntimeException;
}
