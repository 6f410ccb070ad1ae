package com.melbevan.fdt.application.mode6;

import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.application.HmiComplexToolApplication;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the main starting class necessary for the Mode6 application.
 */
public class Mode6 extends HmiComplexToolApplication<Void> {

    private static final transient Logger LOG = LoggerFactory.getLogger(Mode6.class);

    /** Mode6Impl is instantiated and runs the Mode6 application */
    private Mode6Impl mode6Impl = null;

    /**
     * The start method begins the application and calls the startApp() method.
     */
    @Override
    protected void runApplication() throws Exception {
        LOG.info("Mode 6 main method.");
        // The back-reference is set before startApp so the implementation can reach this
        // application while starting.
        mode6Impl = new Mode6Impl();
        mode6Impl.setComplexToolApplication(this);
        mode6Impl.startApp();

    }

    @Override
    public void stopApplication() {
        LOG.info("Mode6 application has stopped.");
        // mode6Impl is null if stop arrives before runApplication. Status is cleared before
        // stopApp, and super.stopApplication runs in either case.
        if (null != mode6Impl) {
            LOG.info("AuthorLogUtil : appClearCurrentStatus called");
            AuthorLogUtil.appClearCurrentStatus(mode6Impl.getApplication());
            mode6Impl.stopApp();
        }
        super.stopApplication();
    }

}
