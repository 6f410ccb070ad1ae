/*
 * Hosts the V837 battery health run inside the HMI complex tool application. runApplication
 * creates the implementation object, links it to this application, initializes it and starts it.
 * stopApplication logs the shutdown, stops the implementation if one was created, then performs
 * the base class shutdown.
 */
package com.melbevan.fdt.application.jv.v837.bev.batthealth;

import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.application.HmiComplexToolApplication;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hmi Complex JV V837 Bev Battery Health SWT Application
 */
public class JVV837BevBattHealth extends HmiComplexToolApplication {

    private static final Logger LOG = LoggerFactory.getLogger(JVV837BevBattHealth.class);
    /**
     * Stays null until runApplication creates it, so stopApplication skips the implementation stop
     * when startup never got that far.
     */
    private JVV837BattHealthImpl jvv837BattHealth = null;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void runApplication() throws Exception {
        LOG.info("JV V837 Battery Health application has started.");
        try {
            AuthorLogUtil.createAuthorLogInfo(getApplication(), "JVV837BevBattHealth: Run application triggered.");
            
            jvv837BattHealth = new JVV837BattHealthImpl();
            // Set before initialize, which only creates the feedback factory when a complex tool
            // application is present.
            jvv837BattHealth.setComplexToolApplication(this);
            jvv837BattHealth.initialize();
            jvv837BattHealth.startApp();
            
        } catch (final Exception e) {
            LOG.error("Critical error during JV V837 application startup: {}", e.getMessage(), e);
            // Rethrown after logging so the caller of runApplication still sees the startup
            // failure.
            throw e;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public  void stopApplication() {
        LOG.info("Stopping JV V837 Battery Health application.");
        
        try {
            if (getApplication() != null) {
                AuthorLogUtil.createAuthorLogInfo(getApplication(), "JV V837 Battery Health: Shutdown initiated.");
            }
        } catch (final ComplexToolException e) {
            LOG.error("V837 Battery Health App: Unable to access application context during shutdown.");
        } finally {
            // The finally block makes the implementation stop and the base stop run even when
            // writing the shutdown log fails.
            if (jvv837BattHealth != null) {
                LOG.info("Releasing V837 implementation resources.");
                jvv837BattHealth.stopApp();
            }
            super.stopApplication();
        }
    }
}
