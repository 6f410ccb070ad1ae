/*
 * Receiver that toggles single injectors by number or cancels all disabled injectors.
 */
package com.melbevan.fdt.hmi.powerbalance.commands;

public interface ManualInjectorCommandReceiver
{
    public void setInjectorStatus(int injectorNum, boolean disableInjector);
    public void cancelAllDisabledInjectors();
}
