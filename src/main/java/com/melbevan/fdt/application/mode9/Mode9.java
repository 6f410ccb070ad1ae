/*
 * Entry class that the bootstrap launches. runApplication logs the start, builds a Mode9Impl tied
 * to this application and hands control to its startApp. stopApplication logs, stops that worker
 * if one exists, then lets the base class finish shutdown.
 */
package com.melbevan.fdt.application.mode9;

import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.application.HmiComplexToolApplication;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Mode9 extends HmiComplexToolApplication<Void> {
    private static final transient Logger LOG = LoggerFactory.getLogger(Mode9.class);
    private Mode9Impl mode9Impl = null;

    @Override
    protected void runApplication() throws Exception {
        LOG.info("Mode 9 main.");
        AuthorLogUtil.createAuthorLogInfo(getApplication(),
                "Main Mode 9 Application started");
        mode9Impl = new Mode9Impl();
        mode9Impl.setComplexToolApplication(this);
        mode9Impl.startApp();
    }

    @Override
    public void stopApplication() {
        LOG.info("Mode9 application has stoped.");
        AuthorLogUtil.createAuthorLogInfo(getApplicationQuietly(),
                "Mode9 Apllication has Stopped");
        // The field is null when stop arrives before runApplication has created the worker, and
        // the worker step is then skipped.
        if (mode9Impl != null) {
            mode9Impl.stopApp();
        }
        super.stopApplication();
    }

}
