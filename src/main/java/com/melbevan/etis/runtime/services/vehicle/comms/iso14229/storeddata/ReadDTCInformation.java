/*
 * Declares two sub-functions. One reports DTCs with their status by mask, in blocking and
 * asynchronous form. The other reports the snapshot records of one DTC, in blocking form only.
 * Each returns the decoded response type of its sub-function.
 */
package com.melbevan.etis.runtime.services.vehicle.comms.iso14229.storeddata;

import com.melbevan.etis.runtime.mdx.Dtc;
import com.melbevan.etis.runtime.mdx.DtcFailureType;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.ActiveService;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.TransactionResult;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.async.AsyncTransaction;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.storeddata.response.DtcAndStatusRecordListResponse;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.storeddata.response.DtcSnapshotRecordByDtcNumberResponse;
import com.melbevan.etis.runtime.utils.io.ByteCollection;

/**
 * ISO 14229 ReadDTCInformation (0x19): DTCs with their status by status mask (0x02), and the
 * snapshot records of one DTC (0x04).
 */
public interface ReadDTCInformation extends ActiveService {

    /**
     * The masks hold the status mask sent; the returned list gives, per DTC number, status bytes
     * that getStatus can further mask.
     */
    TransactionResult<DtcAndStatusRecordListResponse> reportDtcAndStatusRecordListByStatusMask(ByteCollection masks)
            throws FordEtisRuntimeException;

    /**
     * Asynchronous form of the status-mask report, with the same masks argument.
     */
    AsyncTransaction<DtcAndStatusRecordListResponse> asyncReportDtcAndStatusRecordListByStatusMask(
            ByteCollection masks) throws FordEtisRuntimeException;

    /**
     * The Dtc and DtcFailureType together name one three-byte DTC, the failure type being its low
     * byte; snapshotNumber is a boxed Byte.
     */
    TransactionResult<DtcSnapshotRecordByDtcNumberResponse> reportDtcSnapshotRecordByDtcNumber(Dtc dtc,
            DtcFailureType failureType, Byte snapshotNumber) throws FordEtisRuntimeException;
}
