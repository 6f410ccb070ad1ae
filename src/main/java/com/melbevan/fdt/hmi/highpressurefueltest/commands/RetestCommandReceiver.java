package com.melbevan.fdt.hmi.highpressurefueltest.commands;

/**
 * Target of RetestCommand, distinct from the restart-on-failure receiver.
 */
public interface RetestCommandReceiver {
    /**
     * Dispatch a request to restart the test
     */
    void retest();
}
