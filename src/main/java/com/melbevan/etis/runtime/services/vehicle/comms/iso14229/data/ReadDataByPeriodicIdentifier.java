package com.melbevan.etis.runtime.services.vehicle.comms.iso14229.data;

import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.mdx.TransmissionModeSupported;
import com.melbevan.etis.runtime.services.common.exceptions.DiagnosticServerException;
import com.melbevan.etis.runtime.services.common.exceptions.VciDeviceException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.ActiveService;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.Response;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.SimpleDataResponse;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.TransactionResult;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.data.response.PeriodicDataChannel;

import java.util.List;

/**
 * ISO 14229 service 0x2A, ReadDataByPeriodicIdentifier. The ECU sends the started DIDs on its own
 * at the chosen rate; they arrive on the {@link PeriodicDataChannel}.
 */
public interface ReadDataByPeriodicIdentifier extends ActiveService {

    /**
     * @return the channel the periodic responses of this ECU arrive on
     */
    PeriodicDataChannel getDataChannel();

    /**
     * @return how many DIDs one start request may carry
     */
    int getMaximumElementsPerRequest() throws DiagnosticServerException;

    /**
     * @return the transmission modes (rates) the ECU supports
     */
    List<TransmissionModeSupported> getTransmissionModesSupported() throws DiagnosticServerException;

    /**
     * Starts periodic transmission of the DIDs at the given rate. Each positive response carries
     * the transmission mode.
     */
    TransactionResult<SimpleDataResponse<Byte>> start(TransmissionModeSupported mode, Did... dids)
        throws DiagnosticServerException, VciDeviceException;

    /**
     * Stops periodic transmission of every DID.
     */
    TransactionResult<Response> stopAll() throws DiagnosticServerException, VciDeviceException;
}
