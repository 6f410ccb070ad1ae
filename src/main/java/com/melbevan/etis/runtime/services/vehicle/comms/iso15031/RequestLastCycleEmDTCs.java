package com.melbevan.etis.runtime.services.vehicle.comms.iso15031;

import com.melbevan.etis.runtime.services.vehicle.comms.iso15031.data.DtcValue;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.ActiveService;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.TransactionResult;

/**
 * OBD mode 07: the emission-related DTCs pending in the current or last driving cycle; each answering ECU gives a ListDataResponse of DtcValue.
 */
public interface RequestLastCycleEmDTCs extends ActiveService {

    TransactionResult<DtcValue> request() throws FordEtisRuntimeException;
}
