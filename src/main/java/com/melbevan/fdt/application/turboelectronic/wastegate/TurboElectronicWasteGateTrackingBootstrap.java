/*
 * Builds the bootstrap that Activator registers. It hands the default bootstrap base a fixed
 * application id, an HMI configuration, and the TurboElectronicWasteGateTrackingTest class
 * together with its class loader.
 */
package com.melbevan.fdt.application.turboelectronic.wastegate;

import com.melbevan.fdt.hmi.core.application.HmiApplicationConfiguration;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrapDefaultImpl;
import com.melbevan.fdt.hmi.turboelectronic.wastegate.TurboElectronicWasteGateHmiApplication;

/**
 * TurboElectronicWasteGate Tracking bootstrap.
 *
 */
public class TurboElectronicWasteGateTrackingBootstrap extends FdtApplicationBootstrapDefaultImpl
{
    /**
     * Used both as the bootstrap id and as the configuration's application id, so the two always
     * match.
     */
    private static final String APPLICATION_BOOTSTRAP_ID = "FDT_APPLICATION_TURBOELECTRONIC_WASTEGATE_TRACKING_TEST";

    public TurboElectronicWasteGateTrackingBootstrap()
    {
        super(APPLICATION_BOOTSTRAP_ID,
                createConfiguration(),
                TurboElectronicWasteGateTrackingTest.class.getClassLoader(),
                TurboElectronicWasteGateTrackingTest.class);
    }

    /**
     * create the HmiApplicationConfiguration for this application
     *
     * @return HmiApplicationConfiguration
     */
    private static HmiApplicationConfiguration createConfiguration()
    {
        // Static so it can be called inside the super(...) argument list, before the instance
        // exists.
        HmiApplicationConfiguration configuration = new HmiApplicationConfiguration();
        configuration.setApplicationType(HmiApplicationConfiguration.ApplicationType.SWT_APP);
        configuration.setApplicationTitle("turbo.wastegate.tracking.title");
        configuration.setApplicationId(APPLICATION_BOOTSTRAP_ID);
        // The HMI entry class is the display application, a different class from the TrackingTest
        // class handed to super.
        configuration.setApplicationEntryClass(TurboElectronicWasteGateHmiApplication.class.getName());
        return configuration;
    }
}
