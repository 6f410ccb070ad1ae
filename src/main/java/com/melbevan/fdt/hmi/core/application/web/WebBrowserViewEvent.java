package com.melbevan.fdt.hmi.core.application.web;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;

/**
 * Event sent to {@link WebBrowserViewListener}s by a {@link WebBrowserView}.
 */
public class WebBrowserViewEvent extends EventObject {

    private static final long serialVersionUID = -2206321866457711385L;

    /**
     * Creates a web browser view event.
     *
     * @param source the web browser view
     */
    public WebBrowserViewEvent(Object source) {
        super(source);
    }

    /**
     * Tells every listener that the browser content is ready. A copy of the collection is walked.
     *
     * @param listeners the listeners to notify
     * @param event the event to hand on
     */
    public static void notifyBrowserContentReady(Collection<WebBrowserViewListener> listeners,
            WebBrowserViewEvent event) {
        for (WebBrowserViewListener listener : new ArrayList<WebBrowserViewListener>(listeners)) {
            listener.browserContentReady(event);
        }
    }
}
