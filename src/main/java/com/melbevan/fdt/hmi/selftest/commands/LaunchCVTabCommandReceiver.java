/*
 * Receiver contract for LaunchCVTabCommand, which calls its single method.
 */
package com.melbevan.fdt.hmi.selftest.commands;

public interface LaunchCVTabCommandReceiver {
    void launchCvDtcSelectionTab();

}
