package com.melbevan.fdt.hmi.core.application.bootstrap;

/**
 * Defines the listener interface to add/remove from {@link FdtApplicationBootstrap} objects.
 * @see com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrap#addFdtApplicationBootstrapListener(FdtApplicationBootstrapListener) 
 * @see com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrap#removeFdtApplicationBootstrapListener(FdtApplicationBootstrapListener) 
 */
public interface FdtApplicationBootstrapListener {
    /**
     * Called after the FDT application has started.
     *
     * @param event The FDT application bootstrap event.
     */
    void onFdtApplicationStarted(FdtApplicationBootstrapEvent event);

    /**
     * Called when the FDT application has ended.
     *
     * @param event The FDT application bootstrap event.
     */
    void onFdtApplicationEnded(FdtApplicationBootstrapEvent event);
}
