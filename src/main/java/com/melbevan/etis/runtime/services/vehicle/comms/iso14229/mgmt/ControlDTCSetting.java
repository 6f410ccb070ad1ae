package com.melbevan.etis.runtime.services.vehicle.comms.iso14229.mgmt;

import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.ActiveService;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.SimpleDataResponse;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.TransactionResult;

/**
 * ISO 14229 ControlDTCSetting (0x85): turns the setting of DTCs on (0x01) or off (0x02).
 */
public interface ControlDTCSetting extends ActiveService {

    TransactionResult<SimpleDataResponse<Byte>> request(byte subFunction) throws FordEtisRuntimeException;
}
