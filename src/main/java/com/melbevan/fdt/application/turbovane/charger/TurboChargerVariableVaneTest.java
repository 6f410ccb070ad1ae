package com.melbevan.fdt.application.turbovane.charger;

import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.application.HmiComplexToolApplication;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * TurboChargerVariableVaneTest class is implemented to monitor the turbo charger signals.
 **/
public class TurboChargerVariableVaneTest extends HmiComplexToolApplication {
    // ================ Private Static Finals =============================
    /**
     * The LOG object for the TurboChargerVariableVaneTest class.
     **/
    private static final Logger LOG = LoggerFactory.getLogger(TurboChargerVariableVaneTest.class);
    /**
     * This is the TurboChargerVariableVaneTest class implementation.
     */
    private TurboChargerVariableVaneTestImpl turboChargerVariableVaneTestImpl = null;

    /**
     * This is the OTX common interface method.
     * 
     * @throws Exception
     *             any exception.
     */
    protected void runApplication() throws Exception {
        LOG.info("Turbocharger Variable Vane Measurement Test app has started.");
        // A fresh implementation per run. It gets this application before initialize() and
        // startApp() are called, in that order.
        turboChargerVariableVaneTestImpl = new TurboChargerVariableVaneTestImpl();
        turboChargerVariableVaneTestImpl.setComplexToolApplication(this);
        turboChargerVariableVaneTestImpl.initialize();
        turboChargerVariableVaneTestImpl.startApp();
    }

    /**
     * Method for stop or close the application.
     */
    @Override
    public void stopApplication() {
        LOG.info("Turbocharger Variable Vane Measurement Testapp has stopped.");
        try {
            // A failure here is logged and shutdown carries on; the implementation is still
            // stopped below.
            AuthorLogUtil.createAuthorLogInfo(getApplication(), "Turbocharger Variable Vane Measurement Test has stopped.");
        } catch (ComplexToolException e1) {
            LOG.error("Turbocharger Variable Vane Measurement Test: Unable to get application while closing "
                    + "Turbocharger Variable Vane Measurement Test app.");
            LOG.error(e1.getMessage(), e1);
        }
        // Null when stop comes before runApplication() or a second time; dropping the reference
        // makes a repeated stop skip this block.
        if (null != turboChargerVariableVaneTestImpl) {
            turboChargerVariableVaneTestImpl.stopApp();
            turboChargerVariableVaneTestImpl.setComplexToolApplication(null);
            turboChargerVariableVaneTestImpl = null;
        }
        super.stopApplication();
    }
}
