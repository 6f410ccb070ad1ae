/*
 * Declares a single request that takes the MDX Session to enter.
 */
package com.melbevan.etis.runtime.services.vehicle.comms.iso14229.mgmt;

import com.melbevan.etis.runtime.mdx.Session;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.ActiveService;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.SimpleDataResponse;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.TransactionResult;

/**
 * ISO 14229 0x10 DiagnosticSessionControl: enters the session.
 */
public interface DiagnosticSessionControl extends ActiveService {

    /**
     * The positive answer comes back as a SimpleDataResponse holding one Byte; failures are thrown
     * as FordEtisRuntimeException.
     */
    TransactionResult<SimpleDataResponse<Byte>> request(Session value) throws FordEtisRuntimeException;
}
