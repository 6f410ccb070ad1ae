/*
 * Command object that keeps an activation id and, when run against a LicenseManagerService, passes
 * it to activateLicense; a LicenseManagerException from the service reaches the caller unchanged.
 */
package com.melbevan.fdt.services.licensemanager.command;

import com.melbevan.fdt.services.licensemanager.LicenseManagerService;
import com.melbevan.fdt.services.licensemanager.exceptions.LicenseManagerException;
import com.melbevan.otx.command.AbstractCommand;

/**
 * Activates the license of this machine with the given activation id.
 */
public class ActivateLicense extends AbstractCommand<LicenseManagerService, Void, LicenseManagerException> {

    private final String activationId;

    public ActivateLicense(String activationId) {
        this.activationId = activationId;
    }

    @Override
    public Void execute(LicenseManagerService service) throws LicenseManagerException {
        service.activateLicense(activationId);
        // With Void as the result type, null is the only value to return.
        return null;
    }
}
