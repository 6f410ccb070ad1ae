/*
 * Declares one operation that activates a license, reporting failure with a checked exception.
 */
package com.melbevan.fdt.services.license;

public interface LicenseService {

    public void performLicenseActivation() throws LicenseServiceException;
    
}
