/*
 * Event object carrying a J2534 USB connection status to each J2534StatusListener. The monitor
 * passes itself as the source, and the status has no setter.
 */
package com.melbevan.fdt.hmi.core.vci;

import com.melbevan.otx.services.vci.UsbDeviceConnectionStatus;

import java.util.EventObject;

public class J2534StatusEvent extends EventObject {
    private static final long serialVersionUID = 1L;

    public UsbDeviceConnectionStatus getJ2534Status() {
        return j2534Status;
    }

    private UsbDeviceConnectionStatus j2534Status;

    public J2534StatusEvent(Object source, UsbDeviceConnectionStatus j2534Status) {
        super(source);
        this.j2534Status = j2534Status;
    }

}
