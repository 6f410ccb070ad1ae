package com.melbevan.etis.runtime.services.vehicle.comms.iso15031;

import java.util.List;

import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.services.vehicle.comms.iso15031.data.OnboardTestResult;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.ActiveService;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.TransactionResult;

/**
 * OBD mode 06: on-board monitoring test results by monitor id (OBDMID, the low byte of the MDX DID).
 */
public interface RequestOnboardTestResults extends ActiveService {

    /** @return per answering ECU, a KeyedDataResponse of the four support bytes of each asked OBDMID */
    TransactionResult<List<?>> requestSupportedOBDMIDs(Short[] obdmids) throws FordEtisRuntimeException;

    /** @return per answering ECU, a SimpleDataResponseObdMode06 with the monitor's test results */
    TransactionResult<OnboardTestResult> request(Did obdmid) throws FordEtisRuntimeException;
}
