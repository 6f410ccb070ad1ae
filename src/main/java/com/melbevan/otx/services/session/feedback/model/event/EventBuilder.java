/*
 * Collects content and an application id through chained setters and turns them into a new Event
 * on each createEvent call, refusing to build when content is missing.
 */
package com.melbevan.otx.services.session.feedback.model.event;

import com.melbevan.otx.services.session.SessionException;
import com.melbevan.otx.services.session.feedback.model_.fdrs.Event;

/**
 * Builds session events.
 */
public class EventBuilder {

    private Object content;
    private String applicationId;

    public EventBuilder setContent(Object content) {
        this.content = content;
        return this;
    }

    public EventBuilder setApplicationId(String applicationId) {
        this.applicationId = applicationId;
        return this;
    }

    /**
     * @throws SessionException when no content was set, as an event without content can't be stored
     */
    public Event createEvent() throws SessionException {
        if (content == null) {
            throw new SessionException("Session event without content");
        }
        // Only content and application id are set here, and a null application id is passed on as
        // is; the timestamp and the other Event fields stay null.
        Event event = new Event();
        event.setContent(content);
        event.setApplicationId(applicationId);
        return event;
    }
}
