/*
 * Represents a fake reply for a snapshot-record-by-DTC-number request that carries only a success
 * flag. isParseable reports true, so callers treat it as parsed. Every data accessor, including
 * raw and unparsable data, returns null.
 */
package com.melbevan.fdt.comms.fake.connection.helpers;

import com.melbevan.etis.runtime.services.vehicle.comms.core.exception.NoSuchDataException;
import com.melbevan.etis.runtime.services.vehicle.comms.impl.core.transaction.ResponseData;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.storeddata.response.DtcSnapshotRecordByDtcNumberResponse;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.storeddata.response.data.DtcSnapshotRecordList;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.storeddata.response.data.DtcStatus;
import com.melbevan.etis.runtime.utils.io.ByteCollection;

import java.util.Iterator;
import java.util.Set;

public class FakeDtcSnapshotRecordByDtcNumberResponse extends ResponseData implements DtcSnapshotRecordByDtcNumberResponse {

    /**
     * Default Constructor.
     *
     * @param success True if the request was successful.
     */
    public FakeDtcSnapshotRecordByDtcNumberResponse(boolean success) {
        // No payload is passed to ResponseData; only success is kept.
        super(success, null);
    }

    @Override
    public Set<Byte> getKeySet() {
        return null;
    }

    @Override
    public DtcSnapshotRecordList getData(Byte key) throws NoSuchDataException {
        return null;
    }

    @Override
    public Byte getReportType() {
        return null;
    }

    @Override
    public DtcStatus getDtcAndStatusRecord() {
        return null;
    }

    @Override
    public Iterator<Byte> iterator() {
        // Returns null, so iterating this response with a for-each throws NullPointerException.
        return null;
    }

    @Override
    public ByteCollection getRawSnapshotData() {
        return null;
    }

    @Override
    public boolean isParseable() {
        // Always true, which matches getUnparsableData having nothing to return.
        return true;
    }

    @Override
    public ByteCollection getUnparsableData() {
        return null;
    }
}
