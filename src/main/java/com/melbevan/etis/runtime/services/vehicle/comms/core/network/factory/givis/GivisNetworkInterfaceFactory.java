package com.melbevan.etis.runtime.services.vehicle.comms.core.network.factory.givis;

import com.melbevan.etis.runtime.services.vehicle.comms.core.network.NetworkInterface;
import com.melbevan.etis.runtime.services.vehicle.comms.core.network.factory.NetworkInterfaceFactoryException;

/**
 * Makes network interfaces from the vehicle topology's description of a network.
 */
public interface GivisNetworkInterfaceFactory {

    NetworkInterface newNetworkInterface(String networkName, String protocol, int dataRate, String connectorName, String pins)
            throws NetworkInterfaceFactoryException;
}
