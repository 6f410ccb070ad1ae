/*
 * A command that holds one license manager configuration, fixed at construction, and applies it to
 * whichever configurator it is executed against.
 */
package com.melbevan.fdt.services.license.config.command;

import com.melbevan.fdt.services.license.config.LicenseManagerConfigurator;
import com.melbevan.fdt.services.licensemanager.LicenseManagerConfiguration;
import com.melbevan.otx.command.AbstractCommand;

public class SetLicenseManagerConfiguration extends AbstractCommand {

    private final LicenseManagerConfiguration configuration;

    public SetLicenseManagerConfiguration(LicenseManagerConfiguration configuration) {
        this.configuration = configuration;
    }

    public Void execute(LicenseManagerConfigurator licenseManagerConfigurator) {
        licenseManagerConfigurator.setLicenseManagerConfiguration(configuration);
        // The Void return type only allows null, so the command gives its caller no result.
        return null;
    }

    // Generic entry point: the argument is expected to be a LicenseManagerConfigurator.
    public Object execute(Object o) throws Exception {
        // Any other argument type throws a ClassCastException here.
        return execute((LicenseManagerConfigurator) o);
    }
}
