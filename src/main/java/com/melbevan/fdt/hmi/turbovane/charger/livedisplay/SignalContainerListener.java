/*
 * Callback contract telling a listener that a signal was added to or removed from a container.
 */
package com.melbevan.fdt.hmi.turbovane.charger.livedisplay;

import com.melbevan.fdt.hmi.datalogger.livedisplay.SignalContainerEvent;

public interface SignalContainerListener {
    void signalAdded(SignalContainerEvent signalContainerEvent);
    void signalRemoved(SignalContainerEvent signalContainerEvent);
}
