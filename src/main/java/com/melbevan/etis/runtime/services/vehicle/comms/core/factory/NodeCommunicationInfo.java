package com.melbevan.etis.runtime.services.vehicle.comms.core.factory;

import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.api.DeviceConnectionProvider;

/**
 * How to reach one ECU: its address and the means to open a {@link ServiceFactory} for it on a
 * vehicle communication device.
 */
public interface NodeCommunicationInfo {

    /**
     * @return the physical request address of the ECU
     */
    long getNodeAddress();

    /**
     * Opens the services of the ECU on a device obtained from the provider.
     */
    ServiceFactory createServiceFactory(DeviceConnectionProvider provider) throws FordEtisRuntimeException;
}
