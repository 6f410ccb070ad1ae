/*
 * Command returning the boolean from the service's pingLicenseServer, boxed to Boolean; it
 * declares only RuntimeException, so invokers catch no checked exception.
 */
package com.melbevan.fdt.services.licensemanager.command;

import com.melbevan.fdt.services.licensemanager.LicenseManagerService;
import com.melbevan.otx.command.AbstractCommand;

/**
 * Tells whether the license server answers.
 */
public class PingLicenseServer extends AbstractCommand<LicenseManagerService, Boolean, RuntimeException> {

    @Override
    public Boolean execute(LicenseManagerService service) {
        return service.pingLicenseServer();
    }
}
