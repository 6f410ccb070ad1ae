package com.melbevan.fdt.hmi.core.application.web;

/**
 * Interface for receiving WebBrowserViewEvents.
 */
public interface WebBrowserViewListener {
    /**
     * Called when the loaded page reports that its content is ready.
     */
    void browserContentReady(WebBrowserViewEvent event);
}
