package com.melbevan.etis.runtime.services.vehicle.comms.iso15031.transaction;

import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.SimpleDataResponse;
import com.melbevan.etis.runtime.utils.io.ByteCollection;

/**
 * The answer of one ECU to an OBD mode 06 (on-board monitoring test results) request.
 *
 * @param <T> the type of the decoded results
 */
public interface SimpleDataResponseObdMode06<T> extends SimpleDataResponse<T> {

    /** @return the address of the ECU that answered */
    long getAddress();

    /** @return the response's bytes as received */
    ByteCollection getRawData();
}
