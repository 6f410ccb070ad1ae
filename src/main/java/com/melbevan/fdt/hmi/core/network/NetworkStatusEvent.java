/*
 * An event object that carries a NetworkStatus value from its source to a NetworkStatusListener.
 */
package com.melbevan.fdt.hmi.core.network;

import java.util.EventObject;

public class NetworkStatusEvent extends EventObject {
    private static final long serialVersionUID = -6510016553873378471L;

    /**
     * The source-only constructor leaves this as UNKNOWN; the two-argument constructor stores
     * whatever value it is given.
     */
    private NetworkStatus networkStatus = NetworkStatus.UNKNOWN;

    public NetworkStatus getNetworkStatus() {
        return networkStatus;
    }

    public NetworkStatusEvent(Object source) {
        super(source);
    }

    public NetworkStatusEvent(Object source, NetworkStatus networkStatus) {
        super(source);
        this.networkStatus = networkStatus;
    }

}
