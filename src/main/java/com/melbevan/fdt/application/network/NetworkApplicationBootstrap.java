/*
 * Builds the startup configuration for the network tool and passes it, with a fixed id, a class
 * loader and the Network class, to the default bootstrap base class; the Activator creates and
 * registers this object on bundle start and unregisters it on stop. createConfiguration is called
 * inside the super(...) argument list, before the object exists, so it is static and uses only the
 * constant id.
 */
package com.melbevan.fdt.application.network;

import com.melbevan.fdt.hmi.core.application.HmiApplicationConfiguration;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrapDefaultImpl;
import com.melbevan.fdt.hmi.network.NetworkHmiWebApplication;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The network application bootstrap creates a network tool launcher.
 */
public class NetworkApplicationBootstrap extends FdtApplicationBootstrapDefaultImpl {
    private static final transient Logger LOG = LoggerFactory.getLogger(Activator.class);

    /**
     * One id names both the bootstrap and the configuration's application id, so the two always
     * match.
     */
    private static final String APPLICATION_BOOTSTRAP_ID = "FDT_APPLICATION_NETWORK";

    /**
     * Instantiates a new Network application bootstrap.
     */
    public NetworkApplicationBootstrap() {
        // The class loader comes from the same web application class whose name becomes the
        // configuration's entry class.
        super(APPLICATION_BOOTSTRAP_ID, createConfiguration(), NetworkHmiWebApplication.class.getClassLoader(),
                Network.class);
        LOG.info("Network NetworkApplicationBootstrap complete");
    } // End NetworkApplicationBootstrap

    /**
     * Create configuration.
     *
     * @return the network application configuration
     */
    static HmiApplicationConfiguration createConfiguration() {
        HmiApplicationConfiguration configuration = new HmiApplicationConfiguration();

        configuration.setApplicationType(HmiApplicationConfiguration.ApplicationType.SWT_APP);
        configuration.setApplicationTitle("network.title");
        configuration.setApplicationId(APPLICATION_BOOTSTRAP_ID);
        configuration.setApplicationEntryClass(NetworkHmiWebApplication.class.getName());

        LOG.info("Network Successfully Configured");
        return configuration;
    } // End createConfiguration

} // End NetworkApplicationBootstrap
// End com.melbevan.fdt.application.network.NetworkApplicationBootstrap
