package com.melbevan.fdt.services.license.activation;

/**
 * Supplies the activation code and receives the resulting activation status.
 */
public interface LicenseActivation {

    /**
     * Get the activation code
     * 
     * @return the activation code
     */
    public String getActivationCode();

    /**
     * Send the license activation status
     * 
     * @param b
     *            the activation status
     */
    public void sendLicenseActivationStatus(boolean b);
}
