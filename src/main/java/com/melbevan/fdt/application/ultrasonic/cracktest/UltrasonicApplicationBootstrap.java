/*
 * Registers the ultrasonic crack test as an SWT HMI application. It passes four things to the
 * default bootstrap: a fixed id, a configuration naming the title and the HMI entry class, that
 * HMI class's class loader, and Ultrasonic as the application class.
 */
package com.melbevan.fdt.application.ultrasonic.cracktest;

import com.melbevan.fdt.hmi.core.application.HmiApplicationConfiguration;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrapDefaultImpl;
import com.melbevan.fdt.hmi.ultrasonic.cracktest.UltrasonicHmiApplication;

public class UltrasonicApplicationBootstrap extends FdtApplicationBootstrapDefaultImpl
{
    private static final String APPLICATION_BOOTSTRAP_ID = "FDT_APPLICATION_ULTRASONIC_CRACKTEST";


    public UltrasonicApplicationBootstrap()
    {
        super(APPLICATION_BOOTSTRAP_ID, createConfiguration(), UltrasonicHmiApplication.class.getClassLoader(), Ultrasonic.class);
    }

    private static HmiApplicationConfiguration createConfiguration()
    {
        final HmiApplicationConfiguration configuration = new HmiApplicationConfiguration();
        configuration.setApplicationType(HmiApplicationConfiguration.ApplicationType.SWT_APP);
        configuration.setApplicationTitle("ultrasonic.cracktest.title");
        // The bootstrap id doubles as the application id, so the two always match.
        configuration.setApplicationId(APPLICATION_BOOTSTRAP_ID);
        configuration.setApplicationEntryClass(UltrasonicHmiApplication.class.getName());

        return configuration;
    }
}
