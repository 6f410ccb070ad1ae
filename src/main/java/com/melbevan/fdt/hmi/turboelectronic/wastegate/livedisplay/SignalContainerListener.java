/*
 * Callback contract for being told when a signal is added to or removed from a signal container.
 */
package com.melbevan.fdt.hmi.turboelectronic.wastegate.livedisplay;

import com.melbevan.fdt.hmi.datalogger.livedisplay.SignalContainerEvent;

public interface SignalContainerListener
{
    public void signalAdded(SignalContainerEvent event);

    public void signalRemoved(SignalContainerEvent event);
}
