/*
 * Complex-tool application entry for the leak test. A run creates a fresh implementation object,
 * gives it a back-reference to this application, initializes it and starts it. Stopping tears that
 * object down before the framework's own stop runs.
 */
package com.melbevan.fdt.application.transmissionclutch.circuitleaktest;

import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.application.HmiComplexToolApplication;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransmissionClutchLeakTest
    extends HmiComplexToolApplication
{
    private static final Logger LOG = LoggerFactory.getLogger(TransmissionClutchLeakTest.class);

    private TransmissionClutchLeakTestImpl transmissionClutchLeakTestImpl = null;

    @Override
    protected void runApplication()
        throws Exception
    {
        LOG.info("TransmissionClutchLeak app has started.");
        AuthorLogUtil.createAuthorLogInfo(getApplication(), "Transmission Clutch Leak Test Run application Triggered.");

        transmissionClutchLeakTestImpl = new TransmissionClutchLeakTestImpl();

        // The back-reference is set before initialize and startApp, so both run with the
        // application attached.
        transmissionClutchLeakTestImpl.setComplexToolApplication(this);
        transmissionClutchLeakTestImpl.initialize();

        transmissionClutchLeakTestImpl.startApp();
    }

    @Override
    public void stopApplication()
    {
        LOG.info("Transmission Clutch Leak Test app has stopped.");
        // A failure to write the author log is logged and swallowed so that the rest of shutdown
        // still runs.
        try
        {
            AuthorLogUtil.createAuthorLogInfo(getApplication(),
                    "Transmission Clutch Leak Test application has stopped.");
        }
        catch (ComplexToolException e)
        {
            LOG.error("Transmission Clutch Leak Test: Unable to get application while closing Transmission Clutch Leak Test app.");
            LOG.error(e.getMessage(), e);
        }

        // The field is null when no run has created an instance. Clearing the back-reference and
        // the field means a later run starts from a fresh instance.
        if (transmissionClutchLeakTestImpl != null)
        {
            transmissionClutchLeakTestImpl.stopApp();
            transmissionClutchLeakTestImpl.setComplexToolApplication(null);
            transmissionClutchLeakTestImpl = null;
        }
        super.stopApplication();
    }

}
