/*
 * Immutable value for one vehicle network: its name, protocol, data rate, connector and pins. The
 * getters return the constructor's arguments unchanged, and toString prints all five on one line.
 */
package com.melbevan.etis.runtime.services.vehicle.comms.core.impl.network;

import com.melbevan.etis.runtime.services.vehicle.comms.core.network.NetworkInterface;

/**
 * The description of one vehicle network.
 */
public class NetworkInterfaceImpl implements NetworkInterface {

    private final String name;
    private final String protocol;
    private final int dataRate;
    private final String connectorName;
    private final String pins;

    /**
     * Stores the arguments as given, with no checks. GivisNetworkInterfaceFactoryImpl validates
     * them before calling; MdxNetworkInterfaceUtil passes an empty pins string.
     */
    public NetworkInterfaceImpl(final String name, final String protocol, final int dataRate, final String connectorName, final String pins) {
        this.name = name;
        this.protocol = protocol;
        this.dataRate = dataRate;
        this.connectorName = connectorName;
        this.pins = pins;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getProtocol() {
        return protocol;
    }

    @Override
    public int getDataRate() {
        return dataRate;
    }

    @Override
    public String getConnectorName() {
        return connectorName;
    }

    @Override
    public String getPins() {
        return pins;
    }

    @Override
    public String toString() {
        // For example, "HS", "CAN", 500000, "J1962" and "6,14" print as "NetworkInterface[HS CAN
        // 500000 bit/s J1962 pins 6,14]".
        return String.format("NetworkInterface[%s %s %d bit/s %s pins %s]", name, protocol, dataRate, connectorName, pins);
    }
}
