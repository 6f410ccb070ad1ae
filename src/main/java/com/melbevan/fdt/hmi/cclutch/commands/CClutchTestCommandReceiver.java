/*
 * Callback that CClutchTestCommand invokes to open the precondition screen.
 */
package com.melbevan.fdt.hmi.cclutch.commands;

public interface CClutchTestCommandReceiver {
    void openPreconditionScreen();
}
