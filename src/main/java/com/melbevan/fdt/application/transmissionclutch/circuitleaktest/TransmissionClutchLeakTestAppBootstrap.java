/*
 * Registers the leak test with the application framework. It names the application by a fixed
 * bootstrap id, points at the complex-tool class and its class loader, and supplies an SWT
 * configuration whose entry class is the HMI application.
 */
package com.melbevan.fdt.application.transmissionclutch.circuitleaktest;

import com.melbevan.fdt.hmi.core.application.HmiApplicationConfiguration;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrapDefaultImpl;
import com.melbevan.fdt.hmi.transmissionclutch.leaktest.TransmissionClutchCircuitleakTestHmiApplication;

public class TransmissionClutchLeakTestAppBootstrap
    extends FdtApplicationBootstrapDefaultImpl
{
    private static final String APPLICATION_BOOTSTRAP_ID = "FDT_APPLICATION_TRANSMISSION_CLUTCH_CIRCUITLEAKTEST";

    public TransmissionClutchLeakTestAppBootstrap()
    {
        // The configuration comes from a static method because no instance method can run before
        // the superclass constructor.
        super(APPLICATION_BOOTSTRAP_ID, TransmissionClutchLeakTestAppBootstrap.createConfiguration(),
            TransmissionClutchLeakTest.class.getClassLoader(), TransmissionClutchLeakTest.class);
    }

    private static HmiApplicationConfiguration createConfiguration()
    {
        final HmiApplicationConfiguration configuration = new HmiApplicationConfiguration();
        configuration.setApplicationType(HmiApplicationConfiguration.ApplicationType.SWT_APP);
        configuration.setApplicationTitle("transmission.clutch.circuit.leaktest.title");
        // Reuses the bootstrap id so that the configuration and the bootstrap carry the same id.
        configuration.setApplicationId(APPLICATION_BOOTSTRAP_ID);
        configuration.setApplicationEntryClass(TransmissionClutchCircuitleakTestHmiApplication.class.getName());
        return configuration;
    }

}
