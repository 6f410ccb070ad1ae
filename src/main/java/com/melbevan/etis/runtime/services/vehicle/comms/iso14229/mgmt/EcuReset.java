/*
 * Declares a single reset request whose reset kind comes from an MDX SubfunctionParameter.
 */
package com.melbevan.etis.runtime.services.vehicle.comms.iso14229.mgmt;

import com.melbevan.etis.runtime.mdx.SubfunctionParameter;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.ActiveService;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.SimpleDataResponse;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.TransactionResult;

/**
 * ISO 14229 0x11 ECUReset: resets the ECU in the way of the subfunction.
 */
public interface EcuReset extends ActiveService {

    /**
     * The positive answer is a SimpleDataResponse of one Byte; failures are thrown as
     * FordEtisRuntimeException.
     */
    TransactionResult<SimpleDataResponse<Byte>> request(SubfunctionParameter value) throws FordEtisRuntimeException;
}
