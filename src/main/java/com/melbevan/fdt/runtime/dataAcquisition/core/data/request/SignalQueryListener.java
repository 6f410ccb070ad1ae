package com.melbevan.fdt.runtime.dataAcquisition.core.data.request;

/**
 * Hears that a signal query has finished.
 */
public interface SignalQueryListener {

    void completed();
}
