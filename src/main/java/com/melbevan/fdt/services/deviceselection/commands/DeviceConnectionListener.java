/*
 * Callback through which a connection attempt delivers its DeviceConnectionResult.
 */
package com.melbevan.fdt.services.deviceselection.commands;

public interface DeviceConnectionListener {
    void onConnect(DeviceConnectionResult result);
}
