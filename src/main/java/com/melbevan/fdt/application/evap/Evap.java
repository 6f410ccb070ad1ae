package com.melbevan.fdt.application.evap;

import com.melbevan.fdt.hmi.complextools.evap.EvapApplicationView;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.application.HmiComplexToolApplication;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class implements the EVAP application.
 */
public class Evap extends HmiComplexToolApplication {
    /**
     * instance of Logger.
     */
    private static final Logger LOG = LoggerFactory.getLogger(Evap.class);
    private EvapImpl evapImpl;

    @Override
    protected void runApplication() throws Exception {
        evapImpl = new EvapImpl();
        evapImpl.setComplexToolApplication(this);
        evapImpl.startEvapApp();

    }

    @Override
    public void stopApplication() {
        LOG.info("EVAP application has stopped.");
        // evapImpl is null if runApplication never ran, so every use of it during stop is guarded.
        if (evapImpl != null) {
            evapImpl.logData();
        }

        // A failure to write the author log is only logged, so stopApp and the superclass stop
        // still run.
        try {
            // Record the stop in the author log.
            AuthorLogUtil.createAuthorLogInfo(getApplication(), "Evap Toolbox application has stopped.");
        } catch (ComplexToolException e) {
            LOG.error("stopApplication", e);
        }
        if (evapImpl != null) {
            evapImpl.stopApp();
        }
        // Closing the tool's screens ends the run's wait on them (the tool list while a check
        // runs), so a tool stopped from a check, as by Exit on its key-state popup, ends and its
        // tab closes.
        EvapApplicationView view = EvapApplicationView.getSingleton();
        if (view != null) {
            view.closeScreens();
        }
        // The superclass stop runs last, after the EVAP-specific cleanup above.
        super.stopApplication();


    }
}
