/*
 * Callback that receives license status change events.
 */
package com.melbevan.fdt.hmi.core.network;

public interface LicenseStatusListener {
    void licenseStatus(LicenseStatusEvent event);
}
