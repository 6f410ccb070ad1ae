package com.melbevan.fdt.hmi.core.vci;

/**
 * Implemented by classes that wish to receive J2534 status updates.
 *
 */
public interface J2534StatusListener {

    /**
     * Called by J2534StatusMonitor only when the polled status differs from the previous one.
     */
    public void j2534Status(J2534StatusEvent event);
}
