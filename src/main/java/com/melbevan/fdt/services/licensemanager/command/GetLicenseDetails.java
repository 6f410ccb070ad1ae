/*
 * Command that hands back whatever getLicenseDetails on the given service returns, unchanged.
 */
package com.melbevan.fdt.services.licensemanager.command;

import com.melbevan.fdt.services.licensemanager.LicenseManagerService;
import com.melbevan.fdt.services.licensemanager.LicenseDetails;
import com.melbevan.fdt.services.licensemanager.exceptions.LicenseManagerException;
import com.melbevan.otx.command.AbstractCommand;

/**
 * Returns the details of the license held on this machine.
 */
public class GetLicenseDetails extends AbstractCommand<LicenseManagerService, LicenseDetails, LicenseManagerException> {

    @Override
    public LicenseDetails execute(LicenseManagerService service) throws LicenseManagerException {
        // The service's LicenseManagerException, thrown when no license is held, passes straight
        // through to whoever invoked the command.
        return service.getLicenseDetails();
    }
}
