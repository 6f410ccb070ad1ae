/*
 * Declares switching DTC setting on or off by sub-function. It can also ask the ECU to suppress
 * its positive response, which affects how callers read an empty result.
 */
package com.melbevan.etis.runtime.services.vehicle.comms.gds.mgmt;

import com.melbevan.etis.runtime.mdx.SubfunctionParameter;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.ActiveService;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.SimpleDataResponse;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.TransactionResult;

/**
 * GDS ControlDTCSetting (0x85): switches DTC setting on or off.
 */
public interface ControlDTCSetting extends ActiveService {

    /**
     * With suppression, an empty positive list need not mean the ECU stayed silent;
     * TransactionResult carries this flag.
     */
    void setPositiveResponseMessageSuppressed(boolean suppressed);

    /**
     * A positive response carries a single byte.
     */
    TransactionResult<SimpleDataResponse<Byte>> request(SubfunctionParameter subfunction) throws FordEtisRuntimeException;
}
