package com.melbevan.fdt.application.transmissionclutch.circuitleaktest10r60;

import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.application.HmiComplexToolApplication;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Main Transmission Clutch Circuit and solenoid Leak Test 10R60 Class which is extended with HmiComplexToolApplication
 */

public class TransmissionClutch10r60Test extends HmiComplexToolApplication {

    private static final Logger LOG = LoggerFactory.getLogger(TransmissionClutch10r60Test.class);
    private TransmissionClutchTest10r60Impl transClutch10r60Impl = null;

    /**
     * This method is used to run Application TransmissionClutchLeakTest
     *
     * @Override{@link HmiComplexToolApplication#runApplication()}
     */
    @Override
    protected void runApplication() throws Exception {
        LOG.info("TransmissionClutchTest10R60 Test appsssss has started.");
        // Program variable
        transClutch10r60Impl = new TransmissionClutchTest10r60Impl();

        // set complex tool application
        transClutch10r60Impl.setComplexToolApplication(this);

        // initialize program
        transClutch10r60Impl.initialize();

        // start program
        transClutch10r60Impl.startApp();

    }

    /**
     * This method is used to stop application.
     *
     * @Override{@link HmiComplexToolApplication#stopApplication()}
     */
    @Override
    public void stopApplication() {
        LOG.info("TransmissionClutchTest10R60 Testapp has stopped.");
        // A failure to write the author log does not skip stopping the impl.
        try {
            AuthorLogUtil.createAuthorLogInfo(getApplication(), "TransmissionClutchTest10R60 Test has stopped.");
        } catch (final ComplexToolException e) {
            LOG.error("TransmissionClutchTest10R60 Test: Unable to get application while closing TransmissionClutchTest10R60 Test app.");
            LOG.error(e.getMessage(), e);
        }

        // The impl is null when the app is stopped before runApplication created it.
        if (transClutch10r60Impl != null) {
            transClutch10r60Impl.stopApp(); // close program
            // Detaching the application drops the impl's reference back to this CT.
            transClutch10r60Impl.setComplexToolApplication(null);
            transClutch10r60Impl = null;
        }

        // The CT is stopped only after the impl has been stopped and released.
        super.stopApplication(); // stops the CT
    }
}
