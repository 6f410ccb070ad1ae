package com.melbevan.fdt.hmi.core.application;

import com.melbevan.fdt.hmi.core.application.swt.SwtApplication;

import org.eclipse.swt.widgets.Composite;

/**
 * An SWT application entry class for the tests: it records that it was started.
 */
public class TestSwtApplication extends SwtApplication {

    private boolean started;

    @Override
    public HmiApplicationView createView(Composite parent) {
        return new HmiApplicationView(parent);
    }

    @Override
    public boolean onStart() {
        started = true;
        return true;
    }

    @Override
    public boolean onEnd() {
        return true;
    }

    @Override
    public Boolean isRunning() {
        return started;
    }
}
