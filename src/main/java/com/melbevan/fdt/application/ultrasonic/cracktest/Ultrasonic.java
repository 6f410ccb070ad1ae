/*
 * Complex-tool application class that the bootstrap names to run. runApplication builds an
 * UltrasonicImpl, gives it this application, initializes its feedback event factory and calls
 * startApp, which blocks until the instruction screen thread ends. stopApplication writes an
 * author log entry, catching a failure to get the application, so the superclass stop still runs.
 */
package com.melbevan.fdt.application.ultrasonic.cracktest;

import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.application.HmiComplexToolApplication;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Ultrasonic extends HmiComplexToolApplication
{
    private static final Logger LOG = LoggerFactory.getLogger(Ultrasonic.class);
    private UltrasonicImpl ultrasonicImpl = null;

    public Ultrasonic()
    {
        super();
    }

    protected void runApplication() throws Exception
    {
        LOG.info("gen app has started.");
        AuthorLogUtil.createAuthorLogInfo(getApplication(), "UltrasonicApp  : Ultrasonic Crack Test " + " Run application Triggered.");
        ultrasonicImpl = new UltrasonicImpl();
        // Must come before initialize, which skips creating the event factory when no application
        // is set.
        ultrasonicImpl.setComplexToolApplication(this);
        ultrasonicImpl.initialize();
        ultrasonicImpl.startApp();
    }

    @Override
    public void stopApplication()
    {
        LOG.info("ultrasonic app has stopped.");
        try
        {
            AuthorLogUtil.createAuthorLogInfo(getApplication(), "UltrasonicApp : Ultrasonic Crack Test application has stopped.");
        }
        catch (ComplexToolException e)
        {
            LOG.error("UltrasonicApp: Unable to get application while closing Battery Health.");
            LOG.error(e.getMessage(), e);
        }
        super.stopApplication();
    }
}
