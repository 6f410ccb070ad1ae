package com.melbevan.fdt.application.core.dtc;

import com.melbevan.dsp.domain.vehicle.comms.uds.NegativeResponseCode;
import com.melbevan.dsp.domain.vehicle.services.ServiceProcessor;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.NegativeResponse;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.comms.exceptions.NegativeResponsesException;
import com.melbevan.otx.services.vehicle.model.Module;

import java.util.List;

/**
 * Turns a comms failure into the negative response code and error the tools report.
 */
public final class NRCHandler {

    private NRCHandler() {
    }

    /**
     * @return the error, with the code of its first negative response when the module sent one
     */
    public static NRCodeOrError handleFdtCommsExceptions(final FdtCommsException e) {
        final NRCodeOrError result = new NRCodeOrError();
        result.setError(e);
        if (e instanceof NegativeResponsesException) {
            final List<NegativeResponse> responses = ((NegativeResponsesException) e).getNegativeResponses();
            if (responses != null && !responses.isEmpty()) {
                result.setNegResCode(responses.get(0).getCode());
            }
        }
        return result;
    }

    /**
     * @return the negative response code the module answered its last request with, as the tools
     *         report it; null when it answered positively
     */
    public static NRCodeOrError checkOTANRCs(final ServiceProcessor serviceProcessor, final Module module) {
        final NegativeResponseCode code = serviceProcessor.getModuleNegResponseCode().get(module.getNodeAddress());
        if (code == null) {
            return null;
        }
        final NRCodeOrError result = new NRCodeOrError();
        result.setNegResCode(code.getCode());
        return result;
    }
}
