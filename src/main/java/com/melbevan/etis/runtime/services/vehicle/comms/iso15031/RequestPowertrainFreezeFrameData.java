package com.melbevan.etis.runtime.services.vehicle.comms.iso15031;

import com.melbevan.etis.runtime.services.vehicle.comms.iso15031.data.FreezeFramePID;
import com.melbevan.etis.runtime.services.vehicle.comms.iso15031.data.FreezeFrameValue;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.ActiveService;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.TransactionResult;

/**
 * OBD mode 02: PID values stored in a freeze frame; each answering ECU gives a KeyedDataResponse by FreezeFramePID.
 */
public interface RequestPowertrainFreezeFrameData extends ActiveService {

    TransactionResult<FreezeFrameValue> requestVariableSizePIDs(FreezeFramePID[] pids) throws FordEtisRuntimeException;
}
