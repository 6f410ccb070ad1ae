/*
 * Complex tool application entry point that the platform drives through runApplication and
 * stopApplication. Running it logs to the author log and creates a fresh JVBevBattHealthImpl. The
 * impl is linked back to this application, initialized and started, in that order. Stopping it
 * logs, stops that impl if one exists, and then hands over to the base class shutdown.
 */
package com.melbevan.fdt.application.jv.bev.batthealth;

import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.application.HmiComplexToolApplication;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JVBevBattHealth extends HmiComplexToolApplication {

    private static final Logger LOG = LoggerFactory.getLogger(JVBevBattHealth.class);

    private JVBevBattHealthImpl jvBevBattHealthImpl = null;

    @Override
    protected void runApplication() throws Exception {
        LOG.info("gen app has started.");
        AuthorLogUtil.createAuthorLogInfo(getApplication(), "JVBevBatteryHealthApp  : JV Bev Battery Health  Run application Triggered.");
        // A new impl is built on every run, so no session state carries over from an earlier run
        // of this object.
        jvBevBattHealthImpl = new JVBevBattHealthImpl();
        // The link must be set before initialize, because initialize only builds its feedback
        // event factory when a complex tool application is present.
        jvBevBattHealthImpl.setComplexToolApplication(this);
        jvBevBattHealthImpl.initialize();
        jvBevBattHealthImpl.startApp();
    }

    @Override
    public void stopApplication() {
        LOG.info("JV Bev batt health app has stopped.");
        try {
            AuthorLogUtil.createAuthorLogInfo(getApplication(), "JV Bev Battery Health App : JV Bev Battery Health application has stopped.");
        } catch (ComplexToolException e) {
            LOG.error("Meb Battery Health App: Unable to get application while closing JV Bev Battery Health.");
            LOG.error(e.getMessage(), e);
        }

        // stopApplication can come before runApplication has created the impl, so the null check
        // avoids stopping a session that never started.
        if (jvBevBattHealthImpl != null) {
            jvBevBattHealthImpl.stopApp();
        }
        super.stopApplication();
    }
}
