/*
 * Starts and stops the high voltage battery health app for the HMI complex tool framework by
 * handing the work to a HighVoltageBattHealthprogrammingImpl. runApplication creates the impl,
 * gives it this application, initializes it and starts it. stopApplication writes author logs, has
 * the impl clean up if one exists, then calls the superclass stop.
 */
package com.melbevan.fdt.application.highvoltage.batthealth;

import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.application.HmiComplexToolApplication;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HighVoltageBattHealthprogramming extends HmiComplexToolApplication {
    /** Logger reference for this class */
    private static final Logger LOG = LoggerFactory.getLogger(HighVoltageBattHealthprogramming.class);
    private HighVoltageBattHealthprogrammingImpl highVoltageBattHealthprogrammingImpl = null;

    /** - CONSTRUCTOR - HighVoltageBattHealthprogramming().
     * */
    public HighVoltageBattHealthprogramming() {
    }

    /*
     * (non-Javadoc)
     * @see com.melbevan.fdt.hmi.core.application.HmiComplexToolApplication#runApplication()
     */
    @Override
    protected void runApplication() throws Exception {
        LOG.info("High Voltage Battery Health Programming app has started.");
        AuthorLogUtil
                .createAuthorLogInfo(getApplication(),
                        "HighVoltageBatteryHealth  : High Voltage Battery Health  Run application Triggered.");
        highVoltageBattHealthprogrammingImpl = new HighVoltageBattHealthprogrammingImpl();
        // Must come before initialize(), which builds the feedback event factory from this
        // application, and before stopApp(), which calls stopAll() on it.
        highVoltageBattHealthprogrammingImpl.setComplexToolApplication(this);
        highVoltageBattHealthprogrammingImpl.initialize();
        // startApp() waits on the hybrid function select screen's thread, so runApplication
        // returns only after that screen finishes.
        highVoltageBattHealthprogrammingImpl.startApp();
    }
    /*
    (non-Javadoc)
    @see com.melbevan.fdt.hmi.core.application.HmiApplicationIF#stopApplication()
    */
    @Override
    public void stopApplication() {
        LOG.info("High Voltage Battery Health Programming app has stopped.");
        // A logging failure is only logged; the impl cleanup below still happens.
        try {
            AuthorLogUtil
                    .createAuthorLogInfo(
                            getApplication(),
                            "HighVoltageBatteryHealth : High Voltage Battery Health application has stopped.");
        }
        catch (ComplexToolException e) {
            LOG.error("HighVoltageBatteryHealth: Unable to get application while closing High Voltage Battery Health Programming app.");
            LOG.error(e.getMessage(), e);
        }

        // Stays null if runApplication() never ran.
        if (highVoltageBattHealthprogrammingImpl != null) {
            // Unregisters receivers and the tool change listener, disconnects comms, resets the
            // procedure and stops all tool activity.
            highVoltageBattHealthprogrammingImpl.stopApp();
        }

        // Runs last, after the impl has released its comms and receivers.
        super.stopApplication();
    }
}
