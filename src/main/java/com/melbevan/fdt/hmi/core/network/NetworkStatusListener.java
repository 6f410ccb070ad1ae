/*
 * Callback that receives network status change events.
 */
package com.melbevan.fdt.hmi.core.network;

public interface NetworkStatusListener {
    void networkStatus(NetworkStatusEvent event);
}
