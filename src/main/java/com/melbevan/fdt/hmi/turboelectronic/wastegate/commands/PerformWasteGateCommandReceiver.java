/*
 * Callback that a command invokes to rerun the wastegate test.
 */
package com.melbevan.fdt.hmi.turboelectronic.wastegate.commands;

public interface PerformWasteGateCommandReceiver {

    public abstract void retestTurboWastegateTest();
    
}
