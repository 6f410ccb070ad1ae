package com.melbevan.etis.runtime.services.vehicle.comms.gds.data;

import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.ActiveService;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.Response;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.TransactionResult;
import com.melbevan.etis.runtime.utils.io.ByteCollection;

/**
 * GDS DiagnosticCommand (0xB1): runs the command with the common id and its parameter bytes.
 */
public interface DiagnosticCommand extends ActiveService {

    TransactionResult<Response> request(int commonId, ByteCollection parameter) throws FordEtisRuntimeException;
}
