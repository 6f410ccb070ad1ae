package com.melbevan.fdt.hmi.core.application;

import java.util.EventObject;

/**
 * The Class HmiApplicationEvent.
 */
public class HmiApplicationEvent extends EventObject {

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = -5114716931099310904L;

    /**
     * Instantiates a new hmi application event.
     * 
     * @param source the source
     */
    public HmiApplicationEvent(Object source) {
        // The source is the application raising the event. EventObject rejects a null source with
        // IllegalArgumentException.
        super(source);
    }

}
