/*
 * Thrown when a network interface cannot be built from a description, either alone or wrapping the
 * parse or resolution failure behind it.
 */
package com.melbevan.etis.runtime.services.vehicle.comms.core.network.factory;

import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;

/**
 * A network interface cannot be made from the given description.
 */
public class NetworkInterfaceFactoryException extends FordEtisRuntimeException {

    private static final long serialVersionUID = 1L;

    public NetworkInterfaceFactoryException(final String message) {
        super(message);
    }

    /**
     * MdxNetworkInterfaceUtil uses this to keep the XML or resolver failure.
     */
    public NetworkInterfaceFactoryException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
