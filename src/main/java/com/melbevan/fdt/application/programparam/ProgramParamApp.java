/*
 * Runs the program parameter tool as an HMI complex tool application. runApplication builds,
 * configures and starts a ProgramParamImpl, and stopApplication stops it before the base class
 * shuts down.
 */
package com.melbevan.fdt.application.programparam;

import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.application.HmiComplexToolApplication;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides a complex tool "shell" and access to the HMI support methods of the complex tool
 *
 */
public class ProgramParamApp extends HmiComplexToolApplication {
    /**
     * Logger
     */
    private static final transient Logger LOG = LoggerFactory.getLogger(ProgramParamApp.class);
    private ProgramParamImpl programParamImpl;

    @Override
    protected void runApplication() throws Exception {
        LOG.info("programParamImpl application has started.");
        AuthorLogUtil.createAuthorLogInfo(getApplication(), "ProgramParamApp : ProgramParamApp application has started.");
        programParamImpl = new ProgramParamImpl();
        programParamImpl.useDataNeutralSupport(true);
        // Must come before startProgramParamApp, because the screen classes open their screens
        // through programParamImpl.getComplexToolApplication().
        programParamImpl.setComplexToolApplication(this);

        programParamImpl.startProgramParamApp();
    }

    @Override
    public void stopApplication() {
        LOG.info("programParamImpl application has stopped.");
        // A failure to write the author log is logged and does not stop the shutdown below.
        try {
            AuthorLogUtil.createAuthorLogInfo(getApplication(), "ProgramParamApp : ProgramParamApp application has stopped.");
        } catch (ComplexToolException e) {
            LOG.error("ProgramParamApp: Unable to get application while closing ProgramParamApp.");
            LOG.error(e.getMessage(),e);
        }
        // Null when stopApplication runs before runApplication has reached the assignment above.
        if (programParamImpl != null) {
            programParamImpl.stopApp();
        }
        super.stopApplication();
    }
}
