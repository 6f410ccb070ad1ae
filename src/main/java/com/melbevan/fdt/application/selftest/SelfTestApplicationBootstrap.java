/*
 * Registers the self test as an SWT HMI application: the constructor passes the superclass a fixed
 * id, a configuration built by createConfiguration, the class loader of SelfTestHmiApplication and
 * SelfTest as the application class.
 */
package com.melbevan.fdt.application.selftest;

import com.melbevan.fdt.hmi.core.application.HmiApplicationConfiguration;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrapDefaultImpl;
import com.melbevan.fdt.hmi.selftest.SelfTestHmiApplication;

/**
 * The Class SelfTestApplicationBootstrap.
 * 
 */
public class SelfTestApplicationBootstrap extends FdtApplicationBootstrapDefaultImpl {

    /**
     * Used both as the bootstrap id and as the configured application id, so the two always match.
     */
    private static final String APPLICATION_BOOTSTRAP_ID = "FDT_APPLICATION_SELF_TEST_MAIN";

    public SelfTestApplicationBootstrap() {
        super(APPLICATION_BOOTSTRAP_ID, createConfiguration(), SelfTestHmiApplication.class.getClassLoader(),
              SelfTest.class);
    }

    private static HmiApplicationConfiguration createConfiguration() {
        HmiApplicationConfiguration configuration = new HmiApplicationConfiguration();
        configuration.setApplicationType(HmiApplicationConfiguration.ApplicationType.SWT_APP);
        configuration.setApplicationTitle("selftest.title");
        configuration.setApplicationId(APPLICATION_BOOTSTRAP_ID);
        configuration.setApplicationEntryClass(SelfTestHmiApplication.class.getName());
        return configuration;
    }
}
