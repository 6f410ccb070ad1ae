/*
 * Command that calls recoverLicense on the given service and returns null; it holds no fields, so
 * every instance behaves the same.
 */
package com.melbevan.fdt.services.licensemanager.command;

import com.melbevan.fdt.services.licensemanager.LicenseManagerService;
import com.melbevan.fdt.services.licensemanager.exceptions.LicenseManagerException;
import com.melbevan.otx.command.AbstractCommand;

/**
 * Asks the license server to restore the license of this machine.
 */
public class RecoverLicense extends AbstractCommand<LicenseManagerService, Void, LicenseManagerException> {

    @Override
    public Void execute(LicenseManagerService service) throws LicenseManagerException {
        service.recoverLicense();
        // Void is the result type, so null is the only value returned; failures surface as
        // LicenseManagerException.
        return null;
    }
}
