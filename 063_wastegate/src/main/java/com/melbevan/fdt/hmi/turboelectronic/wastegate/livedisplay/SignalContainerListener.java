package com.melbevan.fdt.hmi.turboelectronic.wastegate.livedisplay;

/**
 * Callbacks for signals added to or removed from a signal container.
 */
public interface SignalContainerListener
{
    public void signalAdded(SignalContainerEvent event);

    public void signalRemoved(SignalContainerEvent event);
}
