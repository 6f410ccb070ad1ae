/*
 * Describes one selectable device as read-only properties: type, name, J2534 registry entry,
 * version, image path and three status enums. The tag is the only value callers can change,
 * through setDeviceTag.
 */
package com.melbevan.fdt.services.deviceselection;

public interface DeviceDescription {
    enum DeviceType {
        GENERIC, VCMII, VCMIII, VCMM, UNKNOWN
    }

    enum ConnectionState {
        CONNECTED, NOT_CONNECTED, UNKNOWN
    }

    enum WirelessState {
        /**
         * Unlike the other three enums, this one has no UNKNOWN value; it has NOT_WIRELESS and
         * MISMATCH instead.
         */
        NOT_WIRELESS, ZERO_BAR, ONE_BAR, TWO_BAR, THREE_BAR, FOUR_BAR, MISMATCH
    }

    enum ModuleState {
        OK, SW_ROLLBACK, SW_UPDATE, UNKNOWN
    }

    String getJ2534RegKeyEntry();

    DeviceType getDeviceType();

    String getDeviceName();

    String getDeviceTag();

    void setDeviceTag(String deviceTag);

    WirelessState getWirelessState();

    ConnectionState getConnectionState();
    
    ModuleState getModuleState();

    String getVersionString();

    String getImagePath();

}
