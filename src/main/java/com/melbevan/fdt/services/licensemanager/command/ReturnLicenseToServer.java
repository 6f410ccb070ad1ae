/*
 * Command that stores a LicenseReturnReason when built and passes it to returnLicenseToServer when
 * run against a service, returning null.
 */
package com.melbevan.fdt.services.licensemanager.command;

import com.melbevan.fdt.services.licensemanager.LicenseManagerService;
import com.melbevan.fdt.services.licensemanager.LicenseReturnReason;
import com.melbevan.fdt.services.licensemanager.exceptions.LicenseManagerException;
import com.melbevan.otx.command.AbstractCommand;

/**
 * Hands the license of this machine back to the license server.
 */
public class ReturnLicenseToServer extends AbstractCommand<LicenseManagerService, Void, LicenseManagerException> {

    /**
     * Set once in the constructor; the enum's only value is USER_REQUESTED.
     */
    private final LicenseReturnReason reason;

    public ReturnLicenseToServer(LicenseReturnReason reason) {
        this.reason = reason;
    }

    @Override
    public Void execute(LicenseManagerService service) throws LicenseManagerException {
        service.returnLicenseToServer(reason);
        return null;
    }
}
