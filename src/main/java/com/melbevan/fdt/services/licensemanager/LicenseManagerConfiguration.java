package com.melbevan.fdt.services.licensemanager;

/**
 * Settings of the license manager: the address of the license server it activates, returns and
 * recovers licenses with.
 */
public class LicenseManagerConfiguration {

    private String licenseServerUrl;

    public String getLicenseServerUrl() {
        return licenseServerUrl;
    }

    public void setLicenseServerUrl(String licenseServerUrl) {
        this.licenseServerUrl = licenseServerUrl;
    }
}
