package com.melbevan.fdt.services.licensemanager.command;

import com.melbevan.fdt.services.licensemanager.LicenseManagerService;
import com.melbevan.otx.command.AbstractCommand;

/**
 * Tells whether the license held allows running in a virtual machine.
 */
public class IsVmCapableLicense extends AbstractCommand<LicenseManagerService, Boolean, RuntimeException> {

    @Override
    public Boolean execute(LicenseManagerService service) {
        return service.isVmCapableLicense();
    }
}
