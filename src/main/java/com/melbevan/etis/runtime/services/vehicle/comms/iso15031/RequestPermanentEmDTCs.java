package com.melbevan.etis.runtime.services.vehicle.comms.iso15031;

import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.ActiveService;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.TransactionResult;

/**
 * OBD mode 0A: the permanent emission-related DTCs; each answering ECU gives a ListDataResponse of the two-byte DTCs.
 */
public interface RequestPermanentEmDTCs extends ActiveService {

    TransactionResult<Long> request() throws FordEtisRuntimeException;
}
