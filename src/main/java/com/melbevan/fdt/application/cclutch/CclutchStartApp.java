/*
 * Runs the C-Clutch test as a complex tool application. runApplication builds a CclutchTestImpl,
 * links it back to this application, initializes it and starts it. stopApplication logs, stops and
 * detaches that instance before the superclass shutdown runs.
 */
package com.melbevan.fdt.application.cclutch;

import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.application.HmiComplexToolApplication;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CclutchStartApp extends HmiComplexToolApplication {

    /** logger. */
    private static final Logger LOG = LoggerFactory.getLogger(CclutchStartApp.class);

    /** C-Clutch test implementation. */
    private CclutchTestImpl cClutchTestImpl = null;

    /**
     * Start the C-Clutch test.
     */
    @Override
    protected void runApplication() throws Exception {
        LOG.info("CclutchTestImpl Test app has started.");
        cClutchTestImpl = new CclutchTestImpl();
        // Must come before initialize, which uses the linked application to create the event
        // factory and write author log entries.
        cClutchTestImpl.setComplexToolApplication(this);
        cClutchTestImpl.initialize();
        cClutchTestImpl.startApp();
    }

    /**
     * Stops the C-Clutch test and the application.
     */
    @Override
    public void stopApplication() {
        LOG.info("Cclutch Test app has stopped.");

        try {
            AuthorLogUtil.createAuthorLogInfo(getApplication(), "Cclutch Test has stopped.");
        } catch (ComplexToolException e) {
            LOG.error("Cclutch Test: Unable to get application while closing Cclutch Test app.");
            LOG.error(e.getMessage(), e);
        }
        // Null when run never started or stop already ran; clearing it makes a repeated stop skip
        // this block.
        if (cClutchTestImpl != null) {
            cClutchTestImpl.stopApp();
            cClutchTestImpl.setComplexToolApplication(null);
            cClutchTestImpl = null;
        }
        super.stopApplication();
    }

}
