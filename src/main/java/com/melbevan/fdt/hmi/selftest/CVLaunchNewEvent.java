package com.melbevan.fdt.hmi.selftest;

import java.util.EventObject;

/**
 * The launch of the tab of a connected vehicle event: the view that launches it and the event's
 * date.
 */
public class CVLaunchNewEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final String eventDate;

    public CVLaunchNewEvent(Object source, String eventDate) {
        super(source);
        this.eventDate = eventDate;
    }

    public String getEventDate() {
        return eventDate;
    }
}
