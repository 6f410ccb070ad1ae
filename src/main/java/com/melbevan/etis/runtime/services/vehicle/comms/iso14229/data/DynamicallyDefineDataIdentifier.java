package com.melbevan.etis.runtime.services.vehicle.comms.iso14229.data;

import com.melbevan.etis.runtime.services.common.exceptions.DiagnosticServerException;
import com.melbevan.etis.runtime.services.common.exceptions.VciDeviceException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.ActiveService;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.Response;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.SimpleDataResponse;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.TransactionResult;

import java.util.List;

/**
 * ISO 14229 service 0x2C, DynamicallyDefineDataIdentifier.
 */
public interface DynamicallyDefineDataIdentifier extends ActiveService {

    /**
     * @return an empty dynamic DID for the ECU's dynamic data identifier of the given number
     */
    DynamicDid createDynamicDid(int dataIdentifier) throws DiagnosticServerException;

    /**
     * Appends the portions to the DID on the ECU (sub-function defineByIdentifier). Each positive
     * response carries the defined data identifier.
     */
    TransactionResult<SimpleDataResponse<Integer>> requestByDataIdentifier(DynamicDid did, List<DidPortion> portions)
        throws DiagnosticServerException, VciDeviceException;

    /**
     * Clears the definition of one DID on the ECU (sub-function clearDynamicallyDefinedDataIdentifier).
     */
    TransactionResult<SimpleDataResponse<Integer>> requestClearByDataIdentifier(DynamicDid did)
        throws DiagnosticServerException, VciDeviceException;

    /**
     * Clears every dynamically defined DID of the ECU.
     */
    TransactionResult<Response> requestClearAll() throws DiagnosticServerException, VciDeviceException;

    /**
     * @return how many portions one define request may carry
     */
    long getMaxElementsInRequest() throws DiagnosticServerException;
}
