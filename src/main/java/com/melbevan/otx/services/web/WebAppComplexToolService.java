package com.melbevan.otx.services.web;

/**
 * Opens the host window of a complex tool started from a web application.
 */
public interface WebAppComplexToolService {

    void launchClientWindow(String complexToolId, boolean alreadyLaunched);
}
