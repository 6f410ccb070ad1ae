/*
 * Entry point of the application. runApplication creates the tracking implementation, links it to
 * this application, then calls initialize and startApp in that order. stopApplication writes an
 * author log entry, stops and detaches the implementation, drops the reference and finally runs
 * the base class stop.
 */
package com.melbevan.fdt.application.turboelectronic.wastegate;

import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.application.HmiComplexToolApplication;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Application Entry point
 *
 */
public class TurboElectronicWasteGateTrackingTest extends HmiComplexToolApplication
{
    private static final Logger LOG = LoggerFactory.getLogger(TurboElectronicWasteGateTrackingTest.class);

    /**
     * Stays null until runApplication runs and is reset to null on stop.
     */
    private TurboElectronicWasteGateTrackingImpl turboElectronicWastegateTrackingImpl = null;

    @Override
    protected void runApplication() throws Exception
    {
        LOG.info("TurboElectronicWasteGateTracking app has started.");

        turboElectronicWastegateTrackingImpl = new TurboElectronicWasteGateTrackingImpl();
        turboElectronicWastegateTrackingImpl.setComplexToolApplication(this);
        turboElectronicWastegateTrackingImpl.initialize();
        turboElectronicWastegateTrackingImpl.startApp();

    }

    @Override
    public void stopApplication()
    {
        LOG.info("TurboElectronicWasteGateTrackingTest has stopped.");

        try
        {
            // A failure to write the author log is only logged, so the rest of the shutdown still
            // runs.
            AuthorLogUtil.createAuthorLogInfo(getApplication(), "Turbo Electronic WasteGate Tracking Test has stopped.");
        }
        catch (ComplexToolException e)
        {
            LOG.error("Turbo Electronic WasteGate Tracking Test: Unable to get application while closing Turbo Electronic WasteGate Tracking Test app.");
            LOG.error(e.getMessage(), e);
        }
        // Guards against a stop before runApplication; clearing the field also makes a second stop
        // skip stopApp.
        if (turboElectronicWastegateTrackingImpl != null)
        {
            turboElectronicWastegateTrackingImpl.stopApp();
            turboElectronicWastegateTrackingImpl.setComplexToolApplication(null);
            turboElectronicWastegateTrackingImpl = null;
        }
        super.stopApplication();
    }
}
