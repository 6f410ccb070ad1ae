package com.melbevan.fdt.hmi.misfiremonitor.livedisplay;

/**
 * Listener definition for the misfire monitor View updater.
 */
public interface HmiUpdateWorkerListener {

    /**
     * This method is raised by HmiUpdateWorker and is to do whatever updating a model requires to keep current with the monitors.
     */
    void updateView();
}
