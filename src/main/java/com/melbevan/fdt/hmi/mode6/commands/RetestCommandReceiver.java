/*
 * Callback that RetestCommand calls when a retest is requested.
 */
package com.melbevan.fdt.hmi.mode6.commands;

public interface RetestCommandReceiver {
    void retest();
}
