package com.melbevan.fdt.services.vcmii.device;

/**
 * Marker interface for Wi-Fi information.
 */
public interface WifiInfo {
}
