/*
 * Kinds of VCI link; each selects the wired or the wireless preferred-device slot.
 */
package com.melbevan.fdt.hmi.core.vci;

public enum VCIDeviceType {
    WIRED,
    WIRELESS
}
