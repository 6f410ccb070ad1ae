/*
 * An event object that carries a LicenseStatus value from its source to a LicenseStatusListener.
 */
package com.melbevan.fdt.hmi.core.network;

import java.util.EventObject;

public class LicenseStatusEvent extends EventObject {
    private static final long serialVersionUID = -8217366239487932652L;

    /**
     * The source-only constructor leaves this as UNKNOWN; the two-argument constructor stores
     * whatever value it is given.
     */
    private LicenseStatus licenseStatus = LicenseStatus.UNKNOWN;

    public LicenseStatus getLicenseStatus() {
        return licenseStatus;
    }

    public LicenseStatusEvent(Object source) {
        super(source);
    }

    public LicenseStatusEvent(Object source, LicenseStatus licenseStatus) {
        super(source);
        this.licenseStatus = licenseStatus;
    }
}
