package com.melbevan.etis.runtime.services.vehicle.comms.core.data;

import com.melbevan.etis.runtime.utils.io.ByteCollection;

/**
 * The value of one routine control parameter in a routine response.
 */
public interface RoutineParamValue {

    ByteCollection getEncodedValue();
}
