/*
 * Checks a topology's description of a network and wraps it in a NetworkInterfaceImpl. It throws
 * NetworkInterfaceFactoryException when a required part is missing. The constructor is private, so
 * callers share the one instance returned by getInstance.
 */
package com.melbevan.etis.runtime.services.vehicle.comms.core.impl.network.factory.givis;

import com.melbevan.etis.runtime.services.vehicle.comms.core.impl.network.NetworkInterfaceImpl;
import com.melbevan.etis.runtime.services.vehicle.comms.core.network.NetworkInterface;
import com.melbevan.etis.runtime.services.vehicle.comms.core.network.factory.NetworkInterfaceFactoryException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.network.factory.givis.GivisNetworkInterfaceFactory;

/**
 * The one factory of network interfaces from topology descriptions.
 */
public final class GivisNetworkInterfaceFactoryImpl implements GivisNetworkInterfaceFactory {

    /**
     * Created eagerly when the class loads. Sharing it works because the factory holds no state.
     */
    private static final GivisNetworkInterfaceFactoryImpl INSTANCE = new GivisNetworkInterfaceFactoryImpl();

    private GivisNetworkInterfaceFactoryImpl() {
    }

    public static GivisNetworkInterfaceFactory getInstance() {
        return INSTANCE;
    }

    @Override
    public NetworkInterface newNetworkInterface(final String networkName, final String protocol, final int dataRate, final String connectorName,
            final String pins) throws NetworkInterfaceFactoryException {
        // The name and pins must be non-null and non-empty, and the rate must be above zero;
        // protocol and connector may be null. For example, rate 0 with pins "6,14" on network "HS"
        // fails with "Incomplete network HS: rate 0, pins 6,14".
        if (networkName == null || networkName.isEmpty() || dataRate <= 0 || pins == null || pins.isEmpty()) {
            throw new NetworkInterfaceFactoryException("Incomplete network " + networkName + ": rate " + dataRate + ", pins " + pins);
        }
        return new NetworkInterfaceImpl(networkName, protocol, dataRate, connectorName, pins);
    }
}
