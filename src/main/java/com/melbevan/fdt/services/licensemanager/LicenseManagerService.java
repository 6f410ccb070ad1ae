package com.melbevan.fdt.services.licensemanager;

import com.melbevan.fdt.services.licensemanager.exceptions.LicenseManagerException;

/**
 * Manages the license of this machine with the license server: activation, return, recovery and
 * the details of the license held.
 */
public interface LicenseManagerService {

    void activateLicense(String activationId) throws LicenseManagerException;

    /**
     * @throws LicenseManagerException when no license is held
     */
    LicenseDetails getLicenseDetails() throws LicenseManagerException;

    void returnLicenseToServer(LicenseReturnReason reason) throws LicenseManagerException;

    void recoverLicense() throws LicenseManagerException;

    boolean isLicenseRecoveryAvailable();

    boolean isVmCapableLicense();

    boolean pingLicenseServer();

    void deleteLicense();
}
