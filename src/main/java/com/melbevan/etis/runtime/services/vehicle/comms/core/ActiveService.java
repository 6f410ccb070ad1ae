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
}
