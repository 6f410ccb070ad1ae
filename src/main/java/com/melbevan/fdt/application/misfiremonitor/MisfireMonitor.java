/*
 * Runs Misfire Monitor as a complex tool application that owns one MisfireMonitorImpl.
 * runApplication logs the start, hands the implementation this application, then initializes and
 * starts it. stopApplication logs the stop, stops the implementation and then runs the base class
 * shutdown.
 */
package com.melbevan.fdt.application.misfiremonitor;

import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.application.HmiComplexToolApplication;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class Misfire Monitor.
 *
 */
public class MisfireMonitor extends HmiComplexToolApplication {

    /** The Constant LOG. */
    private static final Logger LOG = LoggerFactory.getLogger(MisfireMonitor.class);

    /** The Misfire Monitor Impl. */
    private final MisfireMonitorImpl misfireMonitorImpl = new MisfireMonitorImpl();

    /**
     * Run application
     */
    @Override
    protected void runApplication() throws Exception {
        LOG.info("Misfire Monitor application has started.");
        AuthorLogUtil.createAuthorLogInfo(getApplication(), "Misfire Monitor : Misfire Monitor application has started.");
        // The application reference is set before initialize and startApp, so it is in place when
        // they run.
        misfireMonitorImpl.setComplexToolApplication(this);
        misfireMonitorImpl.initialize();
        misfireMonitorImpl.startApp();
    }

    /**
     * Stop application
     */
    @Override
    public void stopApplication() {
        LOG.info("Misfire Monitor application has stopped.");
        try {
			AuthorLogUtil.createAuthorLogInfo(getApplication(), "Misfire Monitor : Misfire Monitor application has stopped.");
		} catch (ComplexToolException e) {
                    LOG.error("Misfire Monitor : Unable to get application while closing Misfire Monitor.");
                    LOG.error(e.getMessage(), e);
		}
        if (misfireMonitorImpl != null) {
            misfireMonitorImpl.stopApp();
        }
        // The base shutdown runs last, after the implementation has stopped.
        super.stopApplication();
    }

}
