/*
 * Declares an ECU reset of a given sub-function type. It can ask the ECU not to answer positively.
 */
package com.melbevan.etis.runtime.services.vehicle.comms.gds.mgmt;

import com.melbevan.etis.runtime.mdx.SubfunctionParameter;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.ActiveService;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.Response;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.TransactionResult;

/**
 * GDS EcuReset (0x11) of the given reset type.
 */
public interface EcuReset extends ActiveService {

    /**
     * Affects later requests; the result reports the flag, so an empty answer can be told apart
     * from silence.
     */
    void setPositiveResponseMessageSuppressed(boolean suppressed);

    /**
     * Positive responses stay undecoded Response objects.
     */
    TransactionResult<Response> request(SubfunctionParameter subfunction) throws FordEtisRuntimeException;
}
