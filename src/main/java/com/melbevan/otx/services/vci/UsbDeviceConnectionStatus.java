package com.melbevan.otx.services.vci;

/**
 * State of the USB link to the connected VCI, reported by the J2534_USB_CONNECTION_STATUS periodic
 * notification. NEWCONNECTION is reported once when a different device is attached.
 */
public enum UsbDeviceConnectionStatus {
    CONNECTED,
    NEWCONNECTION,
    DISCONNECTED
}
