package com.melbevan.etis.runtime.services.vehicle.comms.iso14229.storeddata.response;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.melbevan.etis.runtime.services.vehicle.comms.core.exception.NoSuchDataException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.Response;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.storeddata.response.data.DtcAndStatusRecord;

/**
 * The answer to ReadDTCInformation reportDTCByStatusMask (0x19 0x02): the DTC numbers with their
 * status bytes.
 */
public interface DtcAndStatusRecordListResponse extends Response, Iterable<Integer> {

    Short getDTCStatusAvailabilityMask();

    Short getReportType();

    Set<Integer> getKeySet();

    List<DtcAndStatusRecord> getData(Integer key) throws NoSuchDataException;

    @Override
    Iterator<Integer> iterator();

    Map<Integer, List<DtcAndStatusRecord>> getAllRecords();

    /** @return the status bytes of the DTC number */
    List<Short> getStatus(int index);

    /** @return the status bytes of the DTC number, masked with the requested status */
    List<Short> getStatus(int index, byte maxRequestedStatus);

    /** @return the failure type bytes (low byte of the three-byte DTC) of the DTC number */
    List<Short> getFailureTypes(int index);
}
