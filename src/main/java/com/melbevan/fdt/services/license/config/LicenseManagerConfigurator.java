package com.melbevan.fdt.services.license.config;

import com.melbevan.fdt.services.licensemanager.LicenseManagerConfiguration;

/**
 * Interface used to wrap calls to the license manager configuration.
 *
 */
public interface LicenseManagerConfigurator {

    /**
     * Retrieve the license manager configuration.
     */
    LicenseManagerConfiguration getLicenseManagerConfiguration();

    /**
     * Set a new license manager configuration.
     */
    void setLicenseManagerConfiguration(LicenseManagerConfiguration licenseManagerConfiguration);

}
