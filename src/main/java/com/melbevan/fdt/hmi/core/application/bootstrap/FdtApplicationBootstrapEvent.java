package com.melbevan.fdt.hmi.core.application.bootstrap;

import java.util.EventObject;

/**
 * {@link FdtApplicationBootstrap} event.
 */
public class FdtApplicationBootstrapEvent extends EventObject {

    /**
     * Unique identifier for the event type.
     */
    private static final long serialVersionUID = 7241620878040975057L;


    /**
     * Creates an {@link FdtApplicationBootstrap} event.
     *
     * @param source The source of the event (typically the {@link FdtApplicationBootstrap}
     * event source).
     */
    public FdtApplicationBootstrapEvent(Object source) {
        // The source is normally the bootstrap. EventObject rejects a null source with
        // IllegalArgumentException.
        super(source);
    }

}
