/*
 * Offers two views of one DTC list: by MDX Dtc (getKeySet, getData, iteration) and by raw DTC
 * number (getDtcNumbers, getStatus, getFailureType).
 */
package com.melbevan.etis.runtime.services.vehicle.comms.iso14229.storeddata.response;

import java.util.Set;

import com.melbevan.etis.runtime.mdx.Dtc;
import com.melbevan.etis.runtime.mdx.DtcFailureType;
import com.melbevan.etis.runtime.services.vehicle.comms.core.exception.NoSuchDataException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.Response;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.storeddata.response.data.DtcStatus;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.storeddata.response.data.KeyedData;

/**
 * A list of DTCs with their status, keyed by the MDX DTC.
 */
public interface DtcListWithStatusResponse extends Response, Iterable<Dtc> {

    /**
     * Failure types keyed by MDX Dtc.
     */
    KeyedData<Dtc, DtcFailureType> getDtcFailureTypeData();

    Byte getDTCStatusAvailabilityMask();

    Set<Dtc> getKeySet();

    /**
     * Throws NoSuchDataException when the key has no data.
     */
    DtcStatus getData(Dtc key) throws NoSuchDataException;

    Byte getReportType();

    /**
     * Raw DTC numbers, the keys for getFailureType and getStatus.
     */
    Set<Integer> getDtcNumbers();

    /**
     * Boxed, so it may carry no value.
     */
    Byte getFailureType(int dtcNumber);

    DtcStatus getStatus(int dtcNumber);
}
