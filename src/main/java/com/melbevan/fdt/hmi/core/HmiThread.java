package com.melbevan.fdt.hmi.core;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Custom thread implementation which wraps the whole {@link Runnable#run()} method with try-catch block to handle all uncaught exceptions. They are logged
 * and then displayed in the normal (HMI) way to the user.
 */
public final class HmiThread extends Thread {
    
    private static final Logger LOG = LoggerFactory.getLogger(HmiThread.class);
    
    
    
    public HmiThread(final Runnable target) {
        super(target);
    }
    
    
    
    public HmiThread(final Runnable target, final String name) {
        super(target, name);
    }
    
    
    
    @Override
    public void run() {
        try {
            // Only RuntimeException is caught; Errors pass through unreported. The exception is
            // rethrown after reporting, so the thread still ends and the default uncaught handler
            // still sees it.
            super.run();
        } catch (RuntimeException e) {
            // "this" prints as Thread.toString, so the message reads e.g. "Unhandled exception in
            // HmiThread[worker,5,main]".
            LOG.error("Unhandled exception in Hmi{}", this, e);
            PopupProxy.getInstance().reportUnhandledException(e);
            throw e;
        }
    }
}
