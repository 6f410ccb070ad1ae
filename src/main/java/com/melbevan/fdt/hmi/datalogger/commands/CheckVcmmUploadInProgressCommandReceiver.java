/*
 * Receiver contract for asking whether a VCMM upload is currently running.
 */
package com.melbevan.fdt.hmi.datalogger.commands;

public interface CheckVcmmUploadInProgressCommandReceiver {
    boolean checkVcmmUploadInProgress();
}
