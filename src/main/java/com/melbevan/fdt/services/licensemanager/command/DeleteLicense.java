/*
 * Command that calls deleteLicense on the given service and returns null, declaring only
 * RuntimeException so invokers catch no checked exception.
 */
package com.melbevan.fdt.services.licensemanager.command;

import com.melbevan.fdt.services.licensemanager.LicenseManagerService;
import com.melbevan.otx.command.AbstractCommand;

/**
 * Deletes the license held on this machine.
 */
public class DeleteLicense extends AbstractCommand<LicenseManagerService, Void, RuntimeException> {

    @Override
    public Void execute(LicenseManagerService service) {
        service.deleteLicense();
        return null;
    }
}
