/*
 * Declares moving the ECU into the given diagnostic session. It can ask the ECU not to answer
 * positively.
 */
package com.melbevan.etis.runtime.services.vehicle.comms.gds.mgmt;

import com.melbevan.etis.runtime.mdx.Session;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.ActiveService;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.Response;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.TransactionResult;

/**
 * GDS StartDiagnosticSession (0x10) into the given session.
 */
public interface StartDiagnosticSession extends ActiveService {

    /**
     * The result's suppression flag explains an empty positive list.
     */
    void setPositiveResponseMessageSuppressed(boolean suppressed);

    /**
     * Positive responses are left undecoded as Response.
     */
    TransactionResult<Response> request(Session session) throws FordEtisRuntimeException;
}
