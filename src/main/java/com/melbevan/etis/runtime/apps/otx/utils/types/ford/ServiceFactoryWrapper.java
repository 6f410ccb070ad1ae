package com.melbevan.etis.runtime.apps.otx.utils.types.ford;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.etis.runtime.services.common.exceptions.VciDeviceException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.factory.ServiceFactory;

/**
 * An open communication channel to one ECU, as an OTX value: its service factory.
 */
public class ServiceFactoryWrapper extends GuardedValue<ServiceFactory> {

    public ServiceFactoryWrapper(ServiceFactory serviceFactory) {
        super(serviceFactory);
    }

    /** Closes the channel. */
    public void close() throws VciDeviceException {
        getValue().close();
    }
}
