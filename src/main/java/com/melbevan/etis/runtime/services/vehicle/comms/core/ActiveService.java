package com.melbevan.etis.runtime.services.vehicle.comms.core;

import com.melbevan.etis.runtime.services.vehicle.comms.core.factory.ServiceFactory;

/**
 * A diagnostic service bound to one ECU, obtained from that ECU's {@link ServiceFactory}.
 */
public interface ActiveService {

    /**
     * @return the factory that created this service and sends its requests
     */
    ServiceFactory getServiceFactory();

    /**
     * Asks the ECU not to answer positively (bit 7 of the subfunction); a service without a
     * subfunction ignores it.
     */
    default void setPositiveResponseMessageSuppressed(boolean suppressed) {
    }

    /**
     * Collects the answers of several ECUs to one functionally addressed request; a service that
     * keeps every answer ignores it.
     */
    default void setMultipleResponsesExpected(boolean expected) {
    }
}
