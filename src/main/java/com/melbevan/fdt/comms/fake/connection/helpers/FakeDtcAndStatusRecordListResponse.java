/*
 * Represents a fake DTC-and-status-record list reply that carries only a success flag. It passes
 * null as the second ResponseData argument, and every query method returns null, so callers get no
 * records, keys, masks, statuses or failure types.
 */
package com.melbevan.fdt.comms.fake.connection.helpers;

import com.melbevan.etis.runtime.services.vehicle.comms.core.exception.NoSuchDataException;
import com.melbevan.etis.runtime.services.vehicle.comms.impl.core.transaction.ResponseData;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.storeddata.response.DtcAndStatusRecordListResponse;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.storeddata.response.data.DtcAndStatusRecord;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FakeDtcAndStatusRecordListResponse extends ResponseData implements DtcAndStatusRecordListResponse {

    /**
     * Default constructor.
     *
     * @param success True if the request was successful.
     */
    public FakeDtcAndStatusRecordListResponse(boolean success) {
        // Only the flag is meaningful; no response payload is supplied to ResponseData.
        super(success, null);
    }

    @Override
    public Short getDTCStatusAvailabilityMask() {
        return null;
    }

    @Override
    public Short getReportType() {
        return null;
    }

    @Override
    public Set<Integer> getKeySet() {
        // Callers must expect null here rather than an empty set.
        return null;
    }

    @Override
    public List<DtcAndStatusRecord> getData(Integer key) throws NoSuchDataException {
        return null;
    }

    @Override
    public Iterator<Integer> iterator() {
        // Returning null means a for-each loop over this response throws NullPointerException when
        // it asks for the iterator.
        return null;
    }


    @Override
    public Map<Integer, List<DtcAndStatusRecord>> getAllRecords() {
        return null;
    }

    @Override
    public List<Short> getStatus(int index) {
        return null;
    }

    @Override
    public List<Short> getStatus(int index, byte maxRequestedStatus) {
        // The maxRequestedStatus argument is ignored, like the index.
        return null;
    }

    @Override
    public List<Short> getFailureTypes(int index) {
        return null;
    }
}
