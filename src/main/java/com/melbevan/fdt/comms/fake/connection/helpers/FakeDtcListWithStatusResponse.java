/*
 * Represents a fake DTC-list-with-status reply that holds only a success flag given to
 * ResponseData, with null as its second argument. Every accessor, including the iterator, key set,
 * status, failure type and DTC numbers, returns null, so consumers receive no DTC data.
 */
package com.melbevan.fdt.comms.fake.connection.helpers;

import com.melbevan.etis.runtime.mdx.Dtc;
import com.melbevan.etis.runtime.mdx.DtcFailureType;
import com.melbevan.etis.runtime.services.vehicle.comms.core.exception.NoSuchDataException;
import com.melbevan.etis.runtime.services.vehicle.comms.impl.core.transaction.ResponseData;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.storeddata.response.DtcListWithStatusResponse;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.storeddata.response.data.DtcStatus;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.storeddata.response.data.KeyedData;

import java.util.Iterator;
import java.util.Set;

public class FakeDtcListWithStatusResponse extends ResponseData implements DtcListWithStatusResponse {

    /**
     * Default constructor.
     *
     * @param success True if the request was successful.
     */
    public FakeDtcListWithStatusResponse(boolean success) {
        // The success flag is the only value the response carries.
        super(success, null);
    }

    @Override
    public KeyedData<Dtc, DtcFailureType> getDtcFailureTypeData() {
        return null;
    }

    @Override
    public Byte getDTCStatusAvailabilityMask() {
        return null;
    }

    @Override
    public Set<Dtc> getKeySet() {
        return null;
    }

    @Override
    public DtcStatus getData(Dtc key) throws NoSuchDataException {
        return null;
    }

    @Override
    public Iterator<Dtc> iterator() {
        // A for-each over this response throws NullPointerException, because iterator() returns
        // null.
        return null;
    }

    @Override
    public Byte getReportType() {
        return null;
    }

    @Override
    public Set<Integer> getDtcNumbers() {
        return null;
    }

    @Override
    public Byte getFailureType(int dtcNumber) {
        // The dtcNumber is ignored; no lookup takes place.
        return null;
    }

    @Override
    public DtcStatus getStatus(int dtcNumber) {
        return null;
    }
}
