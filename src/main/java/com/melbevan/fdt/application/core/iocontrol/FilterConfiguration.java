package com.melbevan.fdt.application.core.iocontrol;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Opens and closes the diagnostic filter of a gateway module: the filter stays open while the
 * module is held in an extended session with security access granted, and closes when it returns
 * to the default session.
 */
public class FilterConfiguration {

    private static final Logger LOG = LoggerFactory.getLogger(FilterConfiguration.class);

    /** @return true when the module entered the extended session and granted security access */
    public boolean requestFilterDeactivation(final int nodeAddress, final SuperModuleController superMod) {
        LOG.info("Deactivating the diagnostic filter of {}", Integer.toHexString(nodeAddress));
        return superMod.enterDiagnosticSession() && superMod.sendSecurityAccess();
    }

    /** @return true when the module returned to the default session */
    public boolean requestFilterActivation(final int nodeAddress, final SuperModuleController superMod) {
        LOG.info("Activating the diagnostic filter of {}", Integer.toHexString(nodeAddress));
        return superMod.exitDiagnosticSession();
    }
}
