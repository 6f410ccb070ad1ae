/*
 * Immutable event that carries four things, all set once by the constructor and read through
 * getters: an EventType, the application it concerns, the queue of applications it belongs to, and
 * that application's ApplicationState. The event type says what happened, while the state is held
 * separately, so a receiver may need to read both.
 */
package com.melbevan.otx.services.application.notification;

import com.melbevan.otx.services.application.model.Application;
import com.melbevan.service.application.model.ApplicationState;

import java.util.List;

/**
 * Pushed as an application of a queue starts, stops or fails: the application, the queue it runs
 * in and the state it is in.
 */
public class ApplicationNotification {

    /**
     * What happened to the application.
     */
    public enum EventType {
        APPLICATION_STARTED,
        APPLICATION_STOPPED,
        APPLICATION_START_ABORTED,
        APPLICATION_FAIL_TO_START,
        POST_OTX_PROCESSING,
        POST_OTX_PROCESSING_FINISH,
        COORDINATED_APPLICATION_STOPPED_FAIL,
        COORDINATED_APPLICATION_CONTINUE_ON_FAIL,
        APPLICATION_DOWNLOAD_QUEUED,
        APPLICATION_DOWNLOAD_STARTED,
        APPLICATION_DOWNLOAD_STOPPED,
        APPLICATION_DOWNLOAD_ABORTED
    }

    private final EventType eventType;

    private final Application application;

    /**
     * Holds the caller's list itself, with no copy, so later changes to that list show through
     * getApplicationQueue.
     */
    private final List<Application> applicationQueue;

    private final ApplicationState applicationState;

    /**
     * No argument is checked, so any of them may be null.
     */
    public ApplicationNotification(EventType eventType, Application application, List<Application> applicationQueue,
            ApplicationState applicationState) {
        this.eventType = eventType;
        this.application = application;
        this.applicationQueue = applicationQueue;
        this.applicationState = applicationState;
    }

    public EventType getEventType() {
        return eventType;
    }

    public Application getApplication() {
        return application;
    }

    public List<Application> getApplicationQueue() {
        return applicationQueue;
    }

    public ApplicationState getApplicationState() {
        return applicationState;
    }
}
