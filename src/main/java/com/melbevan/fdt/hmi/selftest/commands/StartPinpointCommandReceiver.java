/*
 * Callback that StartPinpointCommand invokes with no arguments and no result.
 */
package com.melbevan.fdt.hmi.selftest.commands;

public interface StartPinpointCommandReceiver {
    void startPinpointProcess();
}
