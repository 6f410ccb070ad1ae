package com.melbevan.fdt.hmi.datalogger.livedisplay;

import java.util.EventObject;

/**
 * Tells a {@link SignalContainerListener} that a signal was added to or removed from a widget
 * container; the source is the container.
 */
public class SignalContainerEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public SignalContainerEvent(final Object source) {
        super(source);
    }
}
