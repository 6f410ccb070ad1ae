package com.melbevan.fdt.runtime.dataAcquisition.core.impl;

import com.melbevan.etis.runtime.mdx.resolver.MdxResolutionException;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.api.DeviceConnectionProvider;
import com.melbevan.etis.runtime.services.vehicle.comms.core.factory.NodeCommunicationInfo;
import com.melbevan.etis.runtime.services.vehicle.comms.core.factory.ServiceFactory;
import com.melbevan.fdt.runtime.dataAcquisition.core.Core;
import com.melbevan.fdt.runtime.dataAcquisition.core.packet.PacketFactory;
import com.melbevan.fdt.runtime.dataAcquisition.core.packet.impl.PacketFactoryImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * The data-acquisition runtime over the services of each given ECU, opened on the provider's
 * device.
 */
public class CoreImpl implements Core {

    private final Map<Long, ServiceFactory> serviceFactories = new HashMap<>();
    private final Map<Long, PacketFactory> packetFactories = new HashMap<>();

    public CoreImpl(final DeviceConnectionProvider provider, final NodeCommunicationInfo... nodes) throws FordEtisRuntimeException {
        for (NodeCommunicationInfo node : nodes) {
            serviceFactories.put(node.getNodeAddress(), node.createServiceFactory(provider));
        }
    }

    /**
     * @return the services of the ECU at the given request address
     * @throws IllegalArgumentException when the ECU is not one of this core's
     */
    public ServiceFactory getServiceFactory(final long ecu) {
        ServiceFactory factory = serviceFactories.get(ecu);
        if (factory == null) {
            throw new IllegalArgumentException("ECU 0x" + Long.toHexString(ecu) + " is not part of this core");
        }
        return factory;
    }

    /**
     * @return the one packet factory of the ECU, made on first use
     */
    @Override
    public synchronized PacketFactory getPacketFactory(final long ecu) throws MdxResolutionException {
        PacketFactory factory = packetFactories.get(ecu);
        if (factory == null) {
            factory = new PacketFactoryImpl(ecu, this);
            packetFactories.put(ecu, factory);
        }
        return factory;
    }
}
