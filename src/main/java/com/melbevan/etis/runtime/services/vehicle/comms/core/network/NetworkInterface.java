package com.melbevan.etis.runtime.services.vehicle.comms.core.network;

/**
 * A vehicle network as the VCI reaches it on the DLC: its name, protocol, data rate, connector
 * and pins.
 */
public interface NetworkInterface {

    String getName();

    String getProtocol();

    /** @return the data rate in bit/s */
    int getDataRate();

    String getConnectorName();

    /** @return the DLC pins, comma separated */
    String getPins();
}
