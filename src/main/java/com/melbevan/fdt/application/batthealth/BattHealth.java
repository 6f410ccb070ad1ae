/*
 * Runs the battery health tool inside the HMI complex-tool framework. runApplication writes an
 * author log entry and then creates a BattHealthImpl. It hands that implementation this
 * application, initializes it and starts it. stopApplication logs, stops the implementation if one
 * was created, and then defers to the superclass.
 */
package com.melbevan.fdt.application.batthealth;

import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.application.HmiComplexToolApplication;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * BATT HEALTH ============
 * 
 * This class looks after the tool's execution.
 * 
 */
public class BattHealth extends HmiComplexToolApplication {

    private static final Logger LOG = LoggerFactory.getLogger(BattHealth.class);
    /**
     * Stays null until runApplication runs, and stopApplication checks for null, so stopping
     * before a start skips the implementation.
     */
    private BattHealthImpl battHealthImpl = null;

    @Override
    protected void runApplication() throws Exception {
        LOG.info("gen app has started.");
        AuthorLogUtil.createAuthorLogInfo(getApplication(), "BatteryHealthApp "
                + " : Battery Health  Run application Triggered.");
        this.battHealthImpl = new BattHealthImpl();
        // This must come before initialize, which reads the complex-tool application to create the
        // feedback event factory.
        this.battHealthImpl.setComplexToolApplication(this);
        this.battHealthImpl.initialize();
        this.battHealthImpl.startApp();
    }

    @Override
    public void stopApplication() {
        LOG.info("Batt health app has stopped.");
        // A failure to write the author log is only logged, so the implementation and the
        // superclass are still stopped.
        try {
            AuthorLogUtil.createAuthorLogInfo(getApplication(),
                    "BatteryHealthApp : Battery Health application has stopped.");
        } catch (ComplexToolException e) {
            LOG.error("BatteryHealthApp: Unable to get application while closing Battery Health.");
            LOG.error(e.getMessage(), e);
        }

        if (this.battHealthImpl != null) {
            this.battHealthImpl.stopApp();
        }
        super.stopApplication();
    }
}
