package com.melbevan.fdt.services.deviceselection.vcmm;

/**
 * Interface to be implemented by classes that respond to reconnect events following a VCMM probe disconnection.
 */
public interface ProbeReconnectHandler {

    /**
     * Called to respond to reconnection event following a VCMM probe disconnection.
     * @param retryNow should the reconnect immediately be retried.
     */
    public void handleReconnect(boolean retryNow);
}
