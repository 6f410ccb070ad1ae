package com.melbevan.fdt.runtime.dataAcquisition.core.ping.result;

/**
 * The read failed before the module could answer.
 */
public interface ErrorResult extends DidPingResult {

    Exception getException();
}
