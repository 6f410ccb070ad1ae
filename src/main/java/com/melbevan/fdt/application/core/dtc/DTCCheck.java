package com.melbevan.fdt.application.core.dtc;

import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.storeddata.response.DtcAndStatusRecordListResponse;
import com.melbevan.fdt.comms.ModuleController;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Looks for the stored DTCs that stop a fuel system test giving a valid result: fuel pump circuit
 * (electronic returnless fuel system), crankshaft position (CKP) and camshaft position (CMP)
 * sensor faults, by their SAE J2012 codes.
 */
public final class DTCCheck {

    private static final Logger LOG = LoggerFactory.getLogger(DTCCheck.class);

    /** Status mask of the request: test failed, pending, confirmed and warning indicator. */
    private static final byte STATUS_MASK = (byte) 0x8F;

    /** First and last two-byte code of each range: P0230-P0232, P0627-P0629 (fuel pump), P0335-P0339, P0385-P0389 (CKP), P0340-P0349, P0365-P0369, P0390-P0394 (CMP). */
    private static final int[][] CODE_RANGES = { { 0x0230, 0x0232 }, { 0x0627, 0x0629 }, { 0x0335, 0x0339 },
        { 0x0385, 0x0389 }, { 0x0340, 0x0349 }, { 0x0365, 0x0369 }, { 0x0390, 0x0394 } };

    private DTCCheck() {
    }

    /**
     * @return true when the module reports one of the DTCs
     * @throws FdtCommsException when the DTCs can't be read
     */
    public static boolean checkErfsCmpCkpDtcs(final ModuleController moduleController) throws FdtCommsException {
        final List<DtcAndStatusRecordListResponse> responses =
                moduleController.reportDTCAndStatusRecordListByStatusMask(STATUS_MASK);
        if (responses == null) {
            return false;
        }
        for (final DtcAndStatusRecordListResponse response : responses) {
            for (final Integer dtc : response.getKeySet()) {
                // A three-byte DTC is the two-byte code followed by the failure type byte.
                final int code = (dtc >> 8) & 0xFFFF;
                for (final int[] range : CODE_RANGES) {
                    if (code >= range[0] && code <= range[1]) {
                        LOG.info("DTC {} found", String.format("%06X", dtc));
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
