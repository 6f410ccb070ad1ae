/*
 * Callback that StartSnapshotCommand invokes; it takes no arguments and returns nothing.
 */
package com.melbevan.fdt.hmi.selftest.commands;

public interface StartSnapshotCommandReceiver {
    void startSnapshotProcess();
}
