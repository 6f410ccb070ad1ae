/*
 * Bootstrap that describes the battery health application to the HMI framework. It passes the
 * shared id, an SWT configuration, the class loader of the HMI application class and
 * JVBevBattHealth as the class to run to the default bootstrap implementation.
 */
package com.melbevan.fdt.application.jv.bev.batthealth;

import com.melbevan.fdt.hmi.complextools.jv.bev.batthealth.JVBevBattHealthHmiApplication;
import com.melbevan.fdt.hmi.core.application.HmiApplicationConfiguration;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrapDefaultImpl;

public class JVBevBattHealthApplicationBootstrap extends FdtApplicationBootstrapDefaultImpl {
    private static final String APPLICATION_BOOTSTRAP_ID = "FDT_APPLICATION_JV_BEV_BATT_HEALTH";

    public JVBevBattHealthApplicationBootstrap() {
        // createConfiguration is static because it is called as an argument to super, before any
        // instance state exists.
        super(APPLICATION_BOOTSTRAP_ID, createConfiguration(),
                        JVBevBattHealthHmiApplication.class.getClassLoader(), JVBevBattHealth.class);
    }

    private static HmiApplicationConfiguration createConfiguration() {
        HmiApplicationConfiguration configuration = new HmiApplicationConfiguration();
        configuration.setApplicationType(HmiApplicationConfiguration.ApplicationType.SWT_APP);
        configuration.setApplicationTitle("batt.health.title");
        // The same constant serves as both the bootstrap id and the configuration's application
        // id.
        configuration.setApplicationId(APPLICATION_BOOTSTRAP_ID);
        configuration.setApplicationEntryClass(JVBevBattHealthHmiApplication.class.getName());
        return configuration;
    }

}
